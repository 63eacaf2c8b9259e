/*
 * Holds the signed-in user's account, school and timetable state, built on the preference helpers
 * inherited from LoginPreferenceBase. User fields such as id, password and token are static and
 * shared by every instance; the loaded school, theme, first weekday, start day and selected
 * timetable belong to each instance. restore fills both from SharedPreferences, then calls
 * loadSchool and loadCustomerTimeTable; save writes the user fields back. Timetables live in a
 * JSON file named by the school key, read by getTimeTablesFromFile and rewritten whole by
 * saveTimeTables. Date and term answers prefer a user choice, then the loaded school, then fixed
 * defaults.
 */
package com.zenlebex.timetable.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.util.AES;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.IOUtils;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.util.YoujiaLog;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.BroadcastMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class LoginBase extends LoginPreferenceBase {
  public static final String USER_TYPE = "userType";
  public static final String SCHOOL_KEY = "schoolKey";
  public static final String START_DATE = "startDate";
  public static final String FIRST_WEEKDAY = "firstWeekday";
  protected static final String PUSH_TAG_CET4 = "CET4";
  protected static final String PUSH_TAG_CET6 = "CET6";
  protected static final boolean DEBUG = YoujiaLog.DEBUG;
  public static final String COOKIE = "cookie";
  public static final String IS_PUSH_BIND = "is_push_bind";
  public static final String LAST_BOOT = "last_boot";
  public static final String KEY_LAST_AUTHED_TIME = "last_authed_time";
  public static final String LAST_SHUTDOWN = "last_shutdown";
  public static final String PUSH_TAGS = "push_tags";
  public static final String ALARM_HAS_BEEN_SET = "alarm_has_been_set";
  public static final String PUSH_ID = "pushId";
  public static final String YOUJIA_ACTION_REG_IN = "com.zenlebex.youjia.action.REG_IN";
  public static final String YOUJIA_ACTION_LOGIN_IN = "com.zenlebex.youjia.action.LOGIN_IN";
  public static final String X_AUTH_TOKEN = "X-Auth-Token";
  /**
   * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
   */
  public static final long HALF_AN_HOUR = 30 * 60 * 1000L;
  /**
   * A value of -1 means the stored boot time has not been read yet; lastBootTime() loads it on
   * first use and caches it.
   */
  protected static long lastBootTime = -1L;
  /**
   * Names the timetable file (TimeTable.getFileName) and the school whose cached data logout
   * clears.
   */
  public static String schoolKey;
  private static long lastShutdownTime = -1L;
  /**
   * Static, so every instance sees the same user; userid may hold either an encrypted or a plain
   * value, which getUserid handles.
   */
  protected static String userid;
  protected static String username;
  protected static String password;
  protected static String easid;
  protected static String email;
  protected static String realname;
  protected static String avatar;
  /**
   * restore overwrites this with -1 when no "sex" key is stored.
   */
  protected static int sex = 1;
  protected static long latestFeedbackReplyTime = 0;
  protected static String easSession;
  protected static String phone;
  protected static String auth_token;
  /**
   * Cached installation id, filled once under the lock of installationId.
   */
  private static String sInstallationId;
  /**
   * Null until loadSchool or setSuperSchool sets it; most getters below fall back to defaults
   * while it is null.
   */
  protected BaseSchool baseSchool;
  protected int selectedTheme;
  /**
   * 0 means follow the school, 7 means week starts on 7; getFirstWeekday maps any other value to
   * 1.
   */
  protected int userSelectedFirstWeekday;
  protected String userSelectedStartDay;
  protected TimeTable selectedTimeTable;
  protected long lastAuthedTime = 0L;
  /**
   * Expiry in seconds, compared against currentTimeMillis / 1000 in isAuthTokenExpires.
   */
  protected long expires_at = 0L;

  public LoginBase(Context context) {
    super(context);
  }

  @Nullable public static String authTokenOrNull() {
    return auth_token;
  }

  public static String getAuthToken() {
    return auth_token;
  }

  /**
   * A token counts only when it has at least 16 characters, so null, empty or short tokens all
   * give false.
   */
  public static boolean hasAuthToken() {
    return auth_token != null && auth_token.length() >= 16;
  }

  /**
   * The first call reads the stored id and, if none exists, creates a random UUID and stores it,
   * so the same id is returned across restarts; synchronized so two concurrent first calls cannot
   * create two ids.
   */
  public static synchronized String installationId(Context context) {
    if (sInstallationId == null) {
      sInstallationId = LoginBase.getString(context, "installation_id", null);
      if (sInstallationId == null) {
        sInstallationId = UUID.randomUUID().toString();
        LoginBase.putString(context, "installation_id", sInstallationId);
      }
    }
    return sInstallationId;
  }

  /**
   * The flag is stored as the time it was set; 0, the default and the value written on shutdown,
   * means not set.
   */
  public static boolean isAlarmHasBeenSet(Context context) {
    SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    long savedTime = sp.getLong(ALARM_HAS_BEEN_SET, 0);

    return savedTime > 0;
  }

  public static void setAuthToken(String auth_token) {
    LoginBase.auth_token = auth_token;
  }

  /**
   * Records the shutdown time in memory and in prefs, and resets the alarm flag to 0 so
   * isAlarmHasBeenSet is false until setAlarmHasBeenSet runs again; needPromptSetupAutoStart
   * compares this time with lastBootTime.
   */
  public static void updateFlagOnShutdown(Context context) {
    lastShutdownTime = System.currentTimeMillis();
    SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = p.edit();
    editor.putLong(LAST_SHUTDOWN, lastShutdownTime);
    editor.putLong(ALARM_HAS_BEEN_SET, 0);
    apply(editor);
  }

  /**
   * Appends with no duplicate check and rewrites the whole file; an empty result from the file is
   * an immutable Collections.emptyList, so it is replaced by a new list before adding.
   */
  public void addTimeTable(TimeTable timeTable) {
    List<TimeTable> list = getTimeTablesFromFile();
    if (list == null || list.isEmpty())
      list = new ArrayList<>();
    list.add(timeTable);
    saveTimeTables(list);
  }

  /**
   * Skips null entries, null-sentinel tables and tables already present by equals, then writes the
   * file once.
   */
  public void addTimeTables(List<TimeTable> tableList) {
    if (tableList == null || tableList.isEmpty())
      return;
    List<TimeTable> list = getTimeTablesFromFile();
    if (list == null || list.isEmpty())
      list = new ArrayList<>();
    for (TimeTable t : tableList)
      if (t != null && !t.isNull())
        if (!list.contains(t))
          list.add(t);
    saveTimeTables(list);
  }

  /**
   * Only user-added tables can be removed; the school's default table is left alone, and an empty
   * file means nothing to do.
   */
  public void deleteTimeTable(TimeTable t) {
    if (t == null || !t.isUserAdded)
      return;
    List<TimeTable> list = getTimeTablesFromFile();
    if (list == null || list.isEmpty())
      return;
    list.remove(t);
    saveTimeTables(list);
  }

  /**
   * Shows a progress dialog titled from the target, runs the subclass request, and on a response
   * passes the data to the target's result handler; an empty returned string counts as success and
   * calls reqTargetSuccess to store the credentials. On error the dialog is only dismissed.
   */
  public void doRefresh(final Activity activity, final AcademicAuthInfo info) {
    DialogMaster.showProgressDialog(activity, activity.getString(info.getTarget().reqTitleResId()));
    startReqTarget(info, new Response.Listener<String>() {
      @Override public void onResponse(String data) {
        DialogMaster.dismissDialog();
        if (Str.isEmpty(info.getTarget().getResultHandler(mContext).handleResponse(data)))
          reqTargetSuccess(info);
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        DialogMaster.dismissDialog();
      }
    });
  }

  @Nullable public String getAuthTokenOrNull() {
    return getAuthToken();
  }

  public String getAvatar() {
    return avatar;
  }

  /**
   * Groups subjects into courses: subjects with a cid merge by cid, others merge by name. The
   * first subject of a group creates the Course and later ones add a lesson; for example cids 5, 5
   * and a cid-less "Math" give two courses, the cid-keyed ones listed first, each group in HashMap
   * order.
   */
  public List<Course> getCourses() {
    List<Subject> subjects = Subjects.getAllSubjects(mContext);
    List<Course> courses = new ArrayList<>();
    HashMap<Long, Course> cidMap = new HashMap<>(); // cid and course
    HashMap<String, Course> noCidMap = new HashMap<>(); // course name and corresponding course
    for (Subject subject : subjects)
      if (subject.hasCid()) {
        long cid = subject.getCid();
        Course course = cidMap.get(cid);
        if (course != null)
          course.addLesson(subject.toLesson());
        else {
          course = new Course(subject);
          cidMap.put(cid, course);
        }
      } else {
        String name = subject.name;
        Course course = noCidMap.get(name);
        if (course != null)
          course.addLesson(subject.toLesson());
        else
          noCidMap.put(name, new Course(subject));
      }
    courses.addAll(cidMap.values());
    courses.addAll(noCidMap.values());
    return courses;
  }

  public int getCurrentTerm() {
    return baseSchool != null ? baseSchool.getCurTerm() : BaseSchool.DEFAULT_CURRENT_TERM;
  }

  public String getEasId() {
    return easid;
  }

  public String getEasSession() {
    return easSession;
  }

  public String getEmail() {
    return email;
  }

  @Nullable public Date getEndDayOrNull() {
    return baseSchool == null ? null : baseSchool.getEndDayOrNull();
  }

  /**
   * Example: stored 0 with no school gives 1; stored 7 gives 7; stored 3 gives 1.
   */
  public int getFirstWeekday() {
    int firstWeekday;
    switch (userSelectedFirstWeekday) {
      case 0:// auto
        firstWeekday = baseSchool != null ? baseSchool.getFirstWeekday() : 1;
        break;
      case 7:
        firstWeekday = 7;
        break;
      default:
        firstWeekday = 1;
        break;
    }
    return firstWeekday;
  }

  public long getLastAuthedTime() {
    return lastAuthedTime;
  }

  /**
   * Uses a fixed 161 when no school is loaded.
   */
  public int getMaxDaysOfCurTerm() {
    return baseSchool == null ? 161 : baseSchool.getMaxDaysOfCurTerm();
  }

  public String getPassword() {
    return password;
  }

  public String getRealname() {
    return realname;
  }

  public abstract <U extends BaseSchool> U getSchool();

  /**
   * Fills the static key from the loaded school on first need and persists it through
   * setSchoolKey.
   */
  public String getSchoolKey() {
    if (Str.isEmpty(schoolKey) && baseSchool != null)
      setSchoolKey(baseSchool.key);
    return schoolKey;
  }

  public String getSchoolName() {
    return baseSchool == null ? "" : baseSchool.name;
  }

  /**
   * With no school an empty list is returned.
   */
  @Nullable public List<SectionTime> getSchoolSectionTimes() {
    return baseSchool != null ? baseSchool.getTimeTable() : Collections.<SectionTime>emptyList();
  }

  @Nullable public Date getSchoolStartDay() {
    return baseSchool != null ? baseSchool.startDate : null;
  }

  /**
   * Returns the null-sentinel TimeTable rather than null, so callers can check isNotNull.
   */
  @NonNull public TimeTable getSchoolTimeTable() {
    return baseSchool != null ? TimeTable.createDefaultTimeTable(baseSchool.getTimeTable()) : TimeTable.createNull();
  }

  public abstract String getSchoolUrl();

  /**
   * Keyed by section number; if two entries share a section, the later one replaces the earlier.
   */
  @NonNull public SparseArrayCompat<SectionTime> getSectionTimeMap() {
    SparseArrayCompat<SectionTime> array = new SparseArrayCompat<>();
    for (SectionTime t : getSectionTimes())
      array.put(t.section, t);
    return array;
  }

  /**
   * The selected table wins only when hasSelectedTimeTable holds, i.e. it has at least one section
   * time.
   */
  @NonNull public List<SectionTime> getSectionTimes() {
    return hasSelectedTimeTable() ? selectedTimeTable.getSectionTimes() : getSchoolSectionTimes();
  }

  @NonNull public TimeTable getSelectedTimeTable() {
    return selectedTimeTable != null ? selectedTimeTable : TimeTable.createNull();
  }

  public int getSex() {
    return sex;
  }

  /**
   * Falls back from school name to the key, then to "".
   */
  public String getSchoolNameOrKey() {
    return baseSchool != null ? baseSchool.name : schoolKey == null ? "" : schoolKey;
  }

  /**
   * Reads the START_DATE pref written by setStartDate, which is kept apart from
   * userSelectedStartDay used by getStartDay.
   */
  public Date getStartDate() {
    return Dates.parseDate(getString(START_DATE, ""));
  }

  /**
   * Priority: the user's chosen day, then the school's start day, then today.
   */
  public Date getStartDay() {
    if (Str.isNotEmpty(userSelectedStartDay))
      return Dates.parseDate(userSelectedStartDay);
    else
      return baseSchool != null ? baseSchool.getStartDay() : new Date();
  }

  public int getTheme() {
    return selectedTheme;
  }

  @NonNull public TimeTable getTimeTable() {
    return hasSelectedTimeTable() ? selectedTimeTable : getSchoolTimeTable();
  }

  /**
   * Merges the stored tables with the school default and the selected table, adding each only if
   * no equal table is already in the list.
   */
  @NonNull public List<TimeTable> getTimeTables() {
    List<TimeTable> list = getTimeTablesFromFile();
    if (list == null || list.isEmpty())
      list = new ArrayList<>();

    TimeTable schoolTimeTable = getSchoolTimeTable();
    if (schoolTimeTable.isNotNull() && !list.contains(schoolTimeTable))
      list.add(schoolTimeTable);

    TimeTable selectedTimeTable = getSelectedTimeTable();
    if (selectedTimeTable.isNotNull() && !list.contains(selectedTimeTable))
      list.add(selectedTimeTable);
    return list;
  }

  /**
   * Returns the user id, decrypting the stored value; a short plain value is re-stored encrypted.
   *
   * @return the user id
   */
  public String getUserid() {
    // Values over 30 characters are taken as encrypted and decrypted. A shorter non-empty value is
    // returned as it is on this call, but setUserid rewrites the static field and prefs in
    // encrypted form, so the next call takes the decrypt branch. Null or empty is returned
    // unchanged.
    String id = userid;
    if (Str.isNotEmpty(userid)) {
      if (userid.length() > 30)
        id = AES.decrypt(userid);
      else
        setUserid(userid);
    }
    return id;
  }

  public boolean hasSchool() {
    // Calls loadSchool on every check before testing the result.
    loadSchool();
    return baseSchool != null && baseSchool.isNotNull();
  }

  public boolean hasSelectedTimeTable() {
    // Requires a real table with at least one section time, so an empty user table falls back to
    // the school table.
    return selectedTimeTable != null && selectedTimeTable.isNotNull() && !selectedTimeTable.getSectionTimes().isEmpty();
  }

  public boolean hasStartDate() {
    return Str.isNotEmpty(userSelectedStartDay)
        || (baseSchool != null && baseSchool.hasStartDate());
  }

  public boolean isAfterEndDate() {
    return baseSchool == null ? false : baseSchool.isAfterEndDate();
  }

  /**
   * Example: expires_at left at 0 makes the token always count as expired.
   */
  public boolean isAuthTokenExpires() {
    return System.currentTimeMillis() / 1000 > expires_at;
  }

  /**
   * The user's chosen day decides first; otherwise the school is loaded once if missing, and with
   * still no school the answer is true.
   */
  public boolean isBeforeStartDate() {
    if (Str.isNotEmpty(userSelectedStartDay)) {
      Date startDay = Dates.parseDate(userSelectedStartDay);
      return new Date().before(startDay);
    }
    if (baseSchool == null) {
      loadSchool();
      if (baseSchool == null)
        return true;
    }

    return baseSchool.isBeforeStartDate();
  }

  public boolean isNextTerm = false;

  public boolean isNoAccountFreshMan() {
    return false;
  }

  public boolean isSchoolHasVcode() {
    return baseSchool != null ? baseSchool.haveVerifyCode : false;
  }

  /**
   * Tests the raw stored fields, whether the id is encrypted or plain.
   */
  public boolean isSystemUser() {
    return Str.isNotEmpty(userid) && Str.isNotEmpty(password);
  }

  /**
   * Valid only with more than 3 sections, all of them valid; three sections give false even if
   * each is valid.
   */
  public boolean isTimeTableValid() {
    TimeTable tt = null;
    if (hasSelectedTimeTable())
      tt = selectedTimeTable;
    else if (baseSchool != null && baseSchool.timeTable != null)
      tt = getSchoolTimeTable();
    if (tt != null) {
      List<SectionTime> list = tt.getSectionTimes();
      if (list.size() > 3) {
        for (SectionTime st : list)
          if (st.isInvalid())
            return false;
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the stored boot time once; with nothing stored it caches 0.
   */
  public long lastBootTime() {
    if (lastBootTime < 0)
      lastBootTime = getLong(LAST_BOOT, 0);
    return lastBootTime;
  }

  public long lastShutdownTime() {
    if (lastShutdownTime < 0)
      lastShutdownTime = getLong(LAST_SHUTDOWN, 0);
    return lastShutdownTime;
  }

  /**
   * With an empty or missing file this returns the immutable Collections.emptyList, which callers
   * that add must replace.
   */
  @NonNull private List<TimeTable> getTimeTablesFromFile() {
    String s = IOUtils.readFile(mContext, TimeTable.getFileName(schoolKey));

    return Str.isEmpty(s) ? Collections.<TimeTable>emptyList() : TimeTable.createTimeTables(JSON.parseArray(s));
  }

  /**
   * A string containing "timeTable" is parsed as a whole TimeTable object; anything else is read
   * as an array of section times, wrapped in a default table, marked user-added and appended to
   * the timetable file. Any parse failure, or an empty string, leaves the null sentinel.
   */
  protected void loadCustomerTimeTable(String json) {
    if (Str.isNotEmpty(json))
      try {
        if (json.contains("timeTable"))
          selectedTimeTable = new TimeTable(JSON.parseObject(json));
        else {
          selectedTimeTable = TimeTable.createDefaultTimeTable(
              SectionTime.createTimeTable(JSON.parseArray(json)));
          selectedTimeTable.isUserAdded = true;
          addTimeTable(selectedTimeTable);
        }
      } catch (Exception e) {
        e.printStackTrace();
        selectedTimeTable = TimeTable.createNull();
      }
    else selectedTimeTable = TimeTable.createNull();
  }

  protected abstract void loadSchool();

  /**
   * editor.clear() removes every key in this preference file before apply, then the school's
   * cached data is cleared by key and the static user fields are nulled.
   */
  public void logout() {
    SharedPreferences.Editor editor = editor();
    editor.clear();
    editor.apply();
    BaseSchool.clearByKey(mContext, schoolKey);
    baseSchool = null;
    schoolKey = password = easid = email = realname = avatar = auth_token = phone = null;
    latestFeedbackReplyTime = 0;
  }

  /**
   * The school's section count is used only when above 6; otherwise the active timetable decides,
   * then the default.
   */
  public int maxSection() {
    if (baseSchool != null && baseSchool.getMaxSection() > 6)
      return baseSchool.getMaxSection();
    TimeTable timeTable = getTimeTable();
    return timeTable != null && timeTable.isNotNull() ? timeTable.maxSection() : BaseSchool.DEFAULT_MAX_SECTION;
  }

  /**
   * Upper bound for editing: the school's count when above 6, else 16.
   */
  public int maxSectionForEdit() {
    return (baseSchool != null && baseSchool.getMaxSection() > 6) ? baseSchool.getMaxSection() : 16;
  }

  /**
   * Same rule as maxSectionForEdit but falling back to 8.
   */
  public int minMaxSectionForEdit() {
    return (baseSchool != null && baseSchool.getMaxSection() > 6) ? baseSchool.getMaxSection() : 8;
  }

  /**
   * Prompts only for an invalid timetable and at most once per more than 5 days; the default of
   * 100 ms after the epoch makes the first check prompt. Example: last prompt 6 days ago gives
   * true and stores now, so the next call gives false.
   */
  public boolean needPromptAddTimeTable() {
    boolean promptAddTimeTable = false;
    long lastTime = getLong("last_prompt_add_time_table_time", 100);
    if (!isTimeTableValid()) {
      long now = System.currentTimeMillis();
      if (Dates.daysBetween(lastTime, now) > 5) {// 5 days
        putLong("last_prompt_add_time_table_time", now);
        promptAddTimeTable = true;
      }
    }
    return promptAddTimeTable;
  }

  /**
   * Loads the school if missing; prompts only when the school's start date is unverified and the
   * user has not picked a start day for the current term.
   */
  public boolean needPromptSetStartDay() {
    if (baseSchool == null) {
      YoujiaLog.e("school is null");
      loadSchool();
    }
    return baseSchool != null
        &&
        !baseSchool.isStartDateVerified() && !isUserSelectedStartDay();
  }

  /**
   * When the last boot time is earlier than the last shutdown time, the prompt time is always
   * updated, but the prompt is shown only if the previous one was not today, so later calls that
   * day return false.
   */
  public boolean needPromptSetupAutoStart() {
    boolean prompt = false;

    if (lastBootTime() < lastShutdownTime()) {
      long lastPrompt = getLong("last_prompt_auto_start_time", 0L);
      putLong("last_prompt_auto_start_time", System.currentTimeMillis());
      if (!DateUtils.isToday(lastPrompt))
        prompt = true;
    }

    return prompt;
  }

  public boolean needUnLock() {
    return false;
  }

  public boolean noNeedVerifyCode() {
    return baseSchool != null ? baseSchool.noNeedVerifyCode() : false;
  }

  public boolean noUser() {
    return true;
  }

  /**
   * Called by setSuperSchool only after the school saved successfully, to refresh and reschedule
   * alarms.
   */
  protected void onSchoolUpdated(BaseSchool school) {
    AlarmIntentService.startActionRefreshAndSchedule(mContext);
  }

  public abstract void refresh(FragmentActivity fragmentActivity, Targets custom);

  /**
   * Assigns the raw id directly instead of through setUserid, then save persists it; getUserid
   * re-stores it encrypted later if it is 30 characters or fewer. Overrides must call this.
   */
  @CallSuper
  public void reqTargetSuccess(AcademicAuthInfo info) {
    userid = info.getUserid();
    password = info.getPassword();
    easid = info.getEasId();
    save();
  }

  /**
   * loadSchool runs after schoolKey is read so it can find the school, and loadCustomerTimeTable
   * runs last because it may write the timetable file named by that key.
   */
  @CallSuper
  protected void restore(SharedPreferences sp) {
    userid = sp.getString("userid", null);
    username = sp.getString("username", null);
    password = sp.getString("password", null);
    easid = sp.getString("easid", null);
    easSession = sp.getString("easSession", null);
    schoolKey = sp.getString("schoolKey", null);
    setLastAuthedTime(sp.getLong(KEY_LAST_AUTHED_TIME, 0));
    email = sp.getString("email", null);
    realname = sp.getString("realname", null);
    avatar = sp.getString("avatar", null);
    sex = sp.getInt("sex", -1);
    phone = sp.getString("phone", null);
    userSelectedStartDay = sp.getString("userSelectedStartDay", null);
    latestFeedbackReplyTime = sp.getLong("latestFeedbackReplyTime", 0);
    userSelectedFirstWeekday = sp.getInt("user_selected_first_weekday", 0);
    auth_token = sp.getString("auth_token", null);
    expires_at = sp.getLong("auth_token_expires_at", 0);
    selectedTheme = sp.getInt("user_selected_theme", R.style.Theme_Youjia_Green);
    loadSchool();
    loadCustomerTimeTable(sp.getString("customer_time_table", null));
  }

  /**
   * Writes only the user fields; theme, first weekday, start day, selected table and easSession
   * are stored by their own setters. apply writes asynchronously.
   */
  @CallSuper
  public void save() {
    SharedPreferences.Editor editor = editor();
    editor.putString("userid", userid);
    editor.putString("username", username);
    editor.putString("password", password);
    editor.putString("easid", easid);
    editor.putString("schoolKey", schoolKey);
    editor.putLong(KEY_LAST_AUTHED_TIME, lastAuthedTime);
    editor.putString("email", email);
    editor.putString("realname", realname);
    editor.putString("avatar", avatar);
    editor.putInt("sex", sex);
    editor.putString("phone", phone);
    editor.putString("auth_token", auth_token);
    editor.putLong("auth_token_expires_at", expires_at);
    editor.putLong("latestFeedbackReplyTime", latestFeedbackReplyTime);
    editor.apply();
  }

  /**
   * Replaces the whole file content with the given list, without removing duplicates.
   */
  public void saveTimeTables(List<TimeTable> list) {
    JSONArray array = new JSONArray();
    for (TimeTable t : list)
      array.add(t.toJson());
    String content = array.toJSONString();
    IOUtils.writeFile(mContext, TimeTable.getFileName(schoolKey), content);
  }

  public void selectSchool(Activity activity) {
  }

  /**
   * Null or null-sentinel tables are ignored; otherwise the choice is persisted as JSON, and the
   * subject widget and alarms are refreshed.
   */
  public void selectTimeTable(TimeTable t) {
    if (t == null || t.isNull())
      return;
    selectedTimeTable = t;
    putString("customer_time_table", selectedTimeTable.toJson().toJSONString());
    BroadcastMaster.notifySubjectWidgetUpdate(mContext);
    AlarmIntentService.startActionRefreshAndSetSubjectAlarm(mContext);
  }

  public void setAlarmHasBeenSet() {
    putLong(ALARM_HAS_BEEN_SET, System.currentTimeMillis());
  }

  public void setAvatar(String avatar) {
    LoginBase.avatar = avatar;
    putString("avatar", avatar);
  }

  public void setEasId(String easid) {
    LoginBase.easid = easid;
    putString("easid", easid);
  }

  public void setEasSession(String easSession) {
    LoginBase.easSession = easSession;
    putString("easSession", easSession);
  }

  /**
   * Email, real name and sex change only in memory here; they reach prefs on the next save.
   */
  public void setEmail(String email) {
    LoginBase.email = email;
  }

  /**
   * Writes the FIRST_WEEKDAY pref; getFirstWeekday reads userSelectedFirstWeekday, set by
   * setUserSelectedFirstWeekday.
   */
  public void setFirstWeekday(int day) {
    putInt(FIRST_WEEKDAY, day);
  }

  /**
   * Kept in memory only until save writes it under KEY_LAST_AUTHED_TIME.
   */
  public void setLastAuthedTime(long lastAuthedTime) {
    this.lastAuthedTime = lastAuthedTime;
  }

  public void setPassword(String password) {
    LoginBase.password = password;
    putString("password", password);
  }

  public void setRealname(String realname) {
    LoginBase.realname = realname;
  }

  public void setSchoolKey(String schoolKey) {
    LoginBase.schoolKey = schoolKey;
    putString("schoolKey", schoolKey);
  }

  public void setSex(int sex) {
    LoginBase.sex = sex;
  }

  public void setStartDate(Date date) {
    putString(START_DATE, Dates.formatDate(date));
  }

  /**
   * A null school returns false with no change. The school and key are replaced before saving, so
   * they stay replaced even if save fails, but onSchoolUpdated runs only on success; the key is
   * not written to prefs here.
   */
  @CallSuper
  protected boolean setSuperSchool(BaseSchool school) {
    if (school == null)
      return false;

    baseSchool = school;
    schoolKey = baseSchool.key;
    boolean saved = baseSchool.save(mContext);
    if (saved)
      onSchoolUpdated(school);

    return saved;
  }

  public void setTheme(int theme) {
    if (DEBUG)
      YoujiaLog.d("selectedTheme#" + theme);
    this.selectedTheme = theme;
    putInt("user_selected_theme", theme);
  }

  public void setUserSelectedFirstWeekday(int userSelectedFirstWeekday) {
    if (DEBUG)
      YoujiaLog.d("userSelectedFirstWeekday#" + userSelectedFirstWeekday);
    this.userSelectedFirstWeekday = userSelectedFirstWeekday;
    putInt("user_selected_first_weekday", userSelectedFirstWeekday);
  }

  /**
   * Sets the user id; it is encrypted before storage.
   *
   * @param userid the user id
   */
  public void setUserid(String userid) {
    // Both the static field and the stored pref hold the encrypted form, which getUserid
    // recognises by its length over 30.
    LoginBase.userid = AES.encrypt(userid);
    putString("userid", LoginBase.userid);
  }

  public abstract void startReqTarget(
      final AcademicAuthInfo info,
      Response.Listener<String> listener,
      Response.ErrorListener errorListener);

  public void tryDownloadSubjects(Activity activity) {
  }

  /**
   * Uses the user's start day with the current first weekday, else the school's week, else 0.
   */
  public int weekOfTerm() {
    return Str.isNotEmpty(userSelectedStartDay) ? Dates.weeksSince(Dates.parseDate(userSelectedStartDay), getFirstWeekday()) :
    (baseSchool != null ? baseSchool.getWeekOfTerm() : 0);
  }

  private String getUserSelectedStartDay() {
    return userSelectedStartDay;
  }

  /**
   * The stored term defaults to 0, so a never-set value matches only when the current term is also
   * 0.
   */
  private boolean isUserSelectedStartDay() {
    return getInt("latest_term_of_user_selected_startday", 0) == getCurrentTerm();
  }
}
