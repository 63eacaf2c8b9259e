/*
 * Plans the app's reminders on a background worker: the static startAction methods send intents to
 * this service, and onHandleIntent routes each action to subject, exam or next-day reminder
 * planning. Subject reminders come from a cache of up to 20 alarm rows of target type 1.
 * refreshSubjectAlarms rebuilds that cache from the subjects' next lesson times, and
 * setSubjectAlarm uses up one row at a time, also setting per-section silence and unsilence
 * broadcasts. Exam and next-day reminders are computed fresh on each request and handed to
 * Alarms.setAlert. The term settings and the section time table are loaded once in onCreate and
 * shared by every handler.
 */
package com.zenlebex.timetable.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.util.SparseArrayCompat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.zenlebex.timetable.model.Alarm;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.EventInfo;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Alarms;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.receiver.SilentAlarmReceiver;
import com.zenlebex.timetable.util.Fn;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.model.Login;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 这里的ALarm不是手机系统的Alarm,而是一个类似的概念,表示一个要发生的事件
 * setNextExamAlert()和setSubjectAlarm()的目标是要设置一个真正执行到时间之后做事情的Alarm
 */
public class AlarmIntentService extends IntentService {
	/**
	 * Service action that runs schedule(), which plans subject, exam and next-day reminders
	 * without rebuilding the subject cache first.
	 */
	private static final String ACTION_SCHEDULE_ALL_ALARM_ACTION = "com.zenlebex.youjia.alarm.action.schedule";
	private static final String ACTION_SCHEDULE_SUBJECT_ALARM = "com.zenlebex.youjia.alarm.action.SCHEDULE_SUBJECT_ALARM";
	/**
	 * Both silent actions are sent to SilentAlarmReceiver, at a section's start and just before
	 * its end.
	 */
	private static final String ACTION_BE_SILENT = "com.zenlebex.youjia.action.BE_SILENT";// 要安静啦
	private static final String ACTION_CANCEL_SILENT = "com.zenlebex.youjia.action.CANCEL_SILENT";// 取消安静
	private static final String ACTION_TOMORROW_SUBJECT_ALARM = "com.zenlebex.youjia.alarm.action.TOMORROW_SUBJECT_ALARM";
	/**
	 * Alert action handed to Alarms.setAlert for the nightly reminder.
	 * ACTION_TOMORROW_SUBJECT_ALARM is a different thing: it is the service action that plans this
	 * reminder.
	 */
	private static final String ALERT_TOMORROW_SUBJECT_ALARM = "com.zenlebex.youjia.action.TOMORROW_SUBJECT_ALARM";
	/*
	 * 刷新subject的提醒,(从数据库读取数据,然后重算下一个提醒)然后设置下一个提醒
	 */
	private static final String ACTION_REFRESH_AND_SET_SUBJECT_ALARM = "com.zenlebex.youjia.alarm.action.REFRESH_AND_SET_SUBJECT_ALARMS";
	/**
	 * Service action that rebuilds the subject cache, then plans all three reminder kinds.
	 */
	private static final String ACTION_REFRESH_AND_SCHEDULE = "com.zenlebex.youjia.alarm.action.REFRESH_AND_SCHEDULE";
	/**
	 * Epoch milliseconds of the previous alert; when it is absent the handlers read -1, which both
	 * planners treat as starting from now.
	 */
	private static final String EXTRA_PREV_ALARM_TIME = "com.zenlebex.youjia.alarm.extra.PREV_ALARM_TIME";
	private static final String ACTION_PLAN_EXAM_ALARM = "com.zenlebex.youjia.alarm.action.PLAN_EXAM_ALARM";
	private static final String TAG = "AlarmIntentService";
	/**
	 * Actions passed to Alarms.setAlert for exam and subject alerts.
	 */
	private static final String ACTION_EXAM_ALARM = "com.zenlebex.youjia.EXAM_ALARM";
	private static final String ACTION_SUBJECT_ALARM = "com.zenlebex.youjia.SUBJECT_ALARM";
	private Context mContext;
	/**
	 * Maps a section number to its times; loaded once in onCreate, and a null or empty map blocks
	 * all subject reminders.
	 */
	private SparseArrayCompat<SectionTime> mSectionTimeMap;
	/**
	 * Field separator inside alarm labels, read by splitAlarmLabelToEventInfo.
	 */
	private static final String SEPARATOR = "###";
	private LoginBase mPrefs;

	public AlarmIntentService() {
		super("AlarmIntentService");
	}

	/**
	 * Builds one alarm for a group of exams on the same day. Its time and target id come from the
	 * first exam, and its label holds a JSON array with one event entry per exam, so the list must
	 * not be empty.
	 */
	private static Alarm alarmFromExams(List<Exam> exams) {
		Exam firstExam = exams.get(0);
		Alarm alarm = createBasicAlarm(firstExam.alertTime());
		alarm.targetType = 2;
		alarm.targetId = firstExam._id;
		JSONArray array = new JSONArray();
		for (Exam exam : exams) {
			EventInfo eventInfo = exam.toEventInfo();
			array.add(eventInfo.toJson());
		}
		alarm.label = array.toJSONString();
		return alarm;
	}

	/**
	 * Subject reminders need a term start date and at least one section time. The start date is
	 * checked first, so only its log line appears when both are missing.
	 */
	private boolean checkSubjectAlarmPreconditions() {
		boolean preconditionsValid = true;
		if (!mPrefs.hasStartDate()) {
			Log.i(TAG, "停止设置提醒--因为没有开学日期");
			preconditionsValid = false;
		} else if (mSectionTimeMap == null || mSectionTimeMap.size() < 1) {
			preconditionsValid = false;
			Log.e(TAG, "没有作息时间表");
		}
		return preconditionsValid;
	}

	/**
	 * Gives the alarm its epoch time and the system default alarm ringtone; callers fill in the
	 * target type, id and label.
	 */
	public static Alarm createBasicAlarm(long desiredAlertTime) {

		Alarm alarm = new Alarm();
		alarm.setTime(desiredAlertTime);
		alarm.alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		return alarm;
	}

	/**
	 * Creates one pending broadcast per subject, section and action. PendingIntent matching
	 * compares action and data, so putting the subject id and section into the URI keeps the
	 * broadcasts of different sections apart. FLAG_UPDATE_CURRENT refreshes the extras when the
	 * same intent is set again.
	 */
	private PendingIntent getSilentBroadcastPendingIntent(Alarm alarm, String action, int currentSection) {
		Uri subject = ContentUris.withAppendedId(Subject.CONTENT_URI, alarm.targetId);
		subject = subject.buildUpon().appendQueryParameter("section", String.valueOf(currentSection)).build();
		Intent intent = new Intent(mContext, SilentAlarmReceiver.class);
		intent.setAction(action);
		intent.setData(subject);
		intent.putExtra("com.zenlebex.youjia.alarm.extra.subject_alarm", alarm);
		intent.putExtra("com.zenlebex.youjia.alarm.extra.subject_current_section", currentSection);
		return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Used when the cache has run dry: it rebuilds the cache and takes the earliest type-1 alarm,
	 * and if the rebuild produced nothing, no alert is set.
	 */
	private void refreshAndSetNextSubjectAlarm() {
		Log.i(TAG, " 刷新并设置下一个课程提醒  ");
		refreshSubjectAlarms();
		Alarm nxtAlarm = Alarms.getNextAlarmByTargetType(mContext, 1);
		if (nxtAlarm != null) {
			setSubjectAlarm(nxtAlarm);
		} else {
			Log.i(TAG, " 刷新之后也没有可用的闹钟  ");
		}
	}

	/**
	 * 刷新课程提醒的缓存
	 */
	private void refreshSubjectAlarms() {
		// Only subjects from the current week of term onward are read. Each one gets its next
		// lesson time in minutes from today's midnight, so they can be compared with each other.
		int todayWeekOfTerm = mPrefs.weekOfTerm();
		List<Subject> subjects = Subjects.getSubjectsSinceWeek(mContext, todayWeekOfTerm);
		if (!subjects.isEmpty()) {
			int todayDayOfWeek = Dates.todayOfWeek();
			for (Subject subject : subjects) {
				subject.calcNextLessonTime(todayWeekOfTerm, todayDayOfWeek, mSectionTimeMap);
			}
			// 过滤掉已经过期的课程[用课程的持续时间也可以认为是过滤掉的课程正在上课的]
			int minuteOfDay = Dates.todayPassedMinutes();
			int lessonAheadPref = Integer.valueOf(USettings.getString(mContext,
					"pref_global_subject_ahead", "15"));
			// Example: at 10:00 (600 minutes) with the default 15-minute lead, the cut-off is 615,
			// so a lesson at 10:10 (610) is dropped and one at 10:15 (615) is kept.
			int todayExpiration = minuteOfDay + lessonAheadPref;
			List<Subject> filtered = new ArrayList<Subject>();
			for (Subject subject : subjects) {
				if (subject.minutesToNxtLessonFromTodayZeroTime >= todayExpiration) {
					filtered.add(subject);
				}
			}
			// 最近上课的先
			Collections.sort(filtered, new Comparator<Subject>() {
				@Override
				public int compare(Subject lhs, Subject rhs) {
					return Fn.asc(lhs.minutesToNxtLessonFromTodayZeroTime, rhs.minutesToNxtLessonFromTodayZeroTime);
				}

			});

			// Only the 20 soonest lessons become cached alarms; the cache is rebuilt once it runs
			// out.
			int maxCacheSize = 20;
			List<Subject> cachedSubjects = filtered.subList(0, Math.min(maxCacheSize, filtered.size()));
			Log.i(TAG, String.format(" subjects size:%d, cached  size:%d ", subjects.size(), cachedSubjects.size()));

			List<Alarm> alarmQueue = new ArrayList<>();
			for (Subject subject : cachedSubjects) {
				alarmQueue.add(subject.createAlarm(lessonAheadPref));
			}
			Log.i(TAG, "alarmQueue:" + alarmQueue);
			// 刷新Alarm的缓存
			Alarms.deleteByType(mContext, 1);
			if (!alarmQueue.isEmpty()) {
				Alarms.addAlarms(mContext, alarmQueue);
			}
		}
	}

	/**
	 * Plans all three kinds from the current cache without rebuilding it; -1 makes the exam and
	 * next-day planners start from now.
	 */
	private void schedule() {
		setNextSubjectAlarm();
		setNextExamAlert(-1);
		setNextTomorrowSubjectAlert(-1);
	}

	/**
	 * Takes the earliest cached subject alarm and rebuilds the cache only when none is left.
	 */
	private void scheduleSubjectAlarm() {
		Log.d(TAG, "设置下一个课程提醒");
		Alarm nxtSubjectAlarm = Alarms.getNextAlarmByTargetType(mContext, 1);
		if (nxtSubjectAlarm == null) {
			Log.d(TAG, "已经没有可用缓存Alarm了");
			refreshAndSetNextSubjectAlarm();
		} else {
			setSubjectAlarm(nxtSubjectAlarm);
		}

	}

	private void scheduleSubjectSilentAlarm(Alarm alarm) {
		Context context = mContext;
		boolean enableSilent = USettings.getBoolean(context, "pref_enable_class_silent");
		if (!enableSilent) {
			Log.i(TAG, "没有启用上课静音功能");
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Walks every section from timeFrom to timeTo inclusive, setting a silence broadcast at
		// its start and an unsilence broadcast just before its end. Sections with no times or
		// invalid times are logged and skipped.
		for (int section = alarm.timeFrom; section <= alarm.timeTo; section++) {
			final long millisOfTheDay = Dates.zeroTimeOfSomeDay(alarm.eventTime);
			SectionTime sectionTime = mSectionTimeMap.get(section);
			if (sectionTime == null || sectionTime.isInvalid()) {
				Log.e(TAG, String.format("第%d节的 作息时间不合法 :%s", section, "" + sectionTime));
				continue;
			}
			long sectionStartTimeInMillis = millisOfTheDay + sectionTime.startMillis();
			am.set(AlarmManager.RTC_WAKEUP, sectionStartTimeInMillis, getSilentBroadcastPendingIntent(alarm, ACTION_BE_SILENT, section));

			Log.i(TAG, String.format("设置静音闹钟 时间:%s,action:%s", Dates.formatAlarmTime(sectionStartTimeInMillis), ACTION_BE_SILENT));
			// Example: for a section from 8:00 to 8:45, the unsilence broadcast fires at 8:44:59.
			long sectionEndTimeInMillis = millisOfTheDay + sectionTime.endMillis() - DateUtils.SECOND_IN_MILLIS;
			// 取消静音的时间在本节课结束之前的一秒钟,也就相当于在取消静音的时候,本节课的结束
			// 设置取消静音广播
			am.set(AlarmManager.RTC_WAKEUP, sectionEndTimeInMillis, getSilentBroadcastPendingIntent(alarm, ACTION_CANCEL_SILENT, section));
			Log.i(TAG, String.format("设置取消静音闹钟 时间:%s,action:%s", Dates.formatAlarmTime(sectionEndTimeInMillis), ACTION_CANCEL_SILENT));

		}

	}

	/*
	 * @param prevAlarmTime
	 * 上一次提醒的时间,大于10000时从其后一天开始查找考试,否则从现在开始
	 */
	private void setNextExamAlert(long prevAlarmTime) {
		Context context = mContext;
		try {
			List<Exam> exams = TimetableDatabaseHelper.getHelper(context).findExams();
			if (exams.isEmpty()) {
				return;
			}

			List<Exam> examQueue = new ArrayList<>();
			Date fromDate = null;
			// A real previous alert time starts the search one day after it; -1, or any value up
			// to 10000, starts from now.
			if (prevAlarmTime > 10000) {
				fromDate = new Date(prevAlarmTime + DateUtils.DAY_IN_MILLIS);
			} else {
				fromDate = new Date();
			}
			// Keeps only the exams with the smallest positive day count. Example: exams 3, 3 and 5
			// days away leave the two 3-day exams in the queue, and an exam 0 days away is never
			// picked.
			int atLeastDaysBetween = Integer.MAX_VALUE;
			for (Exam exam : exams) {
				Date examDate = exam.examDate();
				if (examDate == null) {
					continue;
				}
				// Counted from the start day's midnight, so only exams on a later day are alerted.
				int daysBetween = Dates.daysBetween(Dates.parseDate(Dates.formatDate(fromDate)), examDate);
				if (daysBetween <= 0) {
					// 距离考试的天数必须大于0
					continue;
				}
				if (daysBetween < atLeastDaysBetween) {
					// 重置较小值
					examQueue.clear();
					examQueue.add(exam);
					atLeastDaysBetween = daysBetween;
				} else if (daysBetween == atLeastDaysBetween) {
					examQueue.add(exam);
				}
			}
			if (!examQueue.isEmpty()) {
				Alarm alarm = alarmFromExams(examQueue);
				if (alarm != null) {
					Alarms.setAlert(context, alarm, ACTION_EXAM_ALARM);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 设置下一个课程提醒,以在状态栏提示.同时设置静音的 {@link ACTION_BE_SILENT} 和 {@link ACTION_CANCEL_SILENT}
	 */
	private void setNextSubjectAlarm() {
		boolean preconditionsSatisfied = checkSubjectAlarmPreconditions();
		// The flag is set even when the preconditions fail, before anything is scheduled.
		mPrefs.setAlarmHasBeenSet();
		if (preconditionsSatisfied) {
			scheduleSubjectAlarm();
		}
	}

	/*
	 * @param prevAlarmTime
	 * 上一次提醒的时间,大于1000时在其后一天设置提醒,否则在今天设置
	 */
	private void setNextTomorrowSubjectAlert(long prevAlarmTime) {
		Log.d(TAG, " prevAlarmTime=" + (prevAlarmTime < 1000 ? prevAlarmTime : Dates.formatAlarmTime(prevAlarmTime)));
		// A previous alert time over 1000 moves the reminder to the following day. Otherwise it is
		// based on now, and the hour is then set to 21 below.
		long baseMillis = prevAlarmTime > 1000 ? prevAlarmTime + DateUtils.DAY_IN_MILLIS : System.currentTimeMillis();
		final Time time = new Time();
		time.set(baseMillis);
		time.hour = 21;
		time.minute = 60;
		Alarm alarm = createBasicAlarm(time.toMillis(false));

		// Target type 8 with id 0, so the reminder points at no single subject.
		alarm.targetType = 8;
		alarm.targetId = 0;
		alarm.label = "明天的课程提醒";
		Alarms.setAlert(mContext, alarm, ALERT_TOMORROW_SUBJECT_ALARM);

	}

	/**
	 * The alert and the silence broadcasts are set from the alarm's fields first. Only then is its
	 * cached row deleted, so it can't be taken from the cache again.
	 */
	private void setSubjectAlarm(Alarm alarm) {
		if (alarm != null) {
			Alarms.setAlert(mContext, alarm, ACTION_SUBJECT_ALARM);
			// 设置静音提醒
			scheduleSubjectSilentAlarm(alarm);
			Alarms.deleteAlarm(mContext, alarm._id);
		}

	}

	/**
	 * Splits a label of the form a###b###c into an EventInfo; a label with fewer than three parts
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static EventInfo splitAlarmLabelToEventInfo(String label) {
		String[] split = label.split(SEPARATOR);
		return new EventInfo(split[0], split[1], split[2]);
	}

	/**
	 * Starts this service to plan the next exam alarm with the given parameters. If the
	 * service is already performing a task this action will be queued.
	 * 
	 */
	public static void startActionExam(Context context, long prevAlarmTime) {
		Intent intent = new Intent(context, AlarmIntentService.class);
		intent.setAction(ACTION_PLAN_EXAM_ALARM);
		intent.putExtra(EXTRA_PREV_ALARM_TIME, prevAlarmTime);
		context.startService(intent);
	}

	public static void startActionRefreshAndSchedule(Context context) {
		Intent intent = new Intent(context, AlarmIntentService.class);
		intent.setAction(ACTION_REFRESH_AND_SCHEDULE);
		context.startService(intent);

	}

	/*
	 * 刷新并设置下一个课程提醒
	 */
	public static void startActionRefreshAndSetSubjectAlarm(Context context) {
		Intent intent = new Intent(context, AlarmIntentService.class);
		intent.setAction(ACTION_REFRESH_AND_SET_SUBJECT_ALARM);
		context.startService(intent);
	}

	public static void startActionSchedule(Context context) {
		Intent intent = new Intent(context, AlarmIntentService.class);
		intent.setAction(ACTION_SCHEDULE_ALL_ALARM_ACTION);
		context.startService(intent);
	}

	public static void startActionSubject(Context context) {
		Intent intent = new Intent(context, AlarmIntentService.class);
		intent.setAction(ACTION_SCHEDULE_SUBJECT_ALARM);
		context.startService(intent);
	}

	/**
	 * prevAlarmTime is the epoch time of the last nightly reminder, or -1 to plan from today.
	 */
	public static void startActionTomorrowSubjects(Context context, long prevAlarmTime) {
		Intent intent = new Intent(context, AlarmIntentService.class);
		intent.setAction(ACTION_TOMORROW_SUBJECT_ALARM);
		intent.putExtra(EXTRA_PREV_ALARM_TIME, prevAlarmTime);
		context.startService(intent);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context, term settings and section table are read once per service
		// instance and reused for every intent it handles.
		mContext = getApplicationContext();
		mPrefs = Login.getLogin(mContext);
		mSectionTimeMap = mPrefs.getSectionTimeMap();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService hands intents over one at a time on its worker thread, so these handlers
		// never overlap; unknown actions do nothing.
		if (intent != null) {
			final String action = intent.getAction();
			Log.i(TAG, "处理 AlarmIntentService " + action);
			if (ACTION_SCHEDULE_SUBJECT_ALARM.equals(action)) {
				setNextSubjectAlarm();
			} else if (ACTION_REFRESH_AND_SET_SUBJECT_ALARM.equals(action)) {
				// The cache is rebuilt before setNextSubjectAlarm checks its preconditions.
				refreshSubjectAlarms();
				setNextSubjectAlarm();
			} else if (ACTION_PLAN_EXAM_ALARM.equals(action)) {
				final long prevAlarmTime = intent.getLongExtra(EXTRA_PREV_ALARM_TIME, -1);
				setNextExamAlert(prevAlarmTime);
			} else if (ACTION_SCHEDULE_ALL_ALARM_ACTION.equals(action)) {
				schedule();
			} else if (ACTION_REFRESH_AND_SCHEDULE.equals(action)) {
				refreshSubjectAlarms();
				setNextSubjectAlarm();
				setNextExamAlert(-1);
				setNextTomorrowSubjectAlert(-1);
			} else if (ACTION_TOMORROW_SUBJECT_ALARM.equals(action)) {
				final long prevAlarmTime = intent.getLongExtra(EXTRA_PREV_ALARM_TIME, -1);
				setNextTomorrowSubjectAlert(prevAlarmTime);
			}
			Log.i(TAG, "完成 AlarmIntentService");
		}
	}
}
