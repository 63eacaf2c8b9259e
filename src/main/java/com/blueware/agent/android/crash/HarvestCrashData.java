/*
 * Carries one crash record and serializes it as a positional JSON array. toCrashData copies a
 * CrashData field by field. asJsonArray applies defaults, limits and compression, writes those
 * results back into the fields, appends the custom params, and then clears the shared CrashExtras
 * store.
 */
package com.blueware.agent.android.crash;

import android.text.TextUtils;

import com.blueware.agent.android.harvest.type.BaseHarvestable;
import com.blueware.agent.android.harvest.type.HarvestableMap;
import com.blueware.agent.android.util.StringCompressor;
import com.blueware.agent.android.util.StringTruncator;
import com.blueware.com.google.gson.JsonArray;
import com.blueware.com.google.gson.JsonObject;
import com.blueware.com.google.gson.JsonPrimitive;

import java.util.Map;

public class HarvestCrashData extends BaseHarvestable {
    private int count;
    private String crashName;
    private String crashReason;
    private String crashStack;
    private long crashTime = 0;
    private int crashType;
    private long firstCrashTime = 0;
    private String logcatInfo;
    private Map<String, String> params;
    private String threadDetails;

    /**
     * An empty stack, like a null reason, is later replaced by "unKnown" in asJsonArray.
     */
    public HarvestCrashData() {
        this.crashType = 0;
        this.crashName = null;
        this.crashStack = "";
        this.crashReason = null;
    }

    /**
     * Params are copied as given, so a null map is later filled from CrashExtras by getParams.
     */
    public static HarvestCrashData toCrashData(CrashData data) {
        HarvestCrashData crash = new HarvestCrashData();
        crash.setParams(data.getParams());
        crash.setThreadDetails(data.getThreadDetails());
        crash.setCrashReason(data.getCrashReason());
        crash.setCrashName(data.getCrashName());
        crash.setCount(data.getCount());
        crash.setCrashTime(data.getCrashTime());
        crash.setLogcatInfo(data.getLogcatInfo());
        crash.setCrashType(data.getCrashType());
        crash.setCrashStack(data.getCrashStack());
        crash.setFistCrashTime(data.getFistCrashTime());
        return crash;
    }

    /**
     * Array positions are time, type, name, reason, stack, count, thread details, logcat, then an
     * object holding custom_params. The processed values overwrite the fields, so a second call
     * works on text that is already truncated or compressed.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray array = new JsonArray();
        array.add(new JsonPrimitive(Long.valueOf(this.crashTime)));
        array.add(new JsonPrimitive(Integer.valueOf(this.crashType)));
        // The name is capped through exceedLimitString at 150, and the reason below at 900.
        this.crashName = StringTruncator.exceedLimitString(this.crashName, 150);
        array.add(new JsonPrimitive(this.crashName));
        if (TextUtils.isEmpty(this.crashReason)) {
            this.crashReason = "unKnown";
        }
        // After the default above, the reason cannot be empty at this check.
        checkNotEmpty(this.crashReason);
        this.crashReason = StringTruncator.exceedLimitString(this.crashReason, 900);
        array.add(new JsonPrimitive(this.crashReason));
        if (TextUtils.isEmpty(this.crashStack)) {
            this.crashStack = "unKnown";
        }
        checkNotEmpty(this.crashStack);
        this.crashStack = StringCompressor.compress(this.crashStack);
        array.add(new JsonPrimitive(this.crashStack));
        array.add(new JsonPrimitive(Integer.valueOf(this.count)));
        this.threadDetails = StringCompressor.compress(this.threadDetails);
        array.add(new JsonPrimitive(this.threadDetails));
        this.logcatInfo = StringCompressor.compress(this.logcatInfo);
        array.add(new JsonPrimitive(this.logcatInfo));
        JsonObject json = new JsonObject();
        // getParams may load the map from CrashExtras, so it must run before the store is cleared
        // on the next line.
        json.add("custom_params", HarvestableMap.fromMap(getParams()).asJson());
        // Clearing the shared extras once they are serialized means the next crash starts without
        // the extras already sent.
        CrashExtras.clearCrashExtraData();
        array.add(json);
        return array;
    }

    public int getCount() {
        return this.count;
    }

    public String getCrashName() {
        return this.crashName;
    }

    public String getCrashReason() {
        return this.crashReason;
    }

    public String getCrashStack() {
        return this.crashStack;
    }

    public long getCrashTime() {
        return this.crashTime;
    }

    public int getCrashType() {
        return this.crashType;
    }

    public long getFistCrashTime() {
        return this.firstCrashTime;
    }

    public String getLogcatInfo() {
        return this.logcatInfo;
    }

    /**
     * If no map was set, this adopts the one CrashExtras holds at the first call and keeps it
     * afterwards.
     */
    public Map<String, String> getParams() {
        if (this.params == null) {
            this.params = CrashExtras.getCrashExtraData();
        }
        return this.params;
    }

    public String getThreadDetails() {
        return this.threadDetails;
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
