/*
 * Supplies the day-by-day pages of a term timetable to a ViewPager: one page per day of the term,
 * then a closing holiday page, plus an opening holiday page while the term has not started. The
 * constructor copies the term length, current week, first weekday and before-start flag from the
 * login once, so later changes to the login are not seen here. getItem and getPageTitle use the
 * same mapping: skip the leading page if it exists, then week = index / 7 + 1 and the weekday
 * comes from index % 7 shifted by the first weekday. setResources must be called before any title
 * is requested, because getPageTitle reads its format strings through it.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.DayOfWeek;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.youjia.R;

public class SubjectDayPagerAdapter extends FragmentStatePagerAdapter {
	private final int mCurWeekOfTerm;
	private final int mFirstWeekday;
	private final int mInitialTotalDays;
	/**
	 * -1 means the page count is not yet computed; getCount fills it in on its first call.
	 */
	private       int mTotalDays      = -1;
	private Resources res;
	private boolean mIsBeforeStartDate;

	public SubjectDayPagerAdapter(FragmentManager fm, LoginBase login) {
		super(fm);
		mInitialTotalDays = login.getMaxDaysOfCurTerm();
		mCurWeekOfTerm = login.weekOfTerm();
		mFirstWeekday = login.getFirstWeekday();
		mIsBeforeStartDate = login.isBeforeStartDate();
	}

	/**
	 * Turns a zero-based day index into a weekday value from its place in the week and the first
	 * weekday; for example, index 9 is place 2 of week 2.
	 */
	private int daysToWeekday(int i) {
		final int day = i % 7;
		return Dates.weekdayIndexToWeekday(day, mFirstWeekday);
	}

	private boolean isCurrentWeek(int week) {
		return mCurWeekOfTerm == week;
	}

	private boolean isNextWeek(int week) {
		return mCurWeekOfTerm + 1 == week;
	}

	private boolean isPrevWeek(int week) {
		return week + 1 == mCurWeekOfTerm;
	}

	protected Fragment fragmentWithArgs(Bundle bundle) {
		return SubjectDayFragment.newInstance(bundle);
	}

	@Override
	public int getCount() {
		// The count is computed once, on the first call; for example, a 140-day term gives 142
		// pages before the start date and 141 after it.
		if (mTotalDays < 1) {
			// +1: a page for after end day
			// +1: a page for before start day
			if (mIsBeforeStartDate) {
				mTotalDays = mInitialTotalDays + 2;
			} else {
				mTotalDays = mInitialTotalDays + 1;
			}
		}
		return mTotalDays;
	}

	@Override
	public Fragment getItem(int i) {
		// Tested before the first-page case, so the closing page is always the final index,
		// getCount() - 1.
		if (isLastPage(i)) {
			return new AfterEndDayFragment();
		}
		if (mIsBeforeStartDate) {
			if (isFirstPage(i)) {
				return new BeforeStartDayFragment();
			}
			// Shifts past the opening page so that the first term day is index 0; for example,
			// position 8 becomes day 7, which is week 2, place 0.
			i--;
		}
		final int week = i / 7 + 1;
		final int weekday = daysToWeekday(i);

		Bundle bundle = new Bundle();
		bundle.putInt("week", week);
		bundle.putInt("weekday", weekday);
		bundle.putInt("week_of_term", mCurWeekOfTerm);
		bundle.putInt("first_weekday", mFirstWeekday);

		return fragmentWithArgs(bundle);
	}

	/**
	 * Return the title of the item at position.
	 */
	@Override
	public CharSequence getPageTitle(int i) {
		String title;

		if (isLastPage(i)) {
			title = "放假";
		} else {
			if (mIsBeforeStartDate) {
				if (isFirstPage(i)) {
					return "放假中";
				}
				i--;
			}
			final int week = i / 7 + 1;
			final int weekday = daysToWeekday(i);
			final String dow = DayOfWeek.of(weekday).getChineseName();
			final String weekStr = String.format(res.getString(R.string.subject_tab_week_format), week);

			// The label depends on how far the week is from the current week: previous, current
			// (with its own format for today), next, or a generic format. The generic format takes
			// the week number and the weekday name, in that order.
			if (isPrevWeek(week)) {
				title =
						String.format(res.getString(R.string.subject_tab_last_week_format), dow, weekStr);
			} else if (isCurrentWeek(week)) {
				if (Dates.isToday(weekday)) {
					title =
							String.format(res.getString(R.string.subject_tab_today_format),
									dow,
									weekStr);
				} else {
					title =
							String.format(res.getString(R.string.subject_tab_current_week_format),
									dow,
									weekStr);
				}
			} else if (isNextWeek(week)) {
				title =
						String.format(res.getString(R.string.subject_tab_next_week_format), dow, weekStr);
			} else {
				title =
						String.format(res.getString(R.string.subject_tab_other_week_format), week, dow);
			}
		}

		return title;
	}

	public boolean isFirstPage(int position) {
		return position == 0;
	}

	public boolean isLastPage(int position) {
		// Goes through getCount, so it also triggers the lazy count.
		return position == getCount() - 1;
	}

	public void setResources(Resources res) {
		this.res = res;
	}
}
