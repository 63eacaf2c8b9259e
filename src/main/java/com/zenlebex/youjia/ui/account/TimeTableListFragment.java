/*
 * Shows the signed-in user's selected timetable at the top, with the other timetables in a list
 * below it, and lets the user switch, view, add or delete them. The Login object holds the stored
 * state: onCreate reads the selection, onViewCreated fills the list from Login and may fetch the
 * school's other timetables, and each change made here is written back to Login. mRcTimeTableList
 * is one list instance shared by the adapter and every method that changes it. The host activity
 * must implement Callbacks, and onAttach must run before onCreate, because onCreate reads mLogin
 * and mContext.
 */
package com.zenlebex.youjia.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.http.Silent304StringRequest;
import com.zenlebex.timetable.model.TimeTable;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.util.YoujiaLog;

import java.util.ArrayList;
import java.util.List;

import zenlebex.ui.Toasts;

public class TimeTableListFragment extends ListFragment {
    /**
     * A no-op implementation, assigned before attach and after detach, so mCallbacks is never null
     * and calls made while detached do nothing.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(TimeTable timeTable) {
        }
    };

    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * When true, fillTimeTableList reports the selected timetable to the host as soon as the list
     * is filled.
     */
    private boolean mTwoPane;

    private View mSelectedTimeTableViewWrapper;
    private TextView mSelectedTimeTableView;
    private TextView mLabelRcTimeTables;

    private TimeTable mSelectedTimeTable;

    private TimeTableArrayAdapter mAdapter;

    Login mLogin;
    List<TimeTable> mRcTimeTableList;
    Context mContext;

    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Request code 101 must match the check in onActivityResult, or the edited timetable is
     * dropped.
     */
    final void addTimeTable() {
        Intent intent = new Intent(mContext, TimeTableEditorActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * The old selection goes back into the list before it is replaced, so it stays reachable. The
     * new timetable then becomes the selection and is stored in Login both as selected and as
     * added.
     */
    private void addTimeTable(TimeTable timeTable) {
        if (mSelectedTimeTable != null && mSelectedTimeTable.isNotNull()) {
            mRcTimeTableList.add(mSelectedTimeTable);
            updateListView();
        }

        mSelectedTimeTable = timeTable;
        updateSelectedTimeTableView(mSelectedTimeTable);
        mLogin.selectTimeTable(mSelectedTimeTable);
        mLogin.addTimeTable(mSelectedTimeTable);
    }

    /**
     * Null or null-object timetables are ignored. Removal from the list relies on TimeTable
     * equality, and the list is redrawn before Login is updated.
     */
    final void deleteTimeTable(TimeTable timeTable) {
        if (timeTable == null || timeTable.isNull()) {
            return;
        }

        mRcTimeTableList.remove(timeTable);
        updateListView();
        mLogin.deleteTimeTable(timeTable);
    }

    /**
     * Copies the list, then removes the school timetable, every user-added one and the selection.
     * Fetching happens only if nothing is left. Example: a list of the school timetable plus two
     * user-added ones empties out and triggers a fetch, while one previously fetched entry would
     * be left over and skip it. This assumes mSelectedTimeTable is not null.
     */
    private void downloadTimeTableIfNeed() {
        List<TimeTable> needToDownload = new ArrayList<>(mRcTimeTableList);

        TimeTable schoolTimeTable = mLogin.getSchoolTimeTable();
        if (schoolTimeTable.isNotNull()) {
            needToDownload.remove(schoolTimeTable);
        }

        for (TimeTable timeTable : mRcTimeTableList) {
            if (timeTable.isUserAdded) {
                needToDownload.remove(timeTable);
            }
        }

        if (mSelectedTimeTable.isNotNull()) {
            needToDownload.remove(mSelectedTimeTable);
        }

        if (needToDownload.isEmpty()) {
            downloadTimeTables();
        }
    }

    /**
     * The progress dialog is dismissed on both the success and the error path.
     */
    private void downloadTimeTables() {
        DialogMaster.showProgressDialog(getActivity(), "正在获得学校其他作息时间列表");
        Silent304StringRequest request = new Silent304StringRequest(
                ApiClient.getTimeTablesUrl(mLogin.getSchoolKey()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogMaster.dismissDialog();
                        // A reply carries an "ok" flag. On success it also carries a "timeTables"
                        // array, and otherwise a "message" that is only logged.
                        JSONObject resp = JSON.parseObject(response);
                        boolean ok = resp.getBoolean("ok");
                        if (ok) {
                            try {
                                List<TimeTable> timeTables = TimeTable
                                        .createTimeTables(resp.getJSONArray("timeTables"));
                                if (timeTables == null || timeTables.isEmpty()) {
                                    return;
                                }
                                // All parsed timetables go to Login, but only non-null, non-empty
                                // ones not already in the list are shown. This avoids duplicate
                                // rows when the same timetable is fetched twice.
                                mLogin.addTimeTables(timeTables);
                                for (TimeTable timeTable : timeTables) {
                                    if (timeTable != null && !timeTable.isNull()
                                            && !mRcTimeTableList.contains(timeTable)) {
                                        mRcTimeTableList.add(timeTable);
                                    }
                                }
                                updateListView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String msg = resp.getString("message");
                            YoujiaLog.i(msg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        DialogMaster.dismissDialog();
                        Toasts.showFailure(mContext, "获取学校其他作息时间表错误");
                    }
                }
        );
        // Goes on the app-wide Volley queue. Volley delivers both listeners on the main thread, so
        // they can touch views directly.
        TimeTableApp.queue().add(request);

    }

    /**
     * Must run after onCreateView, because it uses the views found there, and after onCreate,
     * which sets mSelectedTimeTable.
     */
    private void fillTimeTableList() {
        if (mSelectedTimeTable == null || mSelectedTimeTable.isNull()) {
            mSelectedTimeTableViewWrapper.setVisibility(View.GONE);
        } else {
            updateSelectedTimeTableView(mSelectedTimeTable);
            if (mTwoPane) {
                mCallbacks.onItemSelected(mSelectedTimeTable);
            }
        }

        List<TimeTable> timeTables = mLogin.getTimeTables();
        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // exact instance. A new list would not be shown.
        if (!mRcTimeTableList.isEmpty()) {
            mRcTimeTableList.clear();
        }
        mRcTimeTableList.addAll(timeTables);
        // The selection is shown above the list, so it is taken out of the list to avoid showing
        // it twice.
        if (mSelectedTimeTable.isNotNull()) {
            mRcTimeTableList.remove(mSelectedTimeTable);
        }

        updateListView();
        downloadTimeTableIfNeed();
    }

    /**
     * The menu has a single entry, so any click on it deletes the timetable captured here.
     */
    final void showDeleteMenu(View view, final TimeTable timeTable) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenu().add(R.string.delete);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                deleteTimeTable(timeTable);
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * An empty list is made INVISIBLE rather than GONE, so it keeps its place in the layout. The
     * adapter is attached the first time the list has entries.
     */
    private void updateListView() {
        if (mRcTimeTableList.isEmpty()) {
            mLabelRcTimeTables.setVisibility(View.GONE);
            getListView().setVisibility(View.INVISIBLE);
        } else {
            if (getListAdapter() != mAdapter) {
                setListAdapter(mAdapter);
            }
            mLabelRcTimeTables.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.VISIBLE);
            // TODO notifyDataSetChanged() will refresh checked state.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The click listener is replaced on each call and captures this timetable, so tapping the
     * header always opens the current selection.
     */
    private void updateSelectedTimeTableView(final TimeTable timeTable) {
        mSelectedTimeTableViewWrapper.setVisibility(View.VISIBLE);
        mSelectedTimeTableView.setText(timeTable.label());

        mSelectedTimeTableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewTimeTable(timeTable);
            }
        });
    }

    /**
     * Only a successful result from the editor carrying data is handled. The timetable arrives as
     * a Serializable extra, and null-object results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 101 && resultCode ==
                Activity.RESULT_OK && intent != null) {
            TimeTable timeTable = (TimeTable) intent.getSerializableExtra
                    ("com.zenlebex.youjia.time_table");
            if (timeTable != null && timeTable.isNotNull()) {
                addTimeTable(timeTable);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Throws if the host lacks Callbacks. The application context is kept rather than the
     * activity, so Login and the adapter do not hold the activity after detach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mLogin = Login.getLogin(activity.getApplicationContext());
        mContext = activity.getApplicationContext();
        mCallbacks = (Callbacks) activity;
    }

    /**
     * The adapter wraps mRcTimeTableList directly, so changes to the list appear after
     * notifyDataSetChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRcTimeTableList = new ArrayList<>();
        mAdapter = new TimeTableArrayAdapter(mContext, mRcTimeTableList);

        mSelectedTimeTable = mLogin.getTimeTable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read from resources on each view creation, so it follows the current configuration.
        mTwoPane = getResources().getBoolean(R.bool.is_two_pane);

        View rootView = inflater.inflate(R.layout.timetable_list, container,
                false);
        mSelectedTimeTableViewWrapper = rootView.findViewById(R.id.selected_timetable_wrapper);
        mSelectedTimeTableView = (TextView) rootView.findViewById(R.id.selected_timetable);
        mLabelRcTimeTables = (TextView) rootView.findViewById(R.id.label_rc_timetable);
        rootView.findViewById(R.id.timetable_btn_add).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addTimeTable();
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a real position is saved. When no key is stored, a restore sees the default.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", mActivatedPosition);
        }
    }

    /**
     * Views exist at this point, so filling the list is safe here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fillTimeTableList();
    }

    /**
     * Swaps the chosen timetable with the current selection. Example: with list [A, B] and
     * selection S, choosing A gives list [B, S] and selection A. Null-object timetables are
     * ignored.
     */
    void selectTimeTable(TimeTable timeTable) {
        if (timeTable.isNotNull()) {
            mRcTimeTableList.remove(timeTable);
            if (mSelectedTimeTable != null && mSelectedTimeTable.isNotNull()) {
                mRcTimeTableList.add(mSelectedTimeTable);
            }
            updateSelectedTimeTableView(timeTable);
            updateListView();
            mSelectedTimeTable = timeTable;
            mLogin.selectTimeTable(timeTable);
        }
    }

    /**
     * After detach, this reaches the no-op callbacks.
     */
    void viewTimeTable(TimeTable timeTable) {
        mCallbacks.onItemSelected(timeTable);
    }

    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(TimeTable timeTable);
    }

    /**
     * Cached in each row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        CheckBox checkbox;
    }

    public class TimeTableArrayAdapter extends ArrayAdapter<TimeTable> {

        public final LayoutInflater mInflater;

        public TimeTableArrayAdapter(Context context, List<TimeTable> data) {
            super(context, R.layout.timetable_list_item, data);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Rows are recycled for different items, so every listener is reassigned on each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.timetable_list_item, parent, false);

                holder.name = ((TextView) convertView.findViewById(R.id.timetable_name));
                holder.checkbox = ((CheckBox) convertView.findViewById(R.id.checkBox));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TimeTable data = getItem(position);
            holder.name.setText(data.label());

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewTimeTable(data);
                }
            });

            // Only user-added timetables can be deleted. Other rows clear the listener, so a
            // recycled row does not keep a stale delete menu.
            if (data.isUserAdded) {
                holder.name.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteMenu(v, data);
                        return true;
                    }
                });
            } else {
                holder.name.setOnLongClickListener(null);
            }

            // Unchecking happens while the previous listener is still attached, but that listener
            // reacts only to checking, so this does not select anything. Checking a row selects
            // it, and the resulting redraw shows every row unchecked again.
            holder.checkbox.setChecked(false);
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectTimeTable(data);
                    }
                }
            });

            return convertView;
        }
    }
}
