package com.zenlebex.timetable.ui.exam;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.ui.base.GeneralListFragmentLoader;
import com.zenlebex.youjia.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stored exams in ExamDetailActivity's order: a tap opens the details at that row, a long press the
 * editor; the menu adds an exam or imports them from the school's system.
 */
public class ExamListFragment extends GeneralListFragmentLoader<Exam> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText("还没有考试");
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(mContext, TimeTableApp.appConfig().examEditorActivity());
                intent.putExtra("com.zenlebex.youjia.exam", mList.get(position));
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(mContext, ExamDetailActivity.class).putExtra("position", position));
    }

    @Override
    protected Uri contentUri() {
        return Exam.CONTENT_URI;
    }

    @Override
    protected int loaderId() {
        return 20;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), Exam.CONTENT_URI, Exam.EXAM_QUERY_COLUMNS, null, null, null);
    }

    @Override
    protected Collection<Exam> cursorToList(Cursor data) {
        // The loader owns the cursor and may hand it over again, so it is rewound and left open.
        List<Exam> exams = new ArrayList<Exam>();
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            exams.add(new Exam(data));
        }
        Collections.sort(exams);
        return exams;
    }

    @Override
    protected ArrayAdapter<Exam> createAdapter(ArrayList<Exam> list) {
        return new ExamListAdapter(mContext, list);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.btn_add, Menu.NONE, R.string.add_now).setIcon(R.drawable.up_ic_exam_add);
        menu.add(Menu.NONE, R.id.menu_refresh, Menu.NONE, R.string.title_refresh_exam);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.btn_add) {
            startActivity(new Intent(mContext, ExamAddListActivity.class));
        } else if (itemId == R.id.menu_refresh) {
            if (!mLogin.hasSchool()) {
                mLogin.selectSchool(getActivity());
            } else {
                mLogin.refresh(getActivity(), Targets.EXAM);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
