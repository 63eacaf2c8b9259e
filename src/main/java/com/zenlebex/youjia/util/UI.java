/*
 * Reads whether app widgets should be transparent, returning false without a context and otherwise
 * defaulting to VersionUtils.isEAP().
 */
package com.zenlebex.youjia.util;

import android.content.Context;

import com.zenlebex.timetable.util.USettings;

import zenlebex.G;

public class UI {

	public static boolean isTransparentAppWidgets() {
		Context context = G.ctxOrNull();
		if (context == null)
			return false;
		return USettings.getBoolean(context, "pref_appwidget_transparent",
				VersionUtils.isEAP());
	}

}
