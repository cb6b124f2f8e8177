/*
 * Horizontal layout that paints an underline beneath the selected tab child and a bottom border
 * across its full width. A caller moves the indicator with setIndicatorPosition, passing the
 * current position and a 0–1 offset toward the next tab. onDraw then interpolates the underline's
 * edges and color between those two children. Colors come from a custom TabColorizer when one is
 * set; otherwise a default colorizer cycles through an array seeded with the theme's indicator
 * color.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import app.theme.ThemeManager;

public class SlidingTabStrip extends LinearLayout {
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    private final SlidingTabStrip.DefaultTabColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer customColorizer;
    private int selectedPosition;
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Weights color1 by ratio and color2 by the complement, per channel, dropping alpha; for
     * example, red channels of 200 and 100 at ratio 0.25 give 200*0.25 + 100*0.75 = 125.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0F - ratio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        return Color.rgb((int)r, (int)g, (int)b);
    }

    /**
     * Keeps the color's RGB and replaces its alpha; the 38 passed below is 38/255, about 15%
     * opacity.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    void setIndicatorPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        // Invalidating schedules onDraw, so the indicator follows the scroll.
        this.invalidate();
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; clearing this flag lets the indicator and border
        // be painted.
        this.setWillNotDraw(false);
        float density = this.getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int themeForegroundColor = outValue.data;
        this.defaultColorizer = new SlidingTabStrip.DefaultTabColorizer();
        this.defaultColorizer.setColors(new int[]{ThemeManager.getInstance().getTheme().tabIndicatorColor});
        // 0 dp times density is zero pixels, so the border rectangle drawn in onDraw has no
        // height.
        this.bottomBorderThickness = (int)(0.0F * density);
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(withAlpha(themeForegroundColor, (byte)38));
        // 3 dp converted to pixels, for example 9 px at density 3.0.
        this.selectedIndicatorThickness = (int)(3.0F * density);
        this.selectedIndicatorPaint = new Paint();
    }

    protected void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int childCount = this.getChildCount();
        SlidingTabLayout.TabColorizer tabColorizer = this.customColorizer;
        if(tabColorizer == null) {
            tabColorizer = this.defaultColorizer;
        }

        if(childCount > 0) {
            // selectedPosition must be a valid child index here, or getChildAt returns null.
            View selectedTitle = this.getChildAt(this.selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(this.selectedPosition);
            // Interpolation runs only while moving toward a next tab that exists; on the last tab
            // the indicator stays where it is.
            if(this.positionOffset > 0.0F && this.selectedPosition < this.getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
                if(color != nextColor) {
                    // nextColor is weighted by the offset, so the color reaches the next tab's
                    // color as the offset nears 1.
                    color = blendColors(nextColor, color, this.positionOffset);
                }

                View nextTitle = this.getChildAt(this.selectedPosition + 1);
                // Each edge moves linearly: with offset 0.25, a current left of 0 and a next left
                // of 200 give 0.25*200 + 0.75*0 = 50.
                left = (int)(this.positionOffset * nextTitle.getLeft() + (1.0F - this.positionOffset) * left);
                right = (int)(this.positionOffset * nextTitle.getRight() + (1.0F - this.positionOffset) * right);
            }

            this.selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - this.selectedIndicatorThickness, right, height, this.selectedIndicatorPaint);
        }

        canvas.drawRect(0.0F, height - this.bottomBorderThickness, this.getWidth(), height, this.bottomBorderPaint);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customColorizer = customTabColorizer;
        this.invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Clearing the custom colorizer is what lets these default colors take effect.
        this.customColorizer = null;
        this.defaultColorizer.setColors(colors);
        this.invalidate();
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        private DefaultTabColorizer() {
        }

        @Override
        public final int getIndicatorColor(int position) {
            // Positions wrap around the array; with two colors, position 3 uses colors[1], and an
            // empty array throws ArithmeticException.
            return this.colors[position % this.colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }
    }
}
