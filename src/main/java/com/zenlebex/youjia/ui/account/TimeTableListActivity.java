package com.zenlebex.youjia.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenlebex.timetable.model.TimeTable;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.youjia.R;

/**
 * An activity representing a list of TimeInfos. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link TimeTableDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link TimeTableListFragment} and the item details (if present) is a
 * {@link TimeTableDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link TimeTableListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class TimeTableListActivity extends AppActivity implements View.OnClickListener, TimeTableListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;

	@Override
	protected int layoutResId() {
		return R.layout.activity_timetable_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while setting up the title or toolbar is swallowed, so the screen still
		// opens without them.
		try {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(R.string.title_timetableinfo_list);
			// 增加ToolBar
			final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		} catch (final Exception ex) {
		}

		// Only the tablet layout contains the detail container, so its presence selects two-pane
		// mode.
		if (findViewById(R.id.timetable_detail_container) != null) {
			// If the detail container view is present, the activity
			// should be in two-pane mode.
			mTwoPane = true;
		}
	}

	/**
	 * Callback method from {@link TimeTableListFragment.Callbacks} indicating
	 * that the given item was selected.
	 */
	@Override
	public void onItemSelected(TimeTable item) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			// Same "item_id" key that TimeTableDetailActivity forwards, so both paths hand the
			// fragment the same argument.
			arguments.putSerializable("item_id", item);
			TimeTableDetailFragment fragment = new TimeTableDetailFragment();
			fragment.setArguments(arguments);
			// Replace rather than add, so each selection shows one detail fragment in place of the
			// previous one.
			getSupportFragmentManager().beginTransaction().replace(R.id.timetable_detail_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item.
			Intent detailIntent = new Intent(this, TimeTableDetailActivity.class);
			detailIntent.putExtra("item_id", item);
			startActivity(detailIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
