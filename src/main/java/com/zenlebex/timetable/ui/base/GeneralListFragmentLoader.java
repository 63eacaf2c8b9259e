/*
 * List fragment base that copies each loaded cursor into one ArrayList, created together with its
 * adapter in onCreate, and shows that list through the adapter.
 */
package com.zenlebex.timetable.ui.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class GeneralListFragmentLoader<T> extends BaseListFragmentLoader {

    protected ArrayAdapter<T> mAdapter;
    protected ArrayList<T> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<T>();
        mAdapter = createAdapter(mList);
    }

    /**
     * 用 cursor 中的数据刷新列表
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cl, Cursor data) {
        if (data == null) {
            setListAdapter(null);
        } else {
            // The list is cleared and refilled in place because the adapter was built around this
            // same ArrayList instance.
            mList.clear();
            mList.addAll(cursorToList(data));
            // The first result, or one that comes after a null cursor removed the adapter, puts
            // the adapter back on the list; otherwise a notify redraws it.
            if (getListAdapter() != mAdapter) {
                setListAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 将 cursor 转换为列表数据
     */
    abstract protected Collection<T> cursorToList(Cursor data);

    /**
     * 用列表数据创建 Adapter
     */
    abstract protected ArrayAdapter<T> createAdapter(ArrayList<T> list);

}
