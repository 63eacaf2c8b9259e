/*
 * Common fields of every uapi reply, filled from the reply object, plus a helper that turns a JSON
 * array into a string list for subclasses.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.util.YoujiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseApiReqResult {

    public static boolean DEBUG = YoujiaLog.DEBUG;

    public boolean ok;

    public String error;

    public int error_code = 0;

    public BaseApiReqResult() {

    }

    public BaseApiReqResult(JSONObject json) {

        // Missing keys read as false, null and 0; when ok is false and error is empty, the message
        // key is used instead, so error stays null only if both are absent.
        ok = json.getBooleanValue("ok");
        error = json.getString("error");
        if (!ok && Str.isEmpty(error))
            error = json.getString("message");
        error_code = json.getIntValue("error_code");
    }


    public static final List<String> parseStringArray(
            JSONArray array) {

        List<String> values;
        // Null or empty input gives an immutable empty list, so callers can iterate without null
        // checks but must not add to it.
        if (array == null || array.isEmpty()) {
            values = Collections.emptyList();
        } else {
            values = new ArrayList<String>();
            for (int i = 0, len = array.size(); i < len; i++) {
                values.add(array.getString(i));
            }
        }
        return values;
    }

    /**
     * Looks only at error, not ok: a reply with ok false and neither error nor message reports no
     * error.
     */
    public boolean hasError() {
        return error != null;
    }

    @Override
    public String toString() {
        return "BaseApiReqResult [ok=" + ok + ", error=" + error
                + ", error_code=" + error_code + "]";
    }


}
