/*
 * Shows the term's subjects as a pager with one page per day and a sliding tab strip. The options
 * menu can add a subject, re-import subjects, jump to today, open the week table, insert test
 * data, clear the stored edu-system account, or back up and restore courses as a JSON file in
 * external storage. A pager position is turned back into a day of the term by removing the
 * vacation page that exists before the term starts. The week is day / 7 + 1, and the weekday is
 * derived from the day and the login's first weekday. onCreate must assign mPager before
 * showSubjectInToday or any of the position helpers run.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.zenlebex.support.v8.widget.SlidingTabLayout;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.Course;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.FileUtils;
import com.zenlebex.timetable.util.IOUtils;
import com.zenlebex.timetable.util.Json;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.VersionUtils;

import java.io.File;
import java.util.List;

import zenlebex.G;
import zenlebex.ui.Toasts;

public class Subjectv2Activty extends AppActivity {
	/**
	 * Assigned in onCreate; every page-position helper reads its current item.
	 */
	ViewPager mPager;

	/**
	 * Read once in onCreate from the login, so it stays fixed while the activity lives; used for
	 * the today jump and passed to the week table.
	 */
	protected int mWeekOfTerm;

	public void onClick(View view) {
		// Only the refresh button is handled here; clicks from other views do nothing.
		if (view.getId() == R.id.btn_click_refresh) {
			refreshSubjects();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_subject_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.btn_click_add || itemId == R.id.menu_add_subject) {
			Intent intent = new Intent(this, SubjectEditorActivity.class);
			// The editor opens prefilled with the week and weekday of the visible page, so a new
			// subject defaults to the day being viewed.
			intent.putExtra("week_from", weekInPager());
			intent.putExtra("weekday", weekdayInPager());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
		} else if (itemId == R.id.btn_click_refresh || itemId == R.id.menu_refresh) {
			refreshSubjects();
		} else if (itemId == R.id.menu_today) {
			showSubjectInToday();
		} else if (itemId == R.id.menu_weektable) {
			Intent intent = new Intent(this, WeekTermTableActivity.class);
			intent.putExtra("week_of_term", mWeekOfTerm);
			startActivity(intent);
		} else if (itemId == R.id.add_test_data) {
			fillTestSubject();
		} else if (itemId == R.id.action_backup_subjects) {
			backupSubjects();
		} else if (itemId == R.id.action_restore_subjects) {
			restoreSubjects();
		} else if (itemId == R.id.clear_edu_system_user_info) {
			// Blanks the stored edu-system user id and password, then saves the login so the
			// cleared values persist.
			mLogin.setUserid("");
			mLogin.setPassword("");
			mLogin.save();
			Toasts.showShort("清除教务系统帐号成功");
		} else {
			// Unhandled items go to the base class; every handled branch falls through to return
			// true.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void backupSubjects() {
        // Without external storage the backup stops before any dialog is shown.
        if(!FileUtils.isExternalStorageAvailable()) {
            Toasts.showFailure(R.string.external_storage_not_available);
            return;
        }
		String msg = getString(R.string.backup_ing, "Document/youjia/courses.json");
        DialogMaster.showProgressDialog(this, msg);
		List<Course> courses = mLogin.getCourses();
        // Courses are serialized as a JSON array; the boolean returned by writeFile alone decides
        // which toast appears.
        String jsonStr = Json.jsonify(courses).toJSONString();
        File file = getSubjectsBackupFile();
        // The write runs inside the menu callback, between showing and dismissing the progress
        // dialog.
        boolean written = IOUtils.writeFile(file, jsonStr);
        DialogMaster.dismissDialog();
        if(written) {
            Toasts.showSuccess(R.string.backup_success);
        } else {
            Toasts.showFailure(R.string.backup_failed);
        }
    }

    private void refreshSubjects() {
        // Nothing is re-imported unless the user confirms; cancel just closes the dialog.
        DialogMaster.builder(this).setTitle(R.string.title_warn).setMessage(R.string.msg_sure_to_reimport_subject)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // VIP users download again from the edu system, others refresh the subject target
                        if (VersionUtils.isVIP()) {
                            mLogin.tryDownloadSubjects(Subjectv2Activty.this);
                        } else {
                            refresh(Targets.SUBJECT);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void restoreSubjects() {
        if(!FileUtils.isExternalStorageAvailable()) {
            Toasts.showFailure(R.string.external_storage_not_available);
            return;
        }
        File file = getSubjectsBackupFile();
        // A missing backup file reports failure without showing the progress dialog.
        if(!file.exists()) {
            Toasts.showFailure(R.string.backup_file_not_exists);
        } else {
            String msg = getString(R.string.restore_ing, "Documents/youjia/courses.json");
            DialogMaster.showProgressDialog(this, msg);
            String jsonStr = IOUtils.readFully(file);
            // A null read counts as a failure; the dialog is dismissed after both branches.
            if(jsonStr == null) {
                Toasts.showFailure("读取失败");
            } else {
                boolean success;
                try {
                    // Parses the JSON array into courses, flattens them into subjects and
                    // bulk-inserts them. Success needs at least one inserted row, so an empty
                    // array counts as a failure, as does any exception while parsing or inserting.
                    List<Course> courses = Course.createCourses(JSON.parseArray(jsonStr));
                    List<Subject> subjects = Course.getSubjectsFromCourses(courses);
                    int rows = Subjects.bulkAddSubject(mContext, subjects);
                    success = rows > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                if (success) {
                    Toasts.showSuccess(R.string.backup_success);
                } else {
                    Toasts.showFailure(R.string.backup_failed);
                }
            }
            DialogMaster.dismissDialog();
        }
    }

	/**
	 * Backup and restore both use this one file name in the external documents location.
	 */
	private static File getSubjectsBackupFile() {
        return FileUtils.getExternalDocumentFile("courses.json");
	}

	private void fillTestSubject() {
		// The test subject is placed on the week and weekday of the visible page.
		Subject subject = Subject.createTestData(weekInPager(), weekdayInPager());
		Subjects.addSubject(mContext, subject);
	}

	private int weekInPager() {
		// Week numbers start at 1. Day 15 gives 15 / 7 + 1 = week 3, and days 0 to 6 are week 1.
		return (dayInPager() / 7) + 1;
	}

	private int dayInPager() {
		// Before the term starts the adapter puts a vacation page first; it counts as day 0.
		return Math.max(0, mPager.getCurrentItem() - (mLogin.isBeforeStartDate() ? 1 : 0));
	}

	private int weekdayInPager() {
		// Gives the offset from the term's first weekday, 0 to 6. For example, day 15 gives index
		// 1, which is then turned into a real weekday using the login's first weekday.
		int weekdayIndex = dayInPager() % 7;
		return Dates.weekdayIndexToWeekday(weekdayIndex, mLogin.getFirstWeekday());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Computed before the pager is built so that showSubjectInToday can use it.
		mWeekOfTerm = mLogin.weekOfTerm();
		mPager = (ViewPager) findViewById(R.id.pager);
		// The adapter comes from app config and is built from the login, which also decides
		// whether a vacation page leads.
		SubjectDayPagerAdapter adapter = TimeTableApp.appConfig().getSubjectDayPagerAdapter(getSupportFragmentManager(), mLogin);
		adapter.setResources(getResources());
		mPager.setAdapter(adapter);

		SlidingTabLayout slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		double visiblePartOfTab = 1.5;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 1.5 / 3 makes each tab half the screen width; a 1080 px screen gives 540 px tabs.
		int tabWidth = (int) (screenWidth * visiblePartOfTab / 3.0);
		slidingTabs.setTabWidth(tabWidth);
		slidingTabs.setTabHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// (1080 - 540) / 2 = 270 px, which keeps the selected tab centred.
		float offset = (screenWidth - tabWidth) / 2f;
		slidingTabs.setTitleOffset((int) offset);
		slidingTabs.setCustomTabView(R.layout.subject_tab_view, R.id.subject_tab_title);

		slidingTabs.setViewPager(mPager);
		int indicatorColor = getResources().getColor(R.color.amber_500);
		slidingTabs.setSelectedIndicatorColors(indicatorColor);
		// Two dp converted to pixels for the selected-tab underline.
		int thickness = G.dp2px(2);
		slidingTabs.setSelectedIndicatorThickness(thickness);
		slidingTabs.setEnableDivider(false);
		slidingTabs.setEnableBottomBorder(false);
		slidingTabs.setTabTitleColor(getResources().getColor(R.color.gray_sky_light));
		slidingTabs.setTabTitleSelectedColor(getResources().getColor(R.color.white));

		// default select tab when activity created.
		showSubjectInToday();
	}

	private void showSubjectInToday() {
		boolean beforeStartDate = mLogin.isBeforeStartDate();
		// Before the term starts, page 0 is the vacation page, so it is selected instead of a
		// computed day.
		if (beforeStartDate) {
			mPager.setCurrentItem(0, true);
			return;
		}
		int weekOfTerm = mWeekOfTerm;
		int dayOfWeek = Dates.todayOfWeek();
		int dayIndex = Dates.weekdayToWeekdayIndex(dayOfWeek, mLogin.getFirstWeekday());
		// Once the term has started there is no leading vacation page, so this is the plain day
		// index: week 3 with day index 2 gives 2 * 7 + 2 = 16.
		int selectPosition = (weekOfTerm - 1) * 7 + dayIndex;
		mPager.setCurrentItem(selectPosition, true);
	}

	/**
	 * Empty override; nothing extra is set up for debugging.
	 */
	@Override
	protected void debugInit() {
	}

    @Override
    protected int layoutResId() {
        // The base activity inflates this layout, which must contain the pager and sliding_tabs
        // views looked up in onCreate.
        return R.layout.subject_v2;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
