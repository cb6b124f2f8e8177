/*
 * Renders a single text glyph, such as one from an icon font, as a Drawable whose colour, alpha
 * and filter all live on one Paint. setSize sets both the text size and the reported intrinsic
 * size. Every setter invalidates, so an attached view redraws.
 */
package app.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.remote.UiHelper;

/**
 * Draws one icon-font string centred in its bounds. The intrinsic width and height are both the
 * size set with setSize, in px, and stay 0 until it is called.
 */
public class IconDrawable extends Drawable
 {
    private final String text;
    private final Paint paint;
    /**
     * In px; it is 0 before setSize, which gives this drawable no room in views that size
     * themselves by intrinsic dimensions.
     */
    private int size;

    public IconDrawable(Context context, String text, Typeface typeface) {
        this.text = text;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setTypeface(typeface);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The size is in dp and is converted with UiHelper.dpToPx; the glyph is drawn at that text size.
     */
    public IconDrawable setSize(int dp) {
        this.size = UiHelper.dpToPx(dp);
        this.paint.setTextSize(this.size);
        invalidateSelf();
        return this;
    }

    public IconDrawable setColor(int color) {
        // Paint.setColor replaces alpha as well, so calling it after setAlpha resets the alpha to
        // the colour's own.
        this.paint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The baseline is moved down by half of (ascent + descent), so the glyph sits in the middle.
        float y = bounds.exactCenterY() - (this.paint.descent() + this.paint.ascent()) / 2;
        canvas.drawText(this.text, bounds.exactCenterX(), y, this.paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the glyph's pixels are painted and the rest stays see-through, so the drawable
        // cannot report itself as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
