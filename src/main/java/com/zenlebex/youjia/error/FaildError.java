/*
 * Volley error carrying a failure message and code; the parent message joins them with a hyphen.
 */
package com.zenlebex.youjia.error;

import com.android.volley.VolleyError;

public class FaildError extends VolleyError {
    public String error, code;

    public FaildError(String error, String code) {
        super(error + "-" + code);
        this.error = error;
        this.code = code;
    }
}
