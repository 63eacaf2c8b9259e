/*
 * Enumerates the three refresh targets and maps each to a display name, a result handler built for
 * a given Context, and a title string resource. Each method switches over all three constants, so
 * for a real constant the default branches never run and their empty string, null or 0 are never
 * returned.
 */
package com.zenlebex.timetable.model;

import android.content.Context;

import com.zenlebex.timetable.service.ExamTargetResultHandler;
import com.zenlebex.timetable.service.ScoreTargetResultHandler;
import com.zenlebex.timetable.service.SubjectTargetResultHandler;
import com.zenlebex.timetable.service.TargetResultHandler;
import com.zenlebex.youjia.R;

/**
 * Target 类型
 */
public enum Targets {
    SUBJECT, // 课程
    EXAM, // 考试
    SCORE; // 成绩

    /**
     * Returns fixed Chinese labels rather than resource strings, so they do not follow the device
     * locale.
     */
    public String chineseName() {
        String name;
        switch (this) {
            case SUBJECT:
                name = "课程";
                break;
            case EXAM:
                name = "考试";
                break;
            case SCORE:
                name = "成绩";
                break;
            default:
                // wont reach here
                name = "";
        }
        return name;
    }

    /**
     * A new handler is created on every call; nothing is cached.
     */
    public TargetResultHandler<?> getResultHandler(Context context) {
        TargetResultHandler<?> handler;
        switch (this) {
            case SUBJECT:
                handler = new SubjectTargetResultHandler(context);
                break;
            case EXAM:
                handler = new ExamTargetResultHandler(context);
                break;
            case SCORE:
                handler = new ScoreTargetResultHandler(context);
                break;
            default:
                // wont reach here
                handler = null;
        }
        return handler;
    }

    /**
     * Returns a resource id, so callers must resolve it through Resources or a Context.
     */
    public int reqTitleResId() {
        int titleResId;
        switch (this) {
            case SUBJECT:
                titleResId = R.string.title_refresh_subject;
                break;
            case EXAM:
                titleResId = R.string.title_refresh_exam;
                break;
            case SCORE:
                titleResId = R.string.title_refresh_score;
                break;
            default:
                // wont reach here
                titleResId = 0;
        }
        return titleResId;
    }

}
