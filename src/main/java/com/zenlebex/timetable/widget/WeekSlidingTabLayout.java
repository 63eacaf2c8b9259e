/*
 * Shows a week label followed by seven weekday tabs and keeps them in step with a ViewPager whose
 * pages repeat in groups of seven, so that a page position modulo seven names a weekday. Pager
 * events arrive through InternalViewPagerListener, which stores the weekday index and scroll
 * fraction through onViewPagerChanged for onDraw to read, and recolours the matching tab title
 * through scrollToTab. onDraw then outlines the selected tab with a rounded rectangle, sliding it
 * toward the next tab as the page scrolls. Tapping a tab moves the pager to the page for that
 * weekday within the current group of seven. Nothing is tracked until setViewPager has been
 * called.
 */
package com.zenlebex.timetable.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.youjia.R;

import zenlebex.G;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as
 * to the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your {@link
 * android.app.Activity} or {@link android.support.v4.app.Fragment} call {@link #setViewPager(android.support.v4.view.ViewPager)}
 * providing it the ViewPager this layout is being used for.
 */
public class WeekSlidingTabLayout extends LinearLayout {
    /**
     * Weekday titles in tab order; the array length (7) is the modulus that maps pager positions
     * to tabs.
     */
    private final static String[] WEEKTABS = new String[]{
            "一", "二", "三", "四", "五", "六", "日"
    };

    private final Paint mSelectedIndicatorPaint;

    private final int mSelectedIndicatorThickness;
    private final int mTabTitleSelectedColor;
    private final int mIndicatorColor;

    private TextView mWeekdayLabelView;
    private int mTabTitleColor;
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * Weekday index of the page currently on the left during a scroll, written by
     * onViewPagerChanged and read by onDraw.
     */
    private int mSelectedWeekdayIndex;
    /**
     * Fraction from 0 to 1 of the scroll from the selected page toward the next one; onDraw uses
     * it to place the outline between two tabs.
     */
    private float mSelectionOffset;

    public WeekSlidingTabLayout(Context context) {
        this(context, null);
    }

    public WeekSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.color.colorPrimary);
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, outValue, true);
        mTabTitleColor = getResources().getColor(R.color.gray_sky_silver);
        mTabTitleSelectedColor = Color.WHITE;

        mIndicatorColor = getResources().getColor(R.color.light_blue_300);
        // ViewGroups skip onDraw by default, so this is needed for the selection outline to be
        // painted.
        setWillNotDraw(false);

        mSelectedIndicatorPaint = new Paint();
        mSelectedIndicatorPaint.setColor(mIndicatorColor);
        mSelectedIndicatorThickness = G.dp2px(3);
        // Corner radius of the outline, 4 dp converted to pixels.
        mRadius = 4 * G.density;
        populateTab();
    }

    private void populateTab() {
        mWeekdayLabelView = createDefaultWeekLabelView(getContext());
        mWeekdayLabelView.setText("13周");
        // The label must be added first because every index conversion assumes child 0 is the
        // label and the tabs start at child 1.
        addView(mWeekdayLabelView, G.dp2px(42), LayoutParams.MATCH_PARENT);

        TabClickListener listener = new TabClickListener();

        for (String tab : WEEKTABS) {
            TextView textView = createDefaultTabView(getContext());
            textView.setText(tab);
            textView.setOnClickListener(listener);
            // Zero width with weight 1 gives the seven tabs equal shares of the width left after
            // the 42 dp label.
            addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private int positionToWeekdayIndex(int viewPagerPosition) {
        // For example, position 9 gives 9 % 7 = 2, the third tab.
        return viewPagerPosition % WEEKTABS.length;
    }

    /**
     * Only the title colour is updated here, for the tab at the given position; the outline is
     * moved separately through onViewPagerChanged and onDraw.
     */
    private void scrollToTab(int viewPagerPosition, int positionOffsetPixels) {
        int weekdayIndex = positionToWeekdayIndex(viewPagerPosition);
        int tabStripChildIndex = weekdayIndexToChildIndex(weekdayIndex);
        View selectedChild = getChildAt(tabStripChildIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffsetPixels;
            updateSelectedTabTitleColor(tabStripChildIndex);
        }
    }

    private static String stateToString(int state) {
        return state == ViewPager.SCROLL_STATE_DRAGGING ? "STATE_DRAGGING" : state == ViewPager
                .SCROLL_STATE_IDLE ? "STATE_IDLE" : state == ViewPager.SCROLL_STATE_SETTLING ?
                "STATE_SETTLING" : "UNKOWN STATE";
    }

    /**
     * Starts at child 1 so that the week label keeps its own light grey. The cast holds because
     * every child added in populateTab is a TextView.
     */
    private void updateSelectedTabTitleColor(int tabStripChildIndex) {
        for (int childIndex = 1; childIndex < getChildCount(); childIndex++) {
            TextView textView = (TextView) getChildAt(childIndex);
            if (childIndex == tabStripChildIndex) {
                textView.setTextColor(mTabTitleSelectedColor);
            } else {
                textView.setTextColor(mTabTitleColor);
            }
        }
    }

    // child 0 is the week label, weekday tabs follow it
    private int weekdayIndexToChildIndex(int weekdayIndex) {
        return 1 + weekdayIndex;
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        // set gravity
        textView.setGravity(Gravity.CENTER);

        // set text size
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TypedValue outValue = new TypedValue();
        // Gives each tab the theme's touch-feedback background.
        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        return textView;
    }

    protected TextView createDefaultWeekLabelView(Context context) {
        TextView textView = new TextView(context);
        // set gravity
        textView.setGravity(Gravity.CENTER);

        // set text size and color
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.LTGRAY);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getHeight();
        int childCount = getChildCount();
        int weekdayIndexToChildIndex = weekdayIndexToChildIndex(mSelectedWeekdayIndex);

        View selectedTitle = getChildAt(weekdayIndexToChildIndex);
        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();

        // The outline is blended toward the next tab only when a next child exists. For Sunday
        // (child 7 of 8) the test fails, so the outline stays on Sunday while the pager scrolls on
        // to the next group. For example, with an offset of 0.25, a current left of 100 and a next
        // left of 200, the new left is 0.25*200 + 0.75*100 = 125.
        if (mSelectionOffset > 0f && weekdayIndexToChildIndex < (childCount - 1)) {
            // Draw the selection partway between the tabs
            View nextTitle = getChildAt(weekdayIndexToChildIndex + 1);

            // Calc the switch left and right
            left = (int) (mSelectionOffset * nextTitle.getLeft()
                    + (1.0f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextTitle.getRight()
                    + (1.0f - mSelectionOffset) * right);
        }
        mSelectedIndicatorPaint.setColor(Color.WHITE);
        mSelectedIndicatorPaint.setStrokeWidth(G.dp2px(1));
        mSelectedIndicatorPaint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF();
        oval.left = left;
        oval.right = right;
        // Insets the outline by a quarter of the strip height at the top and bottom. With a
        // full-height tab and a 48 px strip, it spans y = 12 to 36.
        oval.top = selectedTitle.getTop() + (height / 4);
        oval.bottom = selectedTitle.getBottom() - (height / 4);
        canvas.drawRoundRect(oval, mRadius, mRadius, mSelectedIndicatorPaint);
    }

    /**
     * Stores the state that onDraw reads and requests a redraw, so each scroll callback repaints
     * the outline.
     */
    void onViewPagerChanged(int position, float positionOffset) {
        this.mSelectedWeekdayIndex = positionToWeekdayIndex(position);
        this.mSelectionOffset = positionOffset;
        invalidate();
    }

    /**
     * Receives the pager events this layout forwards, because setViewPager takes over the pager's
     * single change-listener slot.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mViewPager != null) {
                int currentItem = mViewPager.getCurrentItem();
                // The first page of the current group of seven is currentItem - weekdayIndex, and
                // the tapped tab's weekday is i - 1. For example, with currentItem 15 (weekday 1)
                // and a tap on child 5 (weekday 4), the target is 5 - 1 - 1 + 15 = 18, and 18 % 7
                // = 4.
                int weekdayIndex = currentItem % WEEKTABS.length;
                for (int i = 1; i < getChildCount(); i++) {
                    if (v == getChildAt(i)) {
                        mViewPager.setCurrentItem(i - 1 - weekdayIndex + currentItem);
                        return;
                    }
                }
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state reported by onPageScrollStateChanged. It starts at 0, which is ViewPager's
         * idle state.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {
            Log.d("ViewPager", "onPageScrolled " + stateToString(mScrollState) + " position "
                    + position + ", positionOffset= " + positionOffset + ",positionOffsetPixels= "
                    + positionOffsetPixels);
            onViewPagerChanged(position, positionOffset);
            int childIndex = weekdayIndexToChildIndex(positionToWeekdayIndex(position));
            View tab = getChildAt(childIndex);
            int scrollAmount = tab != null ? (int) (positionOffset * tab.getWidth()) : 0;

            // Recolours the title of the page at the left edge of the scroll, so the highlight
            // changes only once that page position changes.
            scrollToTab(position, scrollAmount);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("ViewPager", "onPageSelected " + stateToString(mScrollState) + " position=" +
                    position);
            // While dragging or settling, onPageScrolled already keeps the tabs updated. This path
            // covers selections that happen with no scroll callbacks in progress.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                onViewPagerChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("ViewPager", "onPageScrollStateChanged " + stateToString(state));
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
