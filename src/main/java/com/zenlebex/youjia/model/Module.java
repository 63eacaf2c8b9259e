/*
 * Extends the shared module model by adding one icon mapping and passing each constructor through
 * to the base class; getNativeIntent returns the base class's intent.
 */
package com.zenlebex.youjia.model;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zenlebex.youjia.R;

public class Module extends BaseModule {

	static {
		// Runs once when the class loads and adds the "campus_recruitment" icon to the shared icon
		// map.
		sModuleIconMap.put("campus_recruitment",
				R.drawable.ic_module_around);
	}

	public Module() {
	}

	public Module(JSONObject json) {
		super(json);
	}

	public Module(String name, String label, int order) {
		super(name, label, order);
	}

	@Override
	public Intent getNativeIntent(final Context context) {
		Intent intent = super.getNativeIntent(context);
		if (intent == null) {
			// no local activity is mapped here yet
			Class<?> cls = null;
			if (cls != null) {
				intent = new Intent(context, cls);
			}
		}
		return intent;
	}

}
