/*
 * Holds one school's term dates, daily section times and login settings, and moves them between
 * JSON and a per-key file. The JSON constructor reads one of two schemas, chosen by
 * VersionUtils.isGA(). The GA schema prefers snake_case server keys and falls back to the
 * camelCase keys toJson writes, so saved data can be read back. save() writes toJSONString() to
 * "<key>.json" through IOUtils, and readSchoolJson reads that file. A last-modified value is kept
 * in USettings under a key built from the school key.
 */
package com.zenlebex.timetable.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.util.IOUtils;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.DateUtils;

public class BaseSchool {
  /**
   * Returned by getCurTerm whenever the stored term is below 20131, including the 0 that a missing
   * JSON field yields.
   */
  public static final int DEFAULT_CURRENT_TERM = 2014152;
  public static final int DEFAULT_MAX_SECTION = 12;
  public static final String SCHOOL_DATA_FILE_TPL = "%s.json";
  /**
   * Formatted with the school key into the USettings key used by getLastModified and
   * updateLastModified.
   */
  private static final String KEY_SCHOOL_LAST_MODIFIED_TPL = "school_%s_data_";

  /**
   * 服务器ID
   */
  public long id;
  /**
   * 学校名称
   */
  public String name;
  /**
   * 学校的key
   */
  public String key;
  /**
   * 教务系统
   */
  public String system;
  /**
   * 学期起始日
   */
  public Date startDate;
  /**
   * 学期结束日
   */
  public Date endDate;
  public String nextStartDate;
  /**
   * 是否有验证码
   */
  public boolean haveVerifyCode = false;
  /**
   * 每天的作息时间表
   */
  public List<SectionTime> timeTable;
  /**
   * 开学第一天是周几, 只取 1 或 7, 默认为 1
   */
  public int firstWeekday = 1;
  /**
   * 每天的课程数
   */
  protected int maxSection = 0;
  /**
   * 学校信息通知
   */
  public String notice;
  /**
   * 当前学期
   */
  public int curTerm = DEFAULT_CURRENT_TERM;
  /**
   * 开学日期是否已确认
   */
  protected boolean isStartDateVerified = false;

  public BaseSchool () {}

  public BaseSchool(JSONObject jsonObject) {
    if (VersionUtils.isGA()) {
      // Accepts a payload wrapped in a "university" object as well as a bare one.
      if (jsonObject.containsKey("university")) {
        jsonObject = jsonObject.getJSONObject("university");
      }
      // "code" is tried first, with "key" as the fallback for JSON written by toJson.
      key = jsonObject.getString("code");
      if (key == null) {
        key = jsonObject.getString("key");
      }
      name = jsonObject.getString("name");
      maxSection = jsonObject.getIntValue("maxSection");
      // A saved school (toJson) holds "haveVerifyCode", "startDate", "timeTable" and "curTerm".
      haveVerifyCode = jsonObject.getBooleanValue(jsonObject.containsKey("has_verify_code") ? "has_verify_code" : "haveVerifyCode");
      startDate = jsonObject.containsKey("start_date") ? Dates.parseDateOrNull(jsonObject.getString("start_date")) : jsonObject.getDate("startDate");
      final String timetableKey = jsonObject.containsKey("timetable") ? "timetable" : "timeTable";
      if (jsonObject.containsKey(timetableKey)) {
        try {
          // A parse failure is only logged, so timeTable stays null and getTimeTable returns an
          // empty list.
          timeTable = SectionTime.createTimeTable(jsonObject.getJSONArray(timetableKey));
        } catch (final Exception e) {
          Log.e("School", key + " timetable parse error:" + jsonObject.toString());
        }
      }
      if (jsonObject.containsKey("firstWeekday")) {
        firstWeekday = jsonObject.getIntValue("firstWeekday");
        // Any value other than 7 becomes 1, so 3 is stored as 1.
        firstWeekday = firstWeekday == 7 ? firstWeekday : 1;
      }
      notice = jsonObject.getString("notice");
      // fastjson's getIntValue yields 0 for a missing key, and getCurTerm later maps that 0 to the
      // default.
      curTerm = jsonObject.getIntValue(jsonObject.containsKey("semester") ? "semester" : "curTerm");
      isStartDateVerified = jsonObject.getBooleanValue("isStartDateVerified");
    } else {
      key = jsonObject.getString("key");
      name = jsonObject.getString("name");
      maxSection = jsonObject.getIntValue("maxSection");
      haveVerifyCode = jsonObject.getBooleanValue("haveVerifyCode");
      startDate = jsonObject.getDate("startDate");
      endDate = jsonObject.getDate("endDate");
      if (jsonObject.containsKey("timeTable")) {
        try {
          timeTable = SectionTime.createTimeTable(jsonObject.getJSONArray("timeTable"));
        } catch (final Exception e) {
          Log.e("School", key + " timetable parse error:" + jsonObject.toString());
        }
      }
      if (jsonObject.containsKey("firstWeekday")) {
        firstWeekday = jsonObject.getIntValue("firstWeekday");
        firstWeekday = firstWeekday == 7 ? firstWeekday : 1;
      }
      notice = jsonObject.getString("notice");
      curTerm = jsonObject.getIntValue("curTerm");
      isStartDateVerified = jsonObject.getBooleanValue("isStartDateVerified");
    }
  }

  public BaseSchool(String jsonStr) {
    this(JSON.parseObject(jsonStr));
  }

  public static void clearByKey(Context ctx, String key) {
    final String file = schoolFileName(key);
    if (!IOUtils.deleteFile(ctx, file)) {
      Log.e("School", "Failed to delete school file");
    }
  }

  @Nullable
  public static JSONObject readSchoolJson(Context ctx, String key) {
    final String file = schoolFileName(key);
    // Returns null when no file exists for this key. A file that exists is parsed as it stands.
    if (IOUtils.exists(ctx, file)) {
      final String json = IOUtils.readFile(ctx, file);
      return JSON.parseObject(json);
    } else {
      return null;
    }
  }

  public static boolean saveSchool(Context context, String key, String data) {
    return IOUtils.writeFile(context, schoolFileName(key), data);
  }

  /**
   * For example, key "abc" gives "abc.json".
   */
  public static String schoolFileName(String key) {
    return String.format(SCHOOL_DATA_FILE_TPL, key);
  }

  public void dump() {
    Log.i("Config", this.toString());
    Log.i("Config", "SchoolTimeTable=" + timeTable);
  }

  public int getCurTerm() {
    return curTerm < 20131 ? DEFAULT_CURRENT_TERM : curTerm;
  }

  @Nullable
  public Date getEndDayOrNull() {
    return endDate;
  }

  /**
   * 获取开学第一天是周几
   *
   * @return 7, 其他情况为 1
   */
  public int getFirstWeekday() {
    // Normalises again because firstWeekday is a public field and can be set to any value.
    return firstWeekday != 7 ? 1 : 7;
  }

  public String getLastModified(Context ctx) {
    final String lastModified =
      USettings.getLastModified(ctx, String.format(KEY_SCHOOL_LAST_MODIFIED_TPL, key));
    if (Str.isEmpty(lastModified)) {
      // Fallback value used when nothing is stored under this school's key.
      return "Tue, 26 Feb 2012 03:17:35 GMT";
    }
    return lastModified;
  }

  /**
   * Uses 161 days unless both dates are set and their span lies between 10 and 365. For example, a
   * span of 400 also gives 161.
   */
  public int getMaxDaysOfCurTerm() {
    int days = 161;
    if (startDate != null && endDate != null) {
      days = Dates.daysBetween(startDate, endDate);
      if (days < 10 || days > 365) {
        days = 161;
      }
    }
    return days;
  }

  public int getMaxSection() {
    return maxSection;
  }

  @NonNull
  public Date getStartDay() {
    // With no start date this falls back to the current time, so getWeekOfTerm counts from today.
    return startDate == null ? new Date() : startDate;
  }

  @Nullable
  public Date getStartDayOrNull() {
    return startDate;
  }

  @NonNull
  public List<SectionTime> getTimeTable() {
    return timeTable == null ? Collections.<SectionTime>emptyList() : timeTable;
  }

  public int getWeekOfTerm() {
    return Dates.weeksSince(getStartDay(), getFirstWeekday());
  }

  public boolean hasStartDate() {
    return startDate != null;
  }

  public boolean isAfterEndDate() {
    // Without an end date the term never counts as ended. Without a start date, isBeforeStartDate
    // always reports true.
    return endDate == null ? false : new Date().after(endDate);
  }

  public boolean isBeforeStartDate() {
    return startDate == null ? true : new Date().before(startDate);
  }

  public boolean isNotNull() {
    return true;
  }

  public boolean isNull() {
    return false;
  }

  public boolean isStartDateVerified() {
    // The flag only counts when a start date is present.
    return isStartDateVerified && hasStartDate();
  }

  public boolean needVerifyCode() {
    return haveVerifyCode;
  }

  public boolean noNeedVerifyCode() {
    return !haveVerifyCode;
  }

  public boolean save(Context context) {
    return saveSchool(context, key, toJSONString());
  }

  public void setMaxSection(int maxSection) {
    this.maxSection = maxSection;
  }

  public void setStartDateVerified(boolean isStartDateVerified) {
    this.isStartDateVerified = isStartDateVerified;
  }


  public void setTimeTable(List<SectionTime> timeTable) {
    // A null or empty list is ignored and the previous timetable kept. Otherwise the caller's own
    // list is stored and sorted in place, so it is reordered too.
    if (timeTable != null&&!timeTable.isEmpty()) {
      this.timeTable = timeTable;
      Collections.sort(this.timeTable);
    }
  }

  /**
   * 转为JSON字符串
   */
  public String toJSONString() {
    return toJson().toJSONString();
  }

  /**
   * 转为JSON对象
   */
  public JSONObject toJson() {
    final JSONObject object = new JSONObject();
    object.put("id", id);
    object.put("name", name);
    object.put("key", key);
    object.put("startDate", startDate);
    object.put("endDate", endDate);
    object.put("haveVerifyCode", haveVerifyCode);
    object.put("maxSection", maxSection);
    object.put("timeTable", SectionTime.createJSONArray(timeTable));
    // Written through the getters, so the saved firstWeekday and curTerm are already normalised.
    object.put("firstWeekday", getFirstWeekday());
    object.put("curTerm", getCurTerm());
    object.put("isStartDateVerified", isStartDateVerified);
    object.put("notice", notice);
    return object;
  }

  @Override
  public String toString() {
    return "School [name=" + name + ", key=" + key + ", system=" + system + ", startDate="
      + startDate + ", endDate=" + endDate + ", nextStartDate=" + nextStartDate + ", maxSection="
      + getMaxSection() + ", haveVerifyCode=" + haveVerifyCode + ", firstWeekday"
      + getFirstWeekday() + ", curTerm=" + curTerm + ", timeTable=" + timeTable + "]";
  }

  public void updateLastModified(Context ctx, String lastModified) {
    // An empty value is replaced by the current time, formatted by Apache DateUtils in its HTTP
    // date format.
    USettings.updateLastModified(ctx, String.format(KEY_SCHOOL_LAST_MODIFIED_TPL, key),
      TextUtils.isEmpty(lastModified) ? DateUtils.formatDate(new Date()) : lastModified);
  }
}
