/*
 * Lists every stored Subject row whose name equals that of the subject passed to newInstance,
 * sorted by start week, weekday and first section. The subject travels in the fragment arguments,
 * and onCreate copies it into a static field. onCreateLoader then queries the content provider
 * with that name. The other overrides supply the URI, loader id, adapter and cursor conversion
 * that GeneralListFragmentLoader takes from its subclasses.
 */
package com.zenlebex.timetable.ui.subject;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.GeneralListFragmentLoader;
import com.zenlebex.youjia.R;

import java.util.ArrayList;
import java.util.Collection;

public class LessonListFragment extends GeneralListFragmentLoader<Subject> {

    /**
     * Because the field is static, every instance shares it, and the latest onCreate that finds
     * the argument decides the name that all instances query.
     */
    private static Subject _subject;

    public static LessonListFragment newInstance(Subject subject) {
        LessonListFragment fragment = new LessonListFragment();
        Bundle args = new Bundle();

        args.putParcelable("com.zenlebex.youjia.subject", subject);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Uri contentUri() {
        return Subject.CONTENT_URI;
    }

    @Override
    protected int loaderId() {
        return 2;
    }

    @Override
    protected ArrayAdapter<Subject> createAdapter(ArrayList<Subject> objects) {
        return new LessonListAdapter(mContext, objects);
    }

    @Override
    protected Collection<Subject> cursorToList(Cursor cursor) {
        return Subjects.cursorToSubjects(cursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument, the field keeps whatever an earlier instance stored, and it stays
        // null if no instance stored one.
        if (getArguments() != null && getArguments().containsKey("com.zenlebex.youjia.subject")) {
            _subject = getArguments().getParcelable("com.zenlebex.youjia.subject");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // _subject must be set before this runs, or reading its name throws. The name is bound to
        // the ? placeholder instead of being written into the selection text.
        return new CursorLoader(getActivity(), Subject.CONTENT_URI,
                Subject.SUBJECT_QUERY_COLUMNS, " name = ? ",
                new String[]{ _subject.name }, " weekFrom,weekday,sectionFrom ASC ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListView();
        listView.setDivider(getResources().getDrawable(R.drawable.subject_details_plan_divider));
        // The height is set after setDivider, because ListView resets the divider height to the
        // drawable's own height whenever a divider is set.
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.one_dip));
    }
}
