/*
 * Builds a timetable grid for one teaching week, or for the whole term when the week is 0, from
 * subjects loaded through a CursorLoader. onCreate reads the week and measures cell sizes.
 * onCreateView builds the weekday header, the month/day row and the section-number column.
 * onLoadFinished then groups the loaded subjects by weekday and appends one column per day, with a
 * divider after each. Within a day, subjects that start at the same section are merged into one
 * cell spanning up to their latest end section. The cell height is chosen so the rows line up with
 * the section column. A scroll listener shows a floating weekday header and snaps the month/day
 * row either fully into view or fully out of view.
 */
package com.zenlebex.timetable.ui.subject;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.animation.ObjectAnimator;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.DayOfWeek;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.WeekDate;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.BaseFragment;
import com.zenlebex.timetable.util.ColorUtils;
import com.zenlebex.timetable.util.Numbers;
import com.zenlebex.youjia.util.YoujiaLog;
import com.zenlebex.timetable.widget.ObservableScrollView;
import com.zenlebex.timetable.widget.ScrollViewListener;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenlebex.G;

/**
 * Display subjects of week
 */
public class WeekTableFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String ARG_WEEK = "week";
    /**
     * These measurements are static, so every instance shares them, and the latest call to
     * initMetrics sets them for all instances.
     */
    private static int mSectionColWidth;
    private static int mDayWidth, mDividerWidth;
    View mTopWeekdayRowView;
    ObservableScrollView mScrollView;
    private LinearLayout mTableBody;
    /**
     * The week to show, from the arguments; 0 selects the whole term.
     */
    private int mWeek;
    /**
     * The current week of the term, read in onAttach so it is set before onCreate and onCreateView
     * use it.
     */
    private int mCurrentWeek;
    /**
     * Read once in onCreate; dayColOf walks sections 1 to this value.
     */
    private int mMaxSection;
    private int mCellMargin;

    //Week==0 means it's whole term's table,otherwise display subjects in week [mWeek]
    boolean mIsForTerm;
    private int mWeekdayTextColor;
    /**
     * 一小节课的高度
     */
    private static int mSectionHeight;
    /**
     * The height of one section row including its divider line, so the section column and the day
     * columns stay the same total height.
     */
    private int mSectionRowHeight;
    /**
     * 月/日行的高度
     */
    static int mMonthdayRowHeight;
    /**
     * The thickness of the horizontal lines between section cells.
     */
    static int mLineHeight;

    /**
     * Check whether the scroll position of {@link #mScrollView} should be adjusted.
     */
    final Runnable mPartScrollCheck = new Runnable() {
        @Override
        public void run() {
            // Snaps only when the month/day row is partly visible; for example, with a row height
            // of 40, scrollY 15 (at most 20) scrolls back to 0 to show the row, and scrollY 25
            // scrolls to 40 to hide it.
            int scrollY = mScrollView.getScrollY();
            boolean shouldScroll = (scrollY > 0) && (scrollY < mMonthdayRowHeight);
            boolean scrollDown = scrollY <= (mMonthdayRowHeight / 2);
            if (shouldScroll) {
                if (YoujiaLog.DEBUG)
                    Log.d("WeekTableFragment", "should scroll to " + (scrollDown ? " show month view" : "to hide monthview"));
                if (scrollDown) mScrollView.smoothScrollTo(0, 0);
                else mScrollView.smoothScrollTo(0, mMonthdayRowHeight);
            }
        }
    };
    private final ScrollViewListener mScrollViewListener = new ScrollViewListener() {

        /**
         * Callback method to be invoked when the ObservableScrollView has been scrolled.
         *
         * @param scrollView The v whose scroll position has changed.
         * @param x          current horizontal scroll origin.
         * @param y          current vertical scroll origin.
         * @param oldX       previous horizontal scroll origin.
         * @param oldY       previous vertical scroll origin.
         */
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
            // The floating weekday row is shown once a downward scroll passes the month/day row,
            // and hidden again once an upward scroll brings it back into range.
            boolean isScrollDown = y > oldY;
            boolean isScrollTooMuch = y > mMonthdayRowHeight;
            if (isScrollDown && isScrollTooMuch) {
                Log.d("WeekTableFragment", String.format(" y:%2d,oldy:%2d", y, oldY));
                mTopWeekdayRowView.setVisibility(View.VISIBLE);
            }
            boolean isScrollUp = y < oldY;
            boolean isScrollInView = y <= mMonthdayRowHeight;
            if (isScrollUp && isScrollInView) {
                Log.d("WeekTableFragment", "isScrollDown:" + isScrollDown + String.format(" y:%2d,oldy:%2d", y, oldY));
                mTopWeekdayRowView.setVisibility(View.INVISIBLE);
            }

            // Removing any pending check before posting a new one means the snap runs only after
            // 100 ms pass with no further scroll inside the partial range.
            if (!mIsForTerm) {
                if (y > 0 && y < mMonthdayRowHeight) {
                    scrollView.removeCallbacks(mPartScrollCheck);
                    scrollView.postDelayed(mPartScrollCheck, 100);
                }
            }
        }
    };

    /**
     * A week of 0 makes the fragment show every subject of the term instead of one week.
     */
    public static WeekTableFragment newInstance(int week) {
        WeekTableFragment fragment = new WeekTableFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WEEK, week);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is started here rather than earlier, so onCreateView has already built
        // mTableBody before onLoadFinished adds the day columns.
        getLoaderManager().initLoader(140512, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCurrentWeek = mLogin.weekOfTerm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mWeek stays 0 and the fragment shows the whole term; a bundle without
        // the key gives week 1.
        if (getArguments() != null) {
            mWeek = getArguments().getInt(ARG_WEEK, 1);
        }
        if (mWeek == 0) {
            mIsForTerm = true;
        }
        initMetrics();
        mMaxSection = mLogin.maxSection();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Keeps subjects whose week range contains mWeek and whose odd/even flag differs from the
        // flag that Subject.excludeWeekFlag gives for this week.
        String selection = " ( ? BETWEEN weekFrom AND weekTo ) AND oddEvenFlag != ?";
        String[] selectionArgs = new String[]{"" + mWeek, "" + Subject.excludeWeekFlag(mWeek)};

        // For the whole term, the selection is dropped so every subject is loaded.
        if (mIsForTerm) {
            selectionArgs = null;
            selection = null;
        }
        // Rows come back sorted by first week, weekday and start section, so within each weekday
        // the list is in section order.
        return new CursorLoader(mContext, Subject.CONTENT_URI, Subject.SUBJECT_QUERY_COLUMNS, selection, selectionArgs, " weekFrom,weekday,sectionFrom ASC ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("WeekFragment", String.format("第%d周", mWeek));

        View v = inflater.inflate(R.layout.week_table_week_body, container, false);
        // The scroll view is looked up before initMonthdayRow, because that method posts scroll
        // actions on it.
        mScrollView = (ObservableScrollView) v.findViewById(R.id.scroll_view);
        LinearLayout weekdayRowView = (LinearLayout) v.findViewById(R.id.weekday_row);
        mTopWeekdayRowView = v.findViewById(R.id.weekday_row_top);
        initMoveWeekdayRowView(mTopWeekdayRowView);
        initWeekdayRow(weekdayRowView);
        initMonthdayRow(v);

        mScrollView.setScrollViewListener(mScrollViewListener);

        mTableBody = (LinearLayout) v.findViewById(R.id.table_body);
        View sectionCol = sectionsCol();
        // The section-number column goes first, so the day columns added later in onLoadFinished
        // sit to its right.
        mTableBody.addView(sectionCol, mSectionColWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        return v;
    }

    /**
     * Group the subjects by weekday and add one column for each day of the week.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Buckets the subjects by their weekday value; the list for a weekday is created the first
        // time that weekday appears.
        List<Subject> sourceSubjects = Subjects.cursorToSubjects(cursor);
        SparseArrayCompat<List<Subject>> weekdaySubjects = new SparseArrayCompat<List<Subject>>();
        for (Subject subject : sourceSubjects) {
            List<Subject> sameDaySubjects = weekdaySubjects.get(subject.weekday);
            if (sameDaySubjects == null) {
                sameDaySubjects = new ArrayList<Subject>();
                sameDaySubjects.add(subject);
                weekdaySubjects.put(subject.weekday, sameDaySubjects);
            } else sameDaySubjects.add(subject);
        }

        // Removing from index 1 keeps the section column; when only that column is present, the
        // count is 0 and nothing is removed.
        int firstWeekday = mLogin.getFirstWeekday();
        // Child 0 is the section column; the day columns of an earlier load go.
        mTableBody.removeViews(1, mTableBody.getChildCount() - 1);
        for (int i = 0; i < 7; i++) {
            // Index i is turned into a weekday value according to the user's first weekday, so the
            // columns follow the same order as the header rows.
            int weekday = Dates.weekdayIndexToWeekday(i, firstWeekday);

            // Weekdays with no subjects give null here, and dayColOf then fills the whole column
            // with empty cells.
            List<Subject> daySubjects = weekdaySubjects.get(weekday);
            View dayCol = dayColOf(daySubjects);
            mTableBody.addView(dayCol, mDayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            View divider = divider();
            mTableBody.addView(divider, mDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    private void initMetrics() {
        WindowManager.LayoutParams windowLayoutParams = getActivity().getWindow().getAttributes();

        if (YoujiaLog.DEBUG)
            Log.d("WeekTableFragment", "window layout params:" + windowLayoutParams);

        int width = G.widthPixels;
        int height = G.heightPixels;

        // Taking the shorter screen side as the width keeps the grid sized for portrait, whatever
        // the current orientation.
        int appWidth = Math.min(width, height);
        int appHeight = Math.max(width, height);

        if (YoujiaLog.DEBUG)
            Log.d("WeekTableFragment", String.format("app width:%2d,height:%2d", appWidth, appHeight));

        mSectionColWidth = G.pxOf(R.dimen.week_table_section_col_width);
        mLineHeight = G.dividerWidth(0.5f);
        mDividerWidth = G.dividerWidth(0.5f);
        // Splits the width left after the section column and the dividers evenly across seven
        // days; for example, a width of 720, a section column of 40 and dividers of 1 give (720 -
        // 40 - 6) / 7 = 96 pixels.
        mDayWidth = (appWidth - mSectionColWidth - (6 * mDividerWidth)) / 7;

        mMonthdayRowHeight = G.pxOf(R.dimen.week_table_monthday_row_height);
        G.pxOf(R.dimen.week_table_weekday_row_height);
        mWeekdayTextColor = getResources().getColor(R.color.week_table_weekday_text_color);
        mCellMargin = G.pxOf(R.dimen.week_table_cell_margin);
        //一小节space
        mSectionHeight = G.pxOf(R.dimen.week_table_section_height);
        mSectionRowHeight = mSectionHeight + mLineHeight;

        if (YoujiaLog.DEBUG)
            Log.d("WeekTableFragment", ",mDividerWidth=" + mDividerWidth);
    }

    //Month label followed by the day labels of the week
    private void fillMonthDayLabels(View v) {
        // The list is indexed so that the month label uses the first date, and each following
        // child i shows date i - 1; it must hold at least one date per day label.
        List<WeekDate> dates = Dates.weekDates(mCurrentWeek, mWeek, mLogin.getFirstWeekday());

        ViewGroup monthDayLayout = (ViewGroup) v;
        TextView monthdayTextView = (TextView) monthDayLayout.getChildAt(0);
        monthdayTextView.setText(String.format("%d月", dates.get(0).month));
        for (int i = 1, childViewCount = monthDayLayout.getChildCount(); i < childViewCount; i++) {
            TextView dayTextView = (TextView) monthDayLayout.getChildAt(i);
            dayTextView.setText(dates.get(i - 1).getLabel());
        }
    }

    //Month/Day row, hidden for the whole term's table
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initMonthdayRow(View v) {
        View monthdayRow = v.findViewById(R.id.month_day_row);
        // The month/day row is only meaningful for a single week, so the whole-term table removes
        // it from layout entirely.
        if (mIsForTerm) {
            monthdayRow.setVisibility(View.GONE);
        } else {
            monthdayRow.setVisibility(View.VISIBLE);
            fillMonthDayLabels(monthdayRow);
            // Every single-week table starts scrolled by the row's height, so the month/day row
            // sits just above the visible area. The current week animates to that position after
            // 500 ms, while other weeks jump there on the next frame.
            if (mWeek == mCurrentWeek) {
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("WeekTableFragment", "mScrollView scrollDown:" + mMonthdayRowHeight);
                        // ObjectAnimator animates the scrollY property on API 14 and later; older
                        // versions fall back to smoothScrollTo.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            ObjectAnimator.ofInt(mScrollView, "scrollY", mMonthdayRowHeight).setDuration(500).start();
                        } else {
                            mScrollView.smoothScrollTo(0, mMonthdayRowHeight);
                        }
                    }
                }, 500);

            } else {
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, mMonthdayRowHeight);
                    }
                });

            }
        }
    }

    /**
     * 移动星期数
     *
     * @param moveWeekdayRowView the weekday row shown on top while scrolling
     */
    private void initMoveWeekdayRowView(View moveWeekdayRowView) {
        // When the first weekday is 7, the order starts with weekday value 6; otherwise it runs 0
        // to 6. Day labels fill children 1 to 7, and child 0 is left untouched.
        final int[] weekdays = mLogin.getFirstWeekday() == 7 ? new int[]{6, 0, 1, 2, 3, 4, 5} : new int[]{0, 1, 2, 3, 4, 5, 6};
        ViewGroup weekdayRow = (ViewGroup) moveWeekdayRowView;
        for (int i = 0; i <= 6; i++) {
            int weekday = weekdays[i];
            TextView dayTextView = (TextView) weekdayRow.getChildAt(i + 1);
            dayTextView.setText(DayOfWeek.getWeekdayShortLabel(weekday));
        }
    }

    /**
     * Init weekday row.
     *
     * @param weekdayRowView The view including all weekday
     */
    private void initWeekdayRow(LinearLayout weekdayRowView) {
        final int[] weekdays = mLogin.getFirstWeekday() == 7 ? new int[]{6, 0, 1, 2, 3, 4, 5} : new int[]{0, 1, 2, 3, 4, 5, 6};
        // A width of 0 with weight 1 makes the seven labels share the row width equally.
        LinearLayout.LayoutParams forDayWeekParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        for (int weekday : weekdays) {
            TextView weekdayView = weekdayViewOf(mContext, weekday);
            weekdayRowView.addView(weekdayView, forDayWeekParams);
        }
    }

    /**
     * The sectionCol displays the number of every section
     *
     * @return .
     */
    private View sectionsCol() {
        LinearLayout sectionCol = new LinearLayout(mContext);
        sectionCol.setOrientation(LinearLayout.VERTICAL);
        // Each row is mSectionRowHeight tall, the same as a one-section cell in dayColOf plus its
        // divider, so the rows line up across columns.
        for (int i = 1; i <= mLogin.maxSection(); i++) {
            View sectionView = createSectionView(i);
            sectionCol.addView(sectionView, LinearLayout.LayoutParams.MATCH_PARENT, mSectionRowHeight);
        }
        return sectionCol;
    }

    /**
     * a group of subjects in same day section ranges display like this
     * -------------
     * | subject1  |
     * | subject2  |
     * -------------
     *
     * @param daySubjects subjects of one day
     * @return .
     */
    private View dayColOf(List<Subject> daySubjects) {
        LinearLayout dayGroup = new LinearLayout(mContext);
        dayGroup.setOrientation(LinearLayout.VERTICAL);

        // Walks the sections from top to bottom, adding one cell plus a divider for each starting
        // section. After a span, the walk jumps past its end, so subjects that start inside a span
        // already drawn are not looked up again.
        int sectionCounter = 1;
        while (sectionCounter <= mMaxSection) {
            List<Subject> byThisSection = Subjects.filterSubjectsBySectionFrom(daySubjects, sectionCounter);
            if (isEmpty(byThisSection)) {
                View emptyCell = emptyCell(sectionCounter);
                dayGroup.addView(emptyCell, mDayWidth, mSectionHeight);

                View divider = divider();
                dayGroup.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, mLineHeight);
                sectionCounter++;
            } else {
                // All subjects that start at this section share one cell, which reaches to the
                // latest end among them. For example, subjects starting at 3 and ending at 4 and 5
                // give sectionTo 5, a span of 3, and the next check at section 6.
                int sectionTo = maxSectionTo(byThisSection);
                List<Subject> subjects = uniqueSubject(byThisSection);
                int sectionSpan = sectionTo - sectionCounter + 1;
                View cell = cellOf(subjects, sectionSpan);

                dayGroup.addView(cell, mDayWidth, heightFor(sectionSpan));

                View divider = divider();
                dayGroup.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, mLineHeight);
                sectionCounter = sectionTo + 1;
            }
        }
        return dayGroup;
    }

    private int heightFor(int sectionSpan) {
        // The span's section heights plus the lines between them; together with the divider added
        // after the cell, this equals span times mSectionRowHeight. For example, with a section
        // height of 50 and a line of 1, a span of 2 gives 101, plus 1 equals 102, which is 2 × 51.
        return mSectionHeight * sectionSpan + (sectionSpan - 1) * mLineHeight;
    }

    private View divider() {
        View divider = new View(mContext);
        divider.setBackgroundResource(R.color.week_table_cell_border);
        return divider;
    }

    private View cellOf(List<Subject> daySubjects, int sectionSpan) {
        LinearLayout sameSectionBar = new LinearLayout(mContext);
        sameSectionBar.setOrientation(LinearLayout.HORIZONTAL);
        // Subjects in the same span sit side by side, each weighted 1, so they split the cell
        // width equally.
        for (final Subject subject : daySubjects) {
            TextView subjectView = viewForSubject(daySubjects.size());
            subjectView.setText(subject.name);
            linkButtons(subjectView, subject);
            sameSectionBar.addView(subjectView, forSubject());
        }
        return sameSectionBar;
    }

    private ViewGroup.LayoutParams forSubject() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        layoutParams.setMargins(mCellMargin, mCellMargin,
                mCellMargin, mCellMargin);
        return layoutParams;
    }

    /**
     * Keeps the first subject for each name, in list order, so one name shows once per cell even
     * when several rows share it.
     */
    private static List<Subject> uniqueSubject(List<Subject> byThisSection) {
        List<Subject> subjects = Lists.newArrayList();
        Map<String, Boolean> subjectExistenceForName = new HashMap<String, Boolean>();
        for (Subject subject : byThisSection) {
            if (subjectExistenceForName.get(subject.name) == null) {
                subjects.add(subject);
                subjectExistenceForName.put(subject.name, true);
            }
        }
        return subjects;
    }

    private static boolean isEmpty(List<Subject> byThisSection) {
        return byThisSection == null || byThisSection.isEmpty();
    }

    private static int maxSectionTo(List<Subject> byThisSection) {
        // Starts at 0, so an empty list gives 0; callers only pass non-empty lists.
        int sectionTo = 0;
        for (Subject subject : byThisSection) {
            sectionTo = subject.sectionTo > sectionTo ? subject.sectionTo : sectionTo;
        }
        return sectionTo;
    }

    private TextView viewForSubject(int subjectsSize) {
        TextView subjectView = (TextView) View.inflate(mContext, R.layout.week_table_subject_item, null);
        // Only the vertical padding is set, 4 pixels at the top and at the bottom.
        subjectView.setPadding(0, 4, 0, 4);

        return subjectView;
    }

    private View emptyCell(int section) {
        return new View(mContext);
    }

    private View createSectionView(int section) {
        TextView sectionView = new TextView(mContext);
        sectionView.setText(String.valueOf(section));
        // Even and odd sections get different background colours, which gives the section column
        // alternating row colours.
        boolean isEven = Numbers.isEven(section);
        sectionView.setBackgroundResource(isEven ? R.color.week_table_section_even_row : R.color.week_table_section_odd_row);
        sectionView.setTextColor(getResources().getColor(R.color.week_table_section_text));
        sectionView.setTextSize(12);
        sectionView.setGravity(Gravity.CENTER);
        return sectionView;
    }

    private TextView weekdayViewOf(Context context, int weekday) {
        TextView weekdayView = new TextView(context);
        weekdayView.setText(DayOfWeek.getWeekdayShortLabel(weekday));
        weekdayView.setGravity(Gravity.CENTER);
        weekdayView.setTextSize(12);
        weekdayView.setTextColor(mWeekdayTextColor);
        return weekdayView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void linkButtons(View view, final Subject subject) {
        // View.setBackground exists from API 16 on, so older versions use setBackgroundDrawable.
        if (VersionUtils.hasJellyBean()) {
            view.setBackground(createStateListDrawable(subject.getColor()));
        } else {
            view.setBackgroundDrawable(createStateListDrawable(subject.getColor()));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a subject cell opens its detail screen.
                viewSubjectDetails(subject);
            }
        });
    }

    protected void viewSubjectDetails(Subject subject) {
        Intent detail = new Intent(getActivity(), SubjectDetailv2Activity.class);
        // The subject travels as an extra under this key for the detail activity to read.
        detail.putExtra("com.zenlebex.youjia.subject", subject);
        getActivity().startActivity(detail);
    }

    public static StateListDrawable createStateListDrawable(int color) {
        // The pressed state is added first because StateListDrawable uses the first state set that
        // matches, and the empty set added after it matches any state. The result is a deeper
        // colour while pressed and the subject's own colour otherwise.
        int[] states = new int[]{android.R.attr.state_pressed};
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(states, createCourseBackgroundDrawable(ColorUtils.getDeepColor(color)));
        stateListDrawable.addState(new int[]{}, createCourseBackgroundDrawable(color));
        return stateListDrawable;
    }

    /**
     * Fills its bounds with a rounded rectangle in one colour, inset on every side by the margin.
     */
    static class CourseBackgroundDrawable extends Drawable {

        private final RectF mRect = new RectF();
        private final float mCornerRadius;
        private final Paint mPaint;//rounded background
        private final int mMargin;

        CourseBackgroundDrawable(int color, float radius, int margin) {
            mCornerRadius = radius;
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(color);
            mMargin = margin;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The rectangle is recomputed whenever the bounds change, because draw only paints the
            // stored rectangle.
            mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height() - mMargin);

        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }

    /**
     * Corner radius is 4 dp and the margin is 0, so the shape fills the whole view.
     */
    private static CourseBackgroundDrawable createCourseBackgroundDrawable(int color) {
        float radius = G.dp2px(4);
        return new CourseBackgroundDrawable(color, radius, 0);
    }
}
