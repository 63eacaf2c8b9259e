/*
 * Turns a Volley Request.Method code into a readable method name. Any code outside the listed
 * constants falls to the default branch, so the result is never null.
 */
package com.zenlebex.youjia.util;

import com.android.volley.Request;

public class DumpUtils {

    /** The HTTP name of a Volley Request.Method value. */
    public static String dumpVolleyMethod(int method) {
        switch (method) {
            case Request.Method.GET: return "GET";
            case Request.Method.POST: return "POST";
            case Request.Method.PUT: return "PUT";
            case Request.Method.DELETE: return "DELETE";
            case Request.Method.HEAD: return "HEAD";
            case Request.Method.OPTIONS: return "OPTIONS";
            case Request.Method.TRACE: return "TRACE";
            case Request.Method.PATCH: return "PATCH";
            case Request.Method.DEPRECATED_GET_OR_POST: return "GET_OR_POST";
            // For example, a code of 42 that matches no case yields "METHOD(42)".
            default: return "METHOD(" + method + ")";
        }
    }
}
