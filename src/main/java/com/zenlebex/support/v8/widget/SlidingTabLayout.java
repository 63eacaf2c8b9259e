/*
 * Builds one tab per adapter page inside a private TabStrip and keeps the strip in step with a
 * ViewPager. setViewPager creates the tabs, wires each one to jump to its page, and installs a
 * PageListener. While the user drags, onPageScrolled passes the position and fraction to the
 * strip, which slides the indicator between two tabs, and scrolls so the tab sits mTitleOffset
 * pixels from the left. onPageSelected recolours the titles. Tab size and custom layout are read
 * only while tabs are built, so their setters must come before setViewPager.
 */
package com.zenlebex.support.v8.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of tabs for a ViewPager, one per page titled from the adapter, with the
 * selected tab kept titleOffset pixels from the left and underlined by an indicator.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Used as the LinearLayout width of each tab at build time; with WRAP_CONTENT each tab is as
     * wide as its title.
     */
    private int mTabWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mTabHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mTitleOffset;
    /**
     * 0 means no custom layout, and each tab is then a plain centred TextView.
     */
    private int mTabViewLayoutId;
    /**
     * The TextView id inside the custom layout; both setViewPager and updateTitleColors cast it to
     * TextView, so the layout must contain it.
     */
    private int mTabViewTextViewId;
    private int mTitleColor = Color.LTGRAY;
    private int mTitleSelectedColor = Color.WHITE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the scroll view's width, so the bottom
        // border spans the whole control even when the tabs are narrow.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setTabWidth(int tabWidth) {
        mTabWidth = tabWidth;
    }

    public void setTabHeight(int tabHeight) {
        mTabHeight = tabHeight;
    }

    public void setTitleOffset(int titleOffset) {
        mTitleOffset = titleOffset;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Must not be empty, because onDraw takes the page position modulo its length; with {A, B},
     * page 3 gets B because 3 % 2 = 1.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setSelectedIndicatorThickness(int thickness) {
        mTabStrip.mIndicatorThickness = thickness;
        mTabStrip.invalidate();
    }

    public void setEnableDivider(boolean enable) {
        mTabStrip.mDivider = enable;
        mTabStrip.invalidate();
    }

    public void setEnableBottomBorder(boolean enable) {
        mTabStrip.mBottomBorder = enable;
        mTabStrip.invalidate();
    }

    public void setTabTitleColor(int color) {
        mTitleColor = color;
        updateTitleColors();
    }

    public void setTabTitleSelectedColor(int color) {
        mTitleSelectedColor = color;
        updateTitleColors();
    }

    /**
     * Removes the old tabs first, and null only clears them. A non-null pager must already have
     * its adapter, since getAdapter() is used unchecked. The tabs reflect the adapter count at
     * this moment, and setOnPageChangeListener replaces any listener the pager had.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.setOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (mTabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                title = (TextView) tab.findViewById(mTabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                tab = title;
            }
            title.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the mViewPager field at tap time, not the pager passed to
                    // setViewPager.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(mTabWidth, mTabHeight));
        }
        // Sets the selected index used by the title colours, because no onPageSelected arrives for
        // the page already shown.
        mTabStrip.mSelected = viewPager.getCurrentItem();
        updateTitleColors();
    }

    private void updateTitleColors() {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            TextView title = (TextView) (mTabViewLayoutId != 0 ? tab.findViewById(mTabViewTextViewId) : tab);
            title.setTextColor(i == mTabStrip.mSelected ? mTitleSelectedColor : mTitleColor);
        }
    }

    /**
     * Scroll x is tab left + drag pixels − mTitleOffset: a tab at 300 dragged halfway across its
     * 200 px width with an offset of 48 gives scrollTo(352).
     */
    private void scrollToTab(int position, int positionOffsetPixels) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + positionOffsetPixels - mTitleOffset, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout runs first, so the tab edges that scrollToTab reads are current.
        super.onLayout(changed, l, t, r, b);
        // Tabs have no position before the first layout, so a page chosen earlier is scrolled to now.
        if (changed && mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View tab = mTabStrip.getChildAt(position);
            // Pages that have no tab are ignored.
            if (tab == null) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            // Converts the fraction to pixels using the current tab's width, so the strip moves
            // one current-tab width per page.
            scrollToTab(position, (int) (positionOffset * tab.getWidth()));
        }

        @Override
        public void onPageSelected(int position) {
            mTabStrip.mSelected = position;
            updateTitleColors();
            // During a drag or settle, onPageScrolled already moves the indicator and the strip,
            // and repeating it here would snap them to the new page mid-animation.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        /**
         * Package-private, so the outer setters can assign these directly and then invalidate.
         */
        int[] mIndicatorColors = {Color.WHITE};
        int mIndicatorThickness = 4;
        boolean mDivider = true;
        boolean mBottomBorder = true;
        int mSelected;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and without this the dividers, border and
            // indicator would not be drawn.
            setWillNotDraw(false);
        }

        void onViewPagerPageChanged(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            // Translucent black, shared by the dividers and the bottom border before the indicator
            // colour replaces it.
            mPaint.setColor(0x33000000);
            if (mDivider) {
                for (int i = 1; i < getChildCount(); i++) {
                    int x = getChildAt(i).getLeft();
                    // One-pixel divider at each tab's left edge except the first, over the middle
                    // half of the height: at height 40 it runs from 10 to 30.
                    canvas.drawRect(x, height / 4, x + 1, height * 3 / 4, mPaint);
                }
            }
            if (mBottomBorder) {
                canvas.drawRect(0, height - 1, getWidth(), height, mPaint);
            }
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            // Interpolates toward the next tab only while dragging: with left 0, next left 100 and
            // offset 0.25, the indicator starts at 25. At offset 0 it fits the current tab
            // exactly.
            if (mOffset > 0f && next != null) {
                left = (int) (mOffset * next.getLeft() + (1f - mOffset) * left);
                right = (int) (mOffset * next.getRight() + (1f - mOffset) * right);
            }
            // The colour follows mPosition, which during a drag is the left-hand page.
            mPaint.setColor(mIndicatorColors[mPosition % mIndicatorColors.length]);
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);
        }
    }
}
