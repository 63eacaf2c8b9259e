package com.zenlebex.timetable.ui.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;

public abstract class CursorListFragmentLoader extends BaseListFragmentLoader {

    protected ResourceCursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 首次加载时用 cursor 创建 Adapter，之后只替换 cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cl, Cursor data) {
        // A null cursor clears the list but keeps mAdapter, so a later cursor is swapped into the
        // same adapter, which goes back on the list.
        if (data == null) {
            setListAdapter(null);
        } else if (mAdapter == null) {
            mAdapter = createAdapter(data);
            setListAdapter(mAdapter);
        } else {
            // changeCursor closes the previous cursor, so only the newest loaded cursor stays
            // open.
            mAdapter.changeCursor(data);
            if (getListAdapter() == null) {
                setListAdapter(mAdapter);
            }
        }
    }

    /**
     * 用首次加载的 cursor 创建列表的 Adapter
     */
    abstract protected ResourceCursorAdapter createAdapter(Cursor data);

}
