/*
 * Shows the imported-subjects guide fragment inside the guide_activity layout.
 */
package com.zenlebex.youjia.ui.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenlebex.youjia.R;

public class GuideActivity extends FragmentActivity {
	private Fragment mImportedSubjectsFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		mImportedSubjectsFragment = GuideImportedSubjectFragment.newInstance();
		// Replace, not add, so an onCreate rerun after recreation swaps out the restored fragment
		// instead of stacking another.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, mImportedSubjectsFragment)
				.commit();
	}

}
