/*
 * Plain holder for one crash record. CrashHandler fills it at crash time, CrashFileUtil saves it,
 * and CrashSendTask rebuilds it from the saved JSON with Gson. Only params has logic; every other
 * accessor just reads or writes its field.
 */
package com.blueware.agent.android.crash;

import java.util.Map;

public class CrashData {
    /**
     * 错误时间戳
     */
    private long crashTime = 0;
    /**
     * 首次错误时间戳
     */
    private long firstCrashTime = 0;
    /**
     * 错误类型：0 为java层
     */
    private int crashType = 0;
    /**
     * 错误次数
     */
    private int count;
    /**
     * 错误类型签名 <br/>
     * 例如:
     * java.lang.NullPointerException
     */
    private String crashName;
    /**
     * 错误原因
     */
    private String crashReason;
    /**
     * 错误堆栈信息
     */
    private String crashStack = "";
    /**
     * logcat日志
     */
    private String logcatInfo;
    /**
     * 其他线程堆栈信息
     */
    private String threadDetails;
    /**
     * 其他参数.
     */
    private Map<String, String> params;


    public int getCount() {
        return count;
    }

    public String getCrashName() {
        return crashName;
    }

    public String getCrashReason() {
        return crashReason;
    }

    /**
     * The field starts as an empty string, so this returns non-null until setCrashStack is given
     * null.
     */
    public String getCrashStack() {
        return crashStack;
    }

    public long getCrashTime() {
        return crashTime;
    }

    public int getCrashType() {
        return crashType;
    }

    /**
     * Returns firstCrashTime, which starts at 0 and changes only through setFistCrashTime.
     */
    public long getFistCrashTime() {
        return firstCrashTime;
    }

    public String getLogcatInfo() {
        return logcatInfo;
    }

    public Map<String, String> getParams() {
        // When no params were set, the field is bound to the map returned by
        // CrashExtras.getCrashExtraData, which is that class's own static map. Later additions or
        // removals there therefore show up here, and setting null makes the next call bind again.
        if (params == null) {
            params = CrashExtras.getCrashExtraData();
        }
        return params;
    }

    public String getThreadDetails() {
        return threadDetails;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCrashName(String crashName) {
        this.crashName = crashName;
    }

    public void setCrashReason(String crashReason) {
        this.crashReason = crashReason;
    }

    public void setCrashStack(String crashStack) {
        this.crashStack = crashStack;
    }

    public void setCrashTime(long crashTime) {
        this.crashTime = crashTime;
    }

    public void setCrashType(int crashType) {
        this.crashType = crashType;
    }

    public void setFistCrashTime(long firstCrashTime) {
        this.firstCrashTime = firstCrashTime;
    }

    public void setLogcatInfo(String logcatInfo) {
        this.logcatInfo = logcatInfo;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }


    public void setThreadDetails(String threadDetails) {
        this.threadDetails = threadDetails;
    }
}
