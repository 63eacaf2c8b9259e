/*
 * Wraps a fastjson JSONException as the cause of a Volley error.
 */
package com.zenlebex.youjia.error;

import com.alibaba.fastjson.JSONException;
import com.android.volley.VolleyError;

public class JSONError extends VolleyError {

	public JSONError(JSONException e) {
		super(e);
	}

}
