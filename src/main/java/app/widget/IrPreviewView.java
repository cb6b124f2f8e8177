/*
 * Plots an IR timing list as a stepped line scaled to the view's current width and height,
 * rebuilding the path on every draw.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.remote.UiHelper;
import app.theme.ThemeManager;

/**
 * timings[0] is the carrier frequency and is not drawn. The rest alternate pulse and space,
 * starting with a pulse, and are drawn as a square wave (pulse high, space low) whose full length
 * spans the view's width. The colour is the theme's textColor at construction time.
 */
public class IrPreviewView extends View
 {
    private final int[] timings;
    private final Paint paint;

    public IrPreviewView(Context context, int[] timings) {
        super(context);
        this.timings = timings;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(UiHelper.dpToPx(1));
        this.paint.setColor(ThemeManager.getInstance().getTheme().textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Summed as a long, so long lists of large durations cannot overflow; with one timing or
        // fewer, the loop below adds nothing past the start point.
        long total = 0;
        for (int i = 1; i < this.timings.length; i++) {
            total += this.timings[i];
        }

        // Half the stroke is kept inside the view at the top and bottom.
        float inset = this.paint.getStrokeWidth() / 2;
        float high = inset;
        float low = getHeight() - inset;
        float width = getWidth();

        Path path = new Path();
        path.moveTo(0, low);
        long elapsed = 0;
        float x = 0;
        for (int i = 1; i < this.timings.length; i++) {
            float y = (i % 2 == 1) ? high : low;
            path.lineTo(x, y);
            elapsed += this.timings[i];
            // Example: width 400 and timings {38000, 100, 300} give a total of 400; the pulse runs
            // high from x 0 to 100, and the space runs low from 100 to 400.
            x = width * elapsed / total;
            path.lineTo(x, y);
        }
        // Brings the wave back down to the low level at the end.
        path.lineTo(x, low);
        canvas.drawPath(path, this.paint);
    }
}
