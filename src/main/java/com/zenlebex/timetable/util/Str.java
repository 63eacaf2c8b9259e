/*
 * Null-safe string helpers in which whitespace-only text counts as empty.
 */
package com.zenlebex.timetable.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.regex.Pattern;

public class Str {
    static Pattern sIntPattern = Pattern.compile("\\d+");

    public static String emptyToUnknown(String value) {
        // Returns a fixed placeholder for null, empty or whitespace-only values, so callers always
        // get displayable text.
        return isEmpty(value) ? "未知" : value;
    }

    public static boolean isEmpty(CharSequence s) {
        if (s == null) {
            return true;
        }

        int sl = s.length();
        if (sl == 0) {
            return true;
        }

        // Text is empty only if every character is whitespace, so "  \t" is empty but " a " is
        // not.
        for (int i = 0; i < sl; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    @NonNull
    public static String substring(@Nullable String s, int index) {
        // The index is clamped to the length, so substring("abc", 5) returns "" instead of
        // throwing.
        return s == null ? "" : s.substring(Math.min(index, s.length()));
    }
}
