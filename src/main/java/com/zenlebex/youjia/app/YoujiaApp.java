package com.zenlebex.youjia.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.zenlebex.timetable.app.AppConfig;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.ui.exam.ExamEditorActivity;
import com.zenlebex.timetable.ui.subject.SubjectDayPagerAdapter;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.ui.HomeActivity;
import com.zenlebex.youjia.ui.pickschool.PickSchoolV3Activity;
import com.zenlebex.youjia.util.UmengHelper;

/**
 * The app's Application: registers the app side's screens and school config URL with the shared
 * timetable code, and the analytics callbacks.
 */
public class YoujiaApp extends TimeTableApp implements AppConfig {

    @Override
    public void onCreate() {
        setAppConfig(this);
        setAnalyticsCallbacks(new UmengHelper());
        super.onCreate();
    }

    @Override
    public Class<? extends Activity> homeActivityClass() {
        return HomeActivity.class;
    }

    /** Where a new user starts: picking a school. */
    @Override
    public Class<? extends Activity> loginActivity() {
        return PickSchoolV3Activity.class;
    }

    @Override
    public Class<? extends Activity> examEditorActivity() {
        return ExamEditorActivity.class;
    }

    @Override
    public String getSchoolUrl(String schoolId) {
        return ApiClient.getSchoolUrl(schoolId, Login.getLogin(this).userType);
    }

    @Override
    public SubjectDayPagerAdapter getSubjectDayPagerAdapter(FragmentManager fm, LoginBase loginInfo) {
        return new SubjectDayPagerAdapter(fm, loginInfo);
    }
}
