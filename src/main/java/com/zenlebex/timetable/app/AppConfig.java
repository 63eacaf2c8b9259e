/*
 * Configuration that TimeTableApp exposes statically: the home, login and exam editor activity
 * classes, the URL for a school id, and the subject day pager adapter for a login.
 */
package com.zenlebex.timetable.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.ui.subject.SubjectDayPagerAdapter;

public interface AppConfig {
    Class<? extends Activity> homeActivityClass();
    Class<? extends Activity> loginActivity();
    Class<? extends Activity> examEditorActivity();
    String getSchoolUrl(String schoolId);

    SubjectDayPagerAdapter getSubjectDayPagerAdapter(FragmentManager fm, LoginBase loginInfo);
}
