/*
 * Plain GET StringRequest raised to IMMEDIATE priority; caching and retries keep StringRequest
 * defaults, unlike the EAS requests.
 */
package com.zenlebex.timetable.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class SchoolEntriesRequest extends StringRequest {
    public SchoolEntriesRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener
    ) {
        super(
                url,
                listener,
                errorListener
        );
    }

    @Override
    public Request.Priority getPriority() {
        // Taken ahead of NORMAL and LOW requests waiting in the same queue.
        return Request.Priority.IMMEDIATE;
    }

}
