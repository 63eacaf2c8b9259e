/*
 * Lists every lesson of one subject. The subject arrives as a parcelable argument or, failing
 * that, is looked up by id. Its name then drives a CursorLoader over the subject content URI, and
 * each loaded cursor is swapped into a SubjectCursorAdapter behind a ListView. The loader is
 * started in onCreateView, after the adapter exists, so results always have somewhere to go. The
 * loader and the adapter's cursor are released on detach.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.youjia.R;

public class SubjectDetailListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This instance's subject, from its own arguments.
     */
    private Subject _subject;

    private ListView _listView;

    private SubjectCursorAdapter _adapter;

    private Context mContext;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param subject Subject details.
     *
     * @return A new instance of fragment SubjectDetailListFragment.
     */
    public static SubjectDetailListFragment newInstance(final Subject subject) {
        SubjectDetailListFragment fragment = new SubjectDetailListFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.zenlebex.youjia.subject", subject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle data = getArguments();
        if (data != null) {
            if (data.containsKey("com.zenlebex.youjia.subject")) {
                _subject = data.getParcelable("com.zenlebex.youjia.subject");
            }
            // Reached when the argument was absent or null; getInt returns 0 if subject_id is
            // missing as well.
            if (_subject == null) {
                int id = data.getInt("subject_id");
                _subject = Subjects.getSubject(mContext, id);
            }
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Loader<Cursor> loader = null;
        switch (0) {
            case 0:
                loader = new CursorLoader(getActivity(),
                                          Subject.CONTENT_URI,
                                          Subject.SUBJECT_QUERY_COLUMNS,
                                          " name = ? ",
                                          new String[]{_subject.name, },
                                          " weekFrom,weekday,sectionFrom ASC ");
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.subject_details_plan_list,
                                     container,
                                     false);
        _listView = (ListView) view.findViewById(R.id.list);
        _adapter = new SubjectCursorAdapter(getActivity());
        _listView.setAdapter(_adapter);
        // initLoader reuses an existing loader with id 0 if there is one and delivers its current
        // cursor instead of querying again.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _listView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any failure during teardown is caught and ignored, so detaching never throws.
        try {
            getLoaderManager().destroyLoader(0);
            if (_adapter != null) {
                // changeCursor(null) closes the adapter's current cursor and drops the reference
                // to it.
                _adapter.changeCursor(null);
                _adapter = null;
            }
        } catch (Throwable e) {

        }

    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        Log.v("SubjectDetailListFragment", "###onLoadFinished");
        _adapter.changeCursor(data);

    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // The loader is about to close its cursor, so the adapter must stop using it.
        _adapter.changeCursor(null);
    }
}
