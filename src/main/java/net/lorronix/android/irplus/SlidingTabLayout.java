/*
 * Shows a horizontally scrolling row of tabs bound to a ViewPager. setViewPager builds one tab
 * view per adapter page inside a SlidingTabStrip and hooks up an internal page listener. Page
 * scrolls move the strip's indicator and keep the current tab in view, page selection marks the
 * matching tab as selected, and tab clicks switch the pager page. Scroll and selection events are
 * then forwarded to the listener set through setOnPageChangeListener. Settings such as
 * setDistributeEvenly take effect only when the tabs are built, so they must be made before
 * setViewPager.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.remote.UiHelper;

import app.theme.ThemeManager;

import net.lorronix.android.irplus.entities.Device;

public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Optional custom tab layout and the id of its title TextView. A value of 0 means the default
     * TextView tab is built instead.
     */
    private int tabLayoutResId;
    private int tabTitleResId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private final SlidingTabStrip tabStrip;
    /**
     * Accessibility descriptions keyed by tab index. A tab without an entry gets none.
     */
    private SparseArray contentDescriptions = new SparseArray();
    /**
     * Margin in pixels, 24dp, left free before the current tab when scrolling to it.
     */
    private int titleOffset;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tab views are appended in page order, so a tab's child index equals its page index. The
     * listeners and scrollToTab rely on this.
     */
    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        View.OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabTitleView;
            View tabView = null;
            if (tabLayoutResId != 0) {
                tabView = LayoutInflater
                        .from(getContext())
                        .inflate(tabLayoutResId, tabStrip, false);
                tabTitleView =
                        (TextView) tabView.findViewById(tabTitleResId);
            } else {
                tabTitleView = null;
            }
            // Without a custom layout, the default TextView is used, and it also serves as its own
            // title view.
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }
            // Zero width with weight 1 makes the strip share its width equally among the tabs.
            // This needs LinearLayout params, which the default tab sets.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1.0f;
            }
            // Titles are single-line marquee text capped at 150dp, so a long page title cannot
            // widen a tab beyond that.
            UiHelper.setTextWithIconFont(getContext(), adapter.getPageTitle(i).toString(), tabTitleView);
            tabTitleView.setSingleLine(true);
            tabTitleView.setTextColor(ThemeManager.getInstance().getTheme().textColor);
            tabTitleView.setHorizontalFadingEdgeEnabled(true);
            tabTitleView.setMarqueeRepeatLimit(0);
            tabTitleView.setFadingEdgeLength(
                    2 * tabTitleView.getHorizontalFadingEdgeLength());
            tabTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tabTitleView.setMaxWidth(UiHelper.dpToPx(150));

            tabView.setOnClickListener(tabClickListener);
            String contentDescription = (String) contentDescriptions.get(i, null);
            if (contentDescription != null) {
                tabView.setContentDescription(contentDescription);
            }
            tabStrip.addView(tabView);
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    /**
     * Scrolls so that the tab at tabIndex, shifted by positionOffset pixels, sits titleOffset from
     * the left edge; out-of-range indexes are ignored. Only the first tab with no offset skips the
     * margin. Example: at density 2, titleOffset is 48, so a tab whose left edge is 400 scrolls to
     * 352.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            int newScrollX = tabIndex > 0 || positionOffset > 0 ? targetScrollX - titleOffset : targetScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Builds the tab used when no custom layout is set: centered bold caps text at 12sp, the
     * theme's selectable background for touch feedback, and 16dp padding on every side (48px at
     * density 3).
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // The text follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);
        int padding = (int) (getResources().getDisplayMetrics().density * 16.0f);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Switches to the page of the first device whose name matches, using the device's position in
     * the adapter's list as the page index. No match leaves the page unchanged, and any exception,
     * such as an adapter that is not a DevicePagerAdapter, is swallowed.
     */
    public void selectDeviceTab(String deviceName) {
        try {
            DevicePagerAdapter adapter = (DevicePagerAdapter) viewPager.getAdapter();
            for (Device device : adapter.getDevices()) {
                if (device.deviceName.equals(deviceName)) {
                    viewPager.setCurrentItem(adapter.getDevices().indexOf(device));
                    return;
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Fill viewport lets the strip stretch to the full width when the tabs are narrower than the
     * view.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        titleOffset = (int) ((getResources().getDisplayMetrics().density * 24.0f));
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // Removes every listener already on the pager, not only one added here earlier.
            // Outside code receives page events through setOnPageChangeListener instead.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }

    public interface TabColorizer {
        int getIndicatorColor(int i);
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        /**
         * Runs throughout a swipe. The indicator moves by the swipe fraction, and the scroll
         * follows with an extra offset equal to that fraction of the tab's width; for example,
         * halfway across a 200px tab adds 100px.
         */
        @Override public void onPageScrolled(
                int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.setIndicatorPosition(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            int extraOffset = selectedTitle != null
                    ? (int) (selectedTitle.getWidth() * positionOffset)
                    : 0;
            scrollToTab(position, extraOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        /**
         * Exactly one tab ends up selected, the one matching the page.
         */
        @Override public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        /**
         * Finds the clicked tab among the strip's children by identity and shows the page with the
         * same index. Any exception is swallowed.
         */
        @Override public void onClick(View v) {
            try {
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    if (v == tabStrip.getChildAt(i)) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            } catch (Exception ignored) { }
        }
    }
}
