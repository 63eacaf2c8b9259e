/*
 * Hosts the day timetable: a ViewPager filled by the app's configured SubjectDayPagerAdapter,
 * headed by sliding tabs and opened at today's page. Pager positions convert to term weeks with
 * the adapter's rule of seven pages per week, counted from the login's first weekday. The options
 * menu adds a subject for the shown day, re-imports subjects after a confirmation, jumps to today,
 * opens the week table, and backs up or restores subjects as a JSON file in external document
 * storage. mLogin and mContext are inherited, and mWeekOfTerm is read once in onCreate.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zenlebex.support.v8.widget.SlidingTabLayout;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.Course;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.BaseFragment;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.FileUtils;
import com.zenlebex.timetable.util.IOUtils;
import com.zenlebex.timetable.util.Json;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.util.VersionUtils;

import java.io.File;
import java.util.List;

import zenlebex.G;
import zenlebex.ui.Toasts;

public class SubjectV2Fragment extends BaseFragment {

	/**
	 * Marks a host of this fragment; it asks nothing of it.
	 */
	public interface OnFragmentInteractionListener {
	}

	ViewPager mPager;
	protected int mWeekOfTerm;

	/**
	 * Writes every course from the login as one JSON string. The progress dialog is shown and
	 * dismissed around a synchronous write on the calling thread.
	 */
	private void backupSubjects() {
		if (!FileUtils.isExternalStorageAvailable()) {
			Toasts.showFailure(R.string.external_storage_not_available);
			return;
		}

		DialogMaster.showProgressDialog(getActivity(),
				getString(R.string.backup_ing, "Document/youjia/courses.json"));
		String content = Json.jsonify(mLogin.getCourses()).toJSONString();
		File file = getSubjectsBackupFile();

		// The toast shown depends only on writeFile's boolean result.
		boolean success = IOUtils.writeFile(file, content);
		DialogMaster.dismissDialog();
		if (success) Toasts.showSuccess(R.string.backup_success);
		else Toasts.showFailure(R.string.backup_failed);
	}

	/**
	 * Creates test data for the week and weekday the pager currently shows, and stores it.
	 */
	private void fillTestSubject() {
		Subject s = Subject.createTestData(weekInPager(), weekdayInPager());
		Subjects.addSubject(mContext, s);
	}

	private static File getSubjectsBackupFile() {
		return FileUtils.getExternalDocumentFile("courses.json");
	}

	/**
	 * Asks for confirmation first. On OK, VIP users download subjects through Login, which
	 * requires mLogin to be a Login instance; other users refresh the subject target.
	 */
	private void refreshSubjects() {
		DialogMaster.builder(getActivity())
				.setTitle(R.string.title_warn)
				.setMessage(R.string.msg_sure_to_reimport_subject)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (VersionUtils.isVIP()) {
							((Login) mLogin).tryDownloadSubjects(getActivity());
						} else {
							mLogin.refresh(getActivity(), Targets.SUBJECT);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void restoreSubjects() {
		if (!FileUtils.isExternalStorageAvailable()) {
			Toasts.showFailure(R.string.external_storage_not_available);
			return;
		}

		File file = getSubjectsBackupFile();
		if (!file.exists()) {
			Toasts.showFailure(R.string.backup_file_not_exists);
			return;
		}

		DialogMaster.showProgressDialog(getActivity(),
				getString(R.string.restore_ing, "Documents/youjia/courses.json"));
		String content = IOUtils.readFully(file);
		boolean success;
		// A null result from readFully counts as a read failure.
		if (null == content) {
			success = false;
			Toasts.showFailure("读取失败");
		} else {
			// Parses a JSON array into courses, derives subjects from them and bulk-inserts those
			// subjects. Any exception, or zero rows inserted, counts as failure.
			try {
				JSONArray array = JSON.parseArray(content);
				List<Course> courses = Course.createCourses(array);
				List<Subject> subjects = Course.getSubjectsFromCourses
						(courses);
				int importNum = Subjects.bulkAddSubject(mContext, subjects);
				success = importNum > 0;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			if (success) Toasts.showSuccess(R.string.backup_success);
			else Toasts.showFailure(R.string.backup_failed);
		}
		// Reached on both the read-failure path and the parse path, so the progress dialog always
		// closes once the file has been read.
		DialogMaster.dismissDialog();
	}

	/**
	 * Before the term starts, the pager goes to page 0, the opening holiday page. Otherwise the
	 * page is (week - 1) * 7 plus today's place counted from the first weekday; for example, week
	 * 3 at place 2 gives page 16.
	 */
	private void showSubjectInToday() {
		if (mLogin.isBeforeStartDate()) {
			mPager.setCurrentItem(0, true);
		} else {
			int item = (mWeekOfTerm - 1) * 7 + Dates.weekdayToWeekdayIndex
					(Dates.todayOfWeek(), mLogin.getFirstWeekday());
			mPager.setCurrentItem(item, true);
		}
	}

	/**
	 * Turns a page index into a 1-based week; for example, page 16 gives week 3.
	 */
	private int weekInPager() {
		return mPager.getCurrentItem() / 7 +
				1;
	}

	/**
	 * Uses the same weekday mapping as the adapter's daysToWeekday.
	 */
	private int weekdayInPager() {
		return Dates.weekdayIndexToWeekday(mPager.getCurrentItem() % 7,
				mLogin.getFirstWeekday());
	}

	/**
	 * Only the refresh button is handled; clicks on any other view are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_click_refresh) {
			refreshSubjects();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once, so "today" and the week table use a fixed week for as long as the fragment
		// lives.
		mWeekOfTerm = mLogin.weekOfTerm();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity_subject_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		View rootView = inflater.inflate(R.layout.subject_v2_page_fragment, container,
				false);

		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		// The adapter receives resources before it is attached, because page titles read strings
		// through it.
		SubjectDayPagerAdapter adapter = TimeTableApp.appConfig()
				.getSubjectDayPagerAdapter(getChildFragmentManager(), mLogin);
		adapter.setResources(getResources());
		mPager.setAdapter(adapter);

		SlidingTabLayout tabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Each tab is half the screen width, and the title offset centers the selected tab; for
		// example, width 1080 gives a tab of 540 and an offset of 270.
		final int tabWidth = (int) ((1.5 * width) / 3);
		tabs.setTabWidth(tabWidth);
		tabs.setTabHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		tabs.setTitleOffset((int) ((width - tabWidth) / 2f));
		tabs.setCustomTabView(R.layout.subject_tab_view, R.id.subject_tab_title);
		tabs.setViewPager(mPager);
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.amber_500));
		tabs.setSelectedIndicatorThickness(G.dp2px(2));
		tabs.setEnableDivider(false);
		tabs.setEnableBottomBorder(false);
		tabs.setTabTitleColor(getResources().getColor(R.color.gray_sky_light));
		tabs.setTabTitleSelectedColor(getResources().getColor(R.color.white));
		// Runs after the tabs are attached, so the tab strip follows the jump to today.
		showSubjectInToday();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The editor opens prefilled with the shown week as "week_from" and the shown weekday.
		if (id == R.id.btn_click_add || id == R.id.menu_add_subject) {
			Intent i = new Intent(getActivity(), SubjectEditorActivity
					.class);
			i.putExtra("week_from", weekInPager());
			i.putExtra("weekday", weekdayInPager());
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim
					.activity_close_exit);
		} else if (id == R.id.btn_click_refresh || id == R.id.menu_refresh) {
			refreshSubjects();
		} else if (id == R.id.menu_today) {
			showSubjectInToday();
		} else if (id == R.id.menu_weektable) {
			Intent intent = new Intent(getActivity(), WeekTermTableActivity.class);
			intent.putExtra("week_of_term", mWeekOfTerm);
			startActivity(intent);
		} else if (id == R.id.add_test_data) {
			fillTestSubject();
		} else if (id == R.id.action_backup_subjects) {
			backupSubjects();
		} else if (id == R.id.action_restore_subjects) {
			restoreSubjects();
		} else if (id == R.id.clear_edu_system_user_info) {
			// Blanks the stored user id and password, then persists the change.
			mLogin.setUserid("");
			mLogin.setPassword("");
			mLogin.save();
		} else {
			// Unhandled items go to the superclass; every item handled here returns true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
