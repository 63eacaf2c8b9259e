/*
 * Sends a crash payload as JSON in a POST to the collector's /mobile/crash path. It relies on
 * HarvestConnection for the URL, the POST, the sending, the logging and the account fields.
 */
package com.blueware.agent.android.crash;

import android.text.TextUtils;

import com.blueware.agent.android.HttpTransport;
import com.blueware.agent.android.harvest.HarvestConnection;
import com.blueware.agent.android.harvest.HarvestResponse;
import com.blueware.agent.android.harvest.type.Harvestable;

import org.apache.http.client.methods.HttpPost;

public class CrashHarvester extends HarvestConnection {
    private static final String crashPath = "/mobile/crash";
    private final HttpTransport transport = new HttpTransport();

    private String getCrashEndpoint() {
        return buildUrl(crashPath);
    }

    private HttpPost createCrashPost(String data) {
        return createPost(getCrashEndpoint(), data);
    }

    /**
     * The harvester is ready only when the inherited account id is not -1 and the application
     * token and collector host are both non-empty.
     */
    public boolean isInitialized() {
        return !(accountId == -1 || TextUtils.isEmpty(applicationToken) || TextUtils.isEmpty(collectorHost));
    }

    /**
     * A null harvestable throws IllegalArgumentException. If no POST can be built, the error is
     * logged and null is returned in place of a response.
     */
    public HarvestResponse sendCrash(Harvestable harvestable) {
        if (harvestable == null) {
            throw new IllegalArgumentException();
        }
        HttpPost post = createCrashPost(harvestable.toJsonString());
        if (post != null) {
            return send(post);
        }
        log.error("Failed to create data POST");
        return null;
    }
}
