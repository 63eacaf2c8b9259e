/*
 * Holds the four parts of one crash upload: data token, device information, app information and
 * crash data. It serializes them as one JSON array in that fixed order, where each part is known
 * by its position.
 */
package com.blueware.agent.android.crash;

import com.blueware.agent.android.harvest.AppInformation;
import com.blueware.agent.android.harvest.DataToken;
import com.blueware.agent.android.harvest.DeviceInformation;
import com.blueware.agent.android.harvest.type.BaseHarvestable;
import com.blueware.com.google.gson.JsonArray;

public class CrashReport extends BaseHarvestable {
    private AppInformation appInfoMation;
    private HarvestCrashData crashData = null;
    private DataToken dataToken;
    private DeviceInformation deviceInformation;

    /**
     * All four parts must be set before this runs, because a null part throws NullPointerException
     * when its asJson is called. The order of the adds fixes each part's index in the array.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray array = new JsonArray();
        array.add(this.dataToken.asJson());
        array.add(this.deviceInformation.asJson());
        array.add(this.appInfoMation.asJson());
        array.add(this.crashData.asJson());
        return array;
    }

    public AppInformation getAppInfoMation() {
        return this.appInfoMation;
    }

    public HarvestCrashData getCrashData() {
        return this.crashData;
    }

    public DataToken getDataToken() {
        return this.dataToken;
    }

    public DeviceInformation getDeviceInformation() {
        return this.deviceInformation;
    }

    public void setAppInfoMation(AppInformation appInfoMation) {
        this.appInfoMation = appInfoMation;
    }

    public void setCrashData(HarvestCrashData crashData) {
        this.crashData = crashData;
    }

    public void setDataToken(DataToken dataToken) {
        this.dataToken = dataToken;
    }

    public void setDeviceInformation(DeviceInformation deviceInformation) {
        this.deviceInformation = deviceInformation;
    }
}
