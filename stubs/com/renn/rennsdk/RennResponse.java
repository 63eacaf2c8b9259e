// Stand-in for RenRen SDK's response: the JSON the call answered.
package com.renn.rennsdk;

import org.json.JSONObject;

public class RennResponse {
    private final JSONObject response;

    public RennResponse(JSONObject response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
