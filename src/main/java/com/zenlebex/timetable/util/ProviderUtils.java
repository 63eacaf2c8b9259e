/*
 * Builds an SQL WHERE clause that matches the id in a content URI's last path segment, ANDed with
 * any extra selection.
 */
package com.zenlebex.timetable.util;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class ProviderUtils {
    public static String buildSelection(Uri uri, String selection) {
        return buildSelection(uri, BaseColumns._ID, selection);
    }

    public static String buildSelection(Uri uri, String column, String selection) {
        String id = uri.getLastPathSegment();
        String idLiteral = id == null ? "null" : DatabaseUtils.sqlEscapeString(id);
        // E.g. a URI ending in 42 with selection done = 1 gives _id = '42' AND ( done = 1 ); the
        // id is escaped and quoted as an SQL literal.
        return column + " = " + idLiteral + (TextUtils.isEmpty(selection) ? "" : " AND ( " + selection + " )");
    }
}
