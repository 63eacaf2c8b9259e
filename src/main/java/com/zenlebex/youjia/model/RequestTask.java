/*
 * Describes one deferred API call as a type, a body, a priority and an id, and lets lists of these
 * be saved to and restored from a JSON array for storage under FILE_NAME. Each task's type decides
 * its URL and which of the two request factories can build it: createRequest for the plain PUT
 * types and createAuthedRequest, with a token, for profile updates. New ids come from a static
 * counter seeded from the clock, and restored tasks keep their saved ids.
 */
package com.zenlebex.youjia.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.requests.uapi.BaseApiReq;
import com.zenlebex.youjia.requests.uapi.BaseApiReqResult;
import com.zenlebex.youjia.requests.uapi.PutReq;
import com.zenlebex.youjia.requests.uapi.UpdateProfileReq;

import java.util.ArrayList;
import java.util.List;

public class RequestTask{
    /**
     * Auth flags stored by each RequestTaskType; only AUTH_REQUIRED makes isAuthRequired return
     * true.
     */
    public static final int AUTH_OPTIONAL = 2;
    public static final int AUTH_REQUIRED = 1;
    public static final int AUTH_NONE = 0;

    private static final String FILE_NAME = "youjia-tasks.json";
    /**
     * Shared by every instance: 0 until the first createId call seeds it.
     */
    private static long gId = 0;



    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_HIGH = 3;
    public static final int PRIORITY_LOW = 1;
    private long id;
    private int priority;
    private String postBody;
    private RequestTaskType requestTaskType;

    public RequestTask() {
    }

    public RequestTask(RequestTaskType requestTaskType, String postBody) {
        this(requestTaskType, postBody, false);
    }

    /**
     * New tasks always start at PRIORITY_NORMAL. The isUpdateTimeTable argument is not read here.
     */
    public RequestTask(RequestTaskType requestTaskType, String postBody,
            boolean isUpdateTimeTable) {
        this.id = this.createId();
        this.requestTaskType = requestTaskType;
        this.setPriority(PRIORITY_NORMAL);
        this.postBody = postBody;

    }

    public RequestTask(final JSONObject json) {
        // Fastjson's getLongValue and getIntValue give 0 for a missing key, so a saved task
        // without "id" or "priority" restores with 0.
        this.id = json.getLongValue("id");
        // The saved type name must match a current constant exactly, or valueOf throws
        // IllegalArgumentException.
        this.requestTaskType = Enum.valueOf(
                RequestTaskType.class,
                json.getString("requestTaskType")
                );
        this.postBody = json.getString("postBody");
        this.priority = json.getIntValue("priority");
    }

    private long createId() {
        // The first call seeds the counter with the current time in milliseconds, and each call
        // then adds one before returning. Seeded at 1400000000000, the first id is 1400000000001
        // and the next 1400000000002.
        if (gId == 0) {
            gId = System.currentTimeMillis();
        }
        return ++gId;
    }

    public static JSONArray createJSONArray(List<RequestTask> requestTasks) {
        final JSONArray jsonArray = new JSONArray();
        // A null or empty list gives an empty array instead of failing.
        if (requestTasks != null && !requestTasks.isEmpty()) {
            for (RequestTask requestTask : requestTasks) {
                JSONObject json = requestTask.toJson();
                jsonArray.add(json);
            }
        }
        return jsonArray;
    }

    public static RequestTask createPutStartDateTask(String jsonStr) {
        return new RequestTask(RequestTaskType.PUT_UP_START_DATE, jsonStr);
    }

    public static RequestTask createPutTimeTableTask(String jsonstr) {
        return new RequestTask(RequestTaskType.PUT_UP_TIME_TABLE, jsonstr);
    }

    public static List<RequestTask> createTasks(final String jsonStr) {
        final List<RequestTask> requestTasks = new ArrayList<RequestTask>();
        // An empty string gives an empty list without parsing.
        if (!Str.isEmpty(jsonStr)) {
            try {
                final JSONArray jsonArray = JSON.parseArray(jsonStr);
                for (final Object obj : jsonArray) {
                    final JSONObject json = (JSONObject) obj;
                    final RequestTask requestTask = new RequestTask(json);
                    requestTasks.add(requestTask);
                }
            } catch (Exception e) {
            }
        }
        return requestTasks;
    }

    public static final String getFileName() {
        return FILE_NAME;
    }

    public BaseApiReq<? extends BaseApiReqResult> createAuthedRequest(String token,
            Response.Listener<? extends BaseApiReqResult> listener) {
        // Only UPDATE_PROFILE tasks are built here, with the token. Every other type returns null.
        if (this.requestTaskType == RequestTaskType.UPDATE_PROFILE) {
            return new UpdateProfileReq(token, this.postBody,
                    listener, null);
        }
        return null;
    }

    public BaseApiReq<BaseApiReqResult> createRequest(Response.Listener<BaseApiReqResult> listener) {
        // Only the two PUT types are built here, as a PutReq to the type's URL with the stored
        // body. Every other type returns null.
        if (this.requestTaskType == RequestTaskType.PUT_UP_START_DATE
                || this.requestTaskType == RequestTaskType.PUT_UP_TIME_TABLE) {
            return new PutReq(this.getUrl(), this.postBody, listener);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        RequestTask other = (RequestTask) obj;
        // Two tasks are equal only when id, body, priority and type all match. hashCode uses the
        // same four fields, so equal tasks hash alike.
        if (this.id != other.id) {
            return false;
        }
        if (this.postBody == null) {
            if (other.postBody != null) {
                return false;
            }
        } else if (!this.postBody.equals(other.postBody)) {
            return false;
        }
        if (this.priority != other.priority) {
            return false;
        }
        if (this.requestTaskType != other.requestTaskType) {
            return false;
        }
        return true;
    }

    public long getId() {
        return this.id;
    }

    public String getPostBody() {
        return this.postBody;
    }

    public int getPriority() {
        return this.priority;
    }

    public RequestTaskType getRequestTaskType() {
        return this.requestTaskType;
    }

    public String getUrl() {
        return this.requestTaskType.getUrl();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high 32 bits of the long id into the low 32 before narrowing to int.
        result = prime * result + (int) (this.id ^ this.id >>> 32);
        result = prime * result + (this.postBody == null ? 0 : this.postBody.hashCode());
        result = prime * result + this.priority;
        result = prime * result + (this.requestTaskType != null ? this.requestTaskType.hashCode() : 0);
        return result;
    }

    public boolean isUpdateProfileTask() {
        return this.requestTaskType == RequestTaskType.UPDATE_PROFILE;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPostBody(String postBody) {
        this.postBody = postBody;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRequestTaskType(RequestTaskType requestTaskType) {
        this.requestTaskType = requestTaskType;
    }

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put("id", this.id);
        // Stores the type by its enum name, which the JSON constructor reads back with valueOf.
        json.put("requestTaskType", this.requestTaskType.name());
        json.put("postBody", postBody);
        json.put("priority", this.priority);
        return json;
    }

}
