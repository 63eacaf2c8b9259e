package com.zenlebex.youjia.util;

import com.alibaba.fastjson.JSONObject;

public class Cloud {

    /**
     * An upload token for the file store. The server replies {"token": ..., "expires_at": epoch
     * seconds}; toJsonString writes the same keys, so one constructor reads both.
     */
    public static class Uptoken {
        public String token;
        /** Epoch seconds; 0 when unknown, which counts as expired. */
        public long expiresAt;

        public Uptoken() {
        }

        public Uptoken(JSONObject json) {
            token = json.getString("token");
            expiresAt = json.getLongValue("expires_at");
        }

        public boolean isExpires() {
            return token == null || token.isEmpty() || expiresAt * 1000L <= System.currentTimeMillis();
        }

        public boolean isNotExpires() {
            return !isExpires();
        }

        public String toJsonString() {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("expires_at", expiresAt);
            return json.toJSONString();
        }
    }
}
