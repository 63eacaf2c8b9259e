package com.zenlebex.timetable.ui.subject;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.support.v4.util.SparseArrayCompat;
import android.text.format.Time;
import android.view.View;
import android.widget.ListAdapter;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.BaseFragment;
import com.zenlebex.youjia.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSubjectDayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Week-Weekday/Date mapping cache
     */
    protected static LruCache<String, String> sWeekWeekdayDateMap = null;

    /**
     * Section times
     */
    protected static SparseArrayCompat<SectionTime> sSectionTimeMap;

    protected static int _sectionHeight; // ListView每个表格的默认高度

    protected int _week;
    protected int _weekday;
    protected int _firstWeekday;
    protected int _currentWeek;

    protected List<Subject> _todaySubjects = new ArrayList<Subject>(); // 当天的课程列表

    /**
     * 当当前周当天表格UI的转换状态，主要是：
     * 0. 有课
     * 1. 没有课，有空课程占位
     * 2. 完全没有课，且为新用户
     */
    protected abstract void transitionToState(int state);

    /**
     * Create a SubjectListAdapter with list of SubjectRow
     *
     * @param list subject list of the day, collapsed
     * @return A ListAdapter for the subject view
     */
    protected abstract ListAdapter createListAdapter(List<SubjectRow> list);

    /**
     * Collapse the subjects of the day into rows: overlapping subjects share one row, free sections become empty rows.
     *
     * @return A ListAdapter for the subject view
     */
    protected ListAdapter createListAdapter() {
        // Each row covers a section range. A row with subjects holds every subject starting inside
        // its range, and an empty row covers one or two free sections.
        final List<SubjectRow> rows = new ArrayList<SubjectRow>();
        final int maxSection = mLogin.maxSection();

        // 标记每一节是否没有课
        final SparseArrayCompat<Boolean> freeSections = new SparseArrayCompat<Boolean>();
        // Sections are numbered from 1 to maxSection inclusive.
        for ( int section = 1; section < maxSection + 1; section++ ) {
            freeSections.put(section, true);
        }
        for ( Subject subject : _todaySubjects ) {
            for ( int section = subject.sectionFrom; section < subject.sectionTo + 1; section++ ) {
                freeSections.put(section, false);
            }
        }

        int section = 1;
        while ( section <= maxSection ) {
            // Sections inside a subject's range but not at its start are never visited, because
            // section jumps past the whole range to sectionTo + 1.
            final List<Subject> startingSubjects = Subjects.filterSubjectsBySectionFrom(_todaySubjects, section);
            if ( startingSubjects.size() > 0 ) {
                final List<Subject> rowSubjects = new ArrayList<Subject>(3);
                int sectionTo = section;
                for ( Subject subject : startingSubjects ) {
                    // The row extends to the latest end among subjects starting here. For example,
                    // subjects 1-2 and 1-4 make a row covering sections 1-4.
                    sectionTo = subject.sectionTo > sectionTo ? subject.sectionTo : sectionTo;
                }
                // Subjects starting inside the row, at sections 2-4 in that example, join it
                // rather than getting their own rows. A subject running past sectionTo is still
                // cut at the row end.
                final List<Subject> innerSubjects =
                        Subjects.filterSubjectsBetweenSectionRange(_todaySubjects, section + 1, sectionTo);
                rowSubjects.addAll(startingSubjects);
                rowSubjects.addAll(innerSubjects);
                rows.add(new SubjectRow(section, sectionTo, rowSubjects));
                section = sectionTo + 1;
                continue;
            }
            // An empty row shows one section, and takes the next section too if that one is free,
            // so that adding from it offers two sections. For example, with sections 5-8 free, the
            // rows are 5-6, 6-7, 7-8 and 8. Free sections beyond maxSection count as busy.
            final int emptySectionTo = freeSections.get(section + 1, false) ? section + 1 : section;
            rows.add(new SubjectRow(section, emptySectionTo, null));
            // Only one section is consumed even when the row covers two, so every free section
            // gets its own row, one section high.
            section++;
        }
        return createListAdapter(rows);
    }

    /**
     * @return the formatted string of date
     */
    public String currentDay() {

        // The cache is static and shared by all day fragments, so the key holds every input of
        // the date: a change of the current week or the first weekday gives new entries.
        if ( sWeekWeekdayDateMap == null ) {
            sWeekWeekdayDateMap = new LruCache<String, String>(12);
        }

        final String key = _week + "-" + _weekday + "-" + _currentWeek + "-" + _firstWeekday;
        String day = sWeekWeekdayDateMap.get(key);
        if ( day == null ) {
            final Time date = Dates.dateByWeekWeekday(_currentWeek, _week, _weekday, _firstWeekday);
            // Time.month is zero-based, hence the + 1.
            day = String.format("%d月%02d日", date.month + 1, date.monthDay);

            sWeekWeekdayDateMap.put(key, day);
        }

        return day;
    }

    private void updateSubjectListView() {
        if ( _todaySubjects != null && !_todaySubjects.isEmpty() ) {
            transitionToState(0);
        } else {
            if (mLogin.isNoAccountFreshMan()) {
                transitionToState(2);
            } else {
                transitionToState(1);
            }
        }
    }

    /**
     * Add subject
     */
    protected void enterAddSubject() {
        // With no section given, this defaults to sections 3-4.
        enterAddSubject(3, 4);
    }

    protected void enterAddSubject(int sectionFrom, int sectionTo) {
        final Intent intent = new Intent(getActivity(), SubjectEditorActivity.class);
        intent.putExtra("week_from", _week);
        intent.putExtra("weekday", _weekday);
        // Zero or a negative value leaves the extra unset, so the editor falls back to its own
        // default.
        if ( sectionFrom > 0 ) {
            intent.putExtra("section_from", sectionFrom);
        }
        if ( sectionTo > 0 ) {
            intent.putExtra("section_to", sectionTo);
        }
        getActivity().startActivity(intent);
    }

    /**
     * Subject detail page
     *
     * @param subject Subject
     */
    final void viewSubjectDetails(Subject subject) {

        final Intent detailsIntent = new Intent(getActivity(), SubjectDetailv2Activity.class);
        detailsIntent.putExtra("com.zenlebex.youjia.subject", subject);
        getActivity().startActivity(detailsIntent);
    }

    // ////////////// Life Cycle ////////////////////
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 1000 must match the getLoader call in the observer.
        getLoaderManager().initLoader(1000, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _sectionHeight = getResources().getDimensionPixelSize(R.dimen.subject_section_height);
        // Observes the subject URI and its descendants; it is unregistered in onDetach, so
        // registration follows the attach/detach pairing.
        activity.getContentResolver().registerContentObserver(Subject.CONTENT_URI, true, mObserver);
    }

    // observer对于课程表的改变
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // A change notification can arrive after detachment, when there is no activity and no
            // loader to reload. Reloaded in place: a restart while the last load waits to be
            // delivered loses that load.
            if ( getActivity() != null && getLoaderManager().getLoader(1000) != null ) {
                getLoaderManager().getLoader(1000).onContentChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if ( args != null ) {
            _week = args.getInt("week");
            _weekday = args.getInt("weekday");
            // If first_weekday is missing, it defaults to 1. Other missing values read as 0.
            _firstWeekday = args.getInt("first_weekday", 1);
            _currentWeek = args.getInt("week_of_term");
        }

        sSectionTimeMap = mLogin.getSectionTimeMap(); // 把所有section time都存进SparseArrayCompat
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Excludes subjects marked for the opposite odd/even week parity of _week.
        final int oddEvenFlag = Subject.excludeWeekFlag(_week);
        return new CursorLoader(getActivity(), Subject.CONTENT_URI, Subject.SUBJECT_QUERY_COLUMNS,
                " ( ? BETWEEN weekFrom AND weekTo ) AND "
                        + " weekday = ? AND oddEvenFlag != ?", new String[]{
                "" + _week, "" + _weekday, "" + oddEvenFlag}, " weekFrom,weekday,sectionFrom ASC ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        _todaySubjects = Subjects.cursorToSubjects(c);
        updateSubjectListView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the list in place; onLoadFinished replaces the list instead, so an adapter
        // holding the old list is not updated.
        _todaySubjects.clear();
        updateSubjectListView();
    }

    /**
     * Listener of any click event on subjects. This click happens after the user clicked a subject or a sub-subject in
     * a subject, also a sub-subject is also a subject in this context. Implemented by clicking the subject and showing
     * detail.
     */
    public final View.OnClickListener mOnSubjectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Subject subject = (Subject) v.getTag();
            viewSubjectDetails(subject);
        }
    };

    protected static ColorStateList newColorStateList(int color) {
        // State sets are matched in order: pressed comes first, and the empty set is the fallback
        // for every other state.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, new int[]{}};

        // White when pressed; otherwise the given color is used.
        final int[] colors = new int[]{Color.WHITE, color};

        return new ColorStateList(states, colors);
    }

    public static class SubjectRow {
        public int sectionFrom;
        public int sectionTo;
        /**
         * Null marks an empty row for free sections.
         */
        public List<Subject> subjects;
        public int bestEmptySectionTo = 0; // best empty row position to.

        public SubjectRow() {
        }

        public SubjectRow(int sectionFrom, int sectionTo, List<Subject> subjects) {
            super();
            this.sectionFrom = sectionFrom;
            this.sectionTo = sectionTo;
            this.subjects = subjects;
        }

        @Override
        public String toString() {
            return "SubjectRow [sectionFrom=" + sectionFrom + ", sectionTo=" + sectionTo + ", subjects=" + subjects
                    + "]";
        }

    }

}
