/*
 * Draws a scrolling row of tab labels tied to a ViewPager. setViewPager puts an
 * InternalViewPagerListener on the pager and fills the TabStrip with one TextView per adapter
 * page. That listener hands each page position and offset to the TabStrip, which redraws its
 * indicator, and to scrollToTab, which scrolls the row. Tabs are built from the adapter only when
 * setViewPager runs, so the pager needs its adapter before that call.
 */
package com.cynebex.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager. Tapping a tab shows its page, and an
 * indicator under the tabs follows the pager's scrolling.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DP = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // With fill viewport the strip is at least as wide as this view, so weighted tabs spread
        // over the full width when they fit.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours of the indicator, used in turn for tab 0, 1, 2, …
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept as given; onDraw picks the entry at mSelectedPosition modulo its
        // length, so with two colours tab 3 gets colors[1].
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * The pager's page changes are passed on to this listener after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page title. null detaches the old pager and clears the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first makes a second call rebuild the row instead of appending to it.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            // Detaching the old pager's listener stops that pager from moving this strip's
            // indicator.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // A pager without an adapter leaves the row empty, and onDraw then draws nothing.
        if (adapter == null) {
            return;
        }
        final int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setTextColor(0xFFFFFFFF);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // WRAP_CONTENT width with weight 1 gives each tab its text width plus an equal share
            // of any spare width in the strip.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Puts the indicator under the pager's current page straight away, before any scroll event
        // arrives.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    /** Keeps the selected tab in view. */
    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // The target is the tab's left edge moved on by the swipe fraction; a tab at left 400
            // px, width 200, offset 0.5 gives 500.
            int targetScrollX = selectedChild.getLeft()
                    + Math.round(positionOffset * selectedChild.getWidth());
            // Everywhere but the very first tab at rest, three tab paddings are taken off to leave
            // room to the left; at density 2 that is 16 × 2 × 3 = 96 px.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= dp(TAB_PADDING_DP) * 3;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private int dp(int value) {
        // Rounds dp times screen density to pixels; 16 dp at density 1.5 gives 24 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged; its default 0 equals SCROLL_STATE_IDLE.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left and positionOffset the fraction toward position +
            // 1, which TabStrip blends between.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A tap jumps without scrolling, so the indicator is moved here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /** The tabs, with the indicator drawn under the selected one. */
    private static class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        /**
         * One black default, so onDraw has a colour before setSelectedIndicatorColors is called.
         */
        private int[] mIndicatorColors = {0xFF000000};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background; this lets the indicator be
            // drawn.
            setWillNotDraw(false);
            mIndicatorHeight = Math.round(INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int childCount = getChildCount();
            // Nothing to draw before tabs exist or when the pager's position has no tab.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selected = getChildAt(mSelectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            // Between two tabs the indicator slides and stretches from one to the other.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                // Linear blend: offset 0.25, current left 0 and next left 200 give left = 0.25 ×
                // 200 + 0.75 × 0 = 50.
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }
            mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
            // A band mIndicatorHeight pixels high along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }
}
