package com.zenlebex.timetable.ui.base;

import android.support.v4.app.ListFragment;

import com.zenlebex.youjia.util.YoujiaLog;

/**
 * Support list fragment at the root of the loader lists.
 */
public class MyListFragment extends ListFragment {
    protected static final boolean DEBUG = YoujiaLog.DEBUG;
}
