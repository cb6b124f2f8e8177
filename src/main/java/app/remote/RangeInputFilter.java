package app.remote;

import android.text.InputFilter;
import android.text.Spanned;

public abstract class RangeInputFilter implements InputFilter
 {
    private int minValue;
    private int maxValue;

    /**
     * Both bounds must be decimal integer strings, or parseInt throws NumberFormatException.
     */
    public RangeInputFilter(final String min, final String max) {
        this.minValue = Integer.parseInt(min);
        this.maxValue = Integer.parseInt(max);
    }

    // Accepts the bounds in either order
    private boolean isInRange(final int first, final int second, final int value) {
        boolean b;
        if (second > first) {
            b = (value >= first && value <= second);
        }
        else {
            b = (value >= second && value <= first);
        }
        return b;
    }

    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        try {
            // The value checked is the text as it will read, the input in place of dest's dstart..dend,
            // e.g. dest "1" and source "5" at the end give 15. Returning null accepts the input, and
            // returning "" rejects it.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
            if (this.isInRange(this.minValue, this.maxValue, Integer.parseInt(result))) {
                return null;
            }
        }
        catch (NumberFormatException ex) {}
        return "";
    }
}
