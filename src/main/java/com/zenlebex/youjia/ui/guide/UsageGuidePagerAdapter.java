/*
 * The page count is the length of UsageGuideFragment.GUIDE_LAYOUTS, and each position builds
 * UsageGuideFragment.newInstance(position), so a layout added to that array adds a page.
 */
package com.zenlebex.youjia.ui.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One UsageGuideFragment per guide page.
 */
public class UsageGuidePagerAdapter extends FragmentPagerAdapter {

	public UsageGuidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return UsageGuideFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return UsageGuideFragment.GUIDE_LAYOUTS.length;
	}
}
