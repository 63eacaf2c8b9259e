/*
 * Keeps one process-wide map of extra key/value strings that is attached to crash reports as their
 * params. Every method first recreates the map if it is null, so callers never see null. Values go
 * through StringTruncator with a limit of 2 * 1024 (2048), unless the three-argument add is told
 * not to truncate.
 */
package com.blueware.agent.android.crash;

import com.blueware.agent.android.util.StringTruncator;

import java.util.HashMap;
import java.util.Map;

public class CrashExtras {
    private static HashMap<String, String> crashExtraData = new HashMap<String, String>();

    public static void addCrashExtraData(String key, String value) {
        if (crashExtraData == null) {
            crashExtraData = new HashMap<String, String>();
        }
        value = StringTruncator.exceedLimitString(value, 2 * 1024);
        crashExtraData.put(key, value);
    }

    /**
     * 如果用户自己控制这里的大小时，如需要保持key的value超长情况不做截短，请用boolean false的方式
     * 只能用截短的方式，就用boolean true的方式
     *
     * @param key
     * @param value
     * @param truncationFlag
     */
    public static void addCrashExtraData(String key, String value, boolean truncationFlag) {
        if (crashExtraData == null) {
            crashExtraData = new HashMap<String, String>();
        }
        if (truncationFlag) {
            value = StringTruncator.exceedLimitString(value, 2 * 1024);
        }
        crashExtraData.put(key, value);
    }

    /**
     * The argument must not be null, since its entries are iterated. Each value is truncated, and
     * keys already present are overwritten.
     */
    public static void addCrashExtraMap(HashMap<String, String> addCrashExtraData) {
        if (crashExtraData == null) {
            crashExtraData = new HashMap<String, String>();
        }
        for (Map.Entry<String, String> entry : addCrashExtraData.entrySet()) {
            crashExtraData.put(entry.getKey(), StringTruncator.exceedLimitString(entry.getValue(), 2 * 1024));
        }

    }

    public static void clearCrashExtraData() {
        if (crashExtraData == null) {
            crashExtraData = new HashMap<String, String>();
        } else {
            crashExtraData.clear();
        }
    }

    /**
     * Returns the live map itself, not a copy; CrashData.getParams and CrashHandler.reportCrash
     * hold this same instance.
     */
    public static HashMap<String, String> getCrashExtraData() {
        if (crashExtraData == null) {
            crashExtraData = new HashMap<String, String>();
        }
        return crashExtraData;
    }

    public static void removeCrashExtraData(String key) {
        if (crashExtraData == null) {
            crashExtraData = new HashMap<String, String>();
        }
        crashExtraData.remove(key);
    }
}
