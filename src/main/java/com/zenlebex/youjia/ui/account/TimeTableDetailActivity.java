package com.zenlebex.youjia.ui.account;

import android.os.Bundle;
import android.view.MenuItem;

import com.zenlebex.timetable.ui.base.BaseActivity;
import com.zenlebex.youjia.R;

/**
 * An activity representing a single TimeInfo detail screen. This activity
 * is only used on handset devices. On tablet-size devices,
 * item details are presented side-by-side with a list of items in a
 * {@link TimeTableListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link TimeTableDetailFragment}.
 */
public class TimeTableDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timetable_detail);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// The key "item_id" must match what TimeTableDetailFragment reads; the value is passed
			// through unchanged and may be null if the launching intent has no such extra.
			arguments.putSerializable("item_id", getIntent().getSerializableExtra("item_id"));
			TimeTableDetailFragment fragment = new TimeTableDetailFragment();
			fragment.setArguments(arguments);
			// Only added on a fresh start; on recreation the fragment manager restores the
			// fragment, and adding it again would stack two copies.
			getSupportFragmentManager().beginTransaction().add(R.id.timetableinfo_detail_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		final int id = item.getItemId();
		// The up button just finishes this activity and returns to the list instead of starting a
		// new one.
		if (id == android.R.id.home) {
			finish();
			return true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
