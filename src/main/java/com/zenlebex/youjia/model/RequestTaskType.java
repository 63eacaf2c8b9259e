/*
 * Lists the kinds of deferred request, each bound to its ApiClient endpoint URL and an auth flag
 * from RequestTask. The constant names are saved with each stored task and read back by name, so
 * renaming one stops older saved tasks of that type from loading.
 */
package com.zenlebex.youjia.model;

import com.zenlebex.youjia.api.ApiClient;

public enum RequestTaskType {
    PUT_UP_START_DATE(
            ApiClient.API_UPLOAD_CALENDAR,
            RequestTask.AUTH_OPTIONAL
            ),
    PUT_UP_TIME_TABLE(
            ApiClient.API_PUT_TIME_TABLE,
            RequestTask.AUTH_OPTIONAL
            ),
    UPDATE_PROFILE(
            ApiClient.API_UPDATE_PROFILE,
            RequestTask.AUTH_REQUIRED
            ),
    MARK_MESSAGE_AS_RECEIVED(
            ApiClient.API_MARK_MESSAGE_AS_RECEIVED,
            RequestTask.AUTH_REQUIRED
            ),
    MARK_MESSAGE_AS_READED(
            ApiClient.API_MARK_MESSAGE_AS_READED,
            RequestTask.AUTH_REQUIRED
            );

    private final int authFlag;
    private String url;

    private RequestTaskType(String url, int authFlag) {
        this.url = url;
        this.authFlag = authFlag;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isAuthRequired() {
        // AUTH_OPTIONAL types also return false here, so only the profile and message-marking
        // types report auth as required.
        return authFlag == RequestTask.AUTH_REQUIRED;
    }

}
