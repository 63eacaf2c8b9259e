/*
 * Null-tolerant checks and comparisons for strings, collections and longs.
 */
package com.zenlebex.timetable.util;

import java.util.Collection;
import java.util.List;

public class Fn {
    public static boolean bool(Iterable iterable) {
        // Asks for a fresh iterator and checks one element, so null or empty gives false.
        return iterable == null ? false : iterable.iterator().hasNext();
    }

    public static boolean boolOrFalse(Object o) {
        // null and any non-Boolean value give false.
        if (o instanceof Boolean) {
            return ((Boolean)o).booleanValue();
        }
        return false;
    }

    /**
     * Reverses asc, so sorting with it puts larger values first; desc(1, 3) gives 1.
     */
    public static int desc(long a, long b) {
        return -asc(a,b);
    }

    public static int asc(long a, long b) {
        // Compares instead of subtracting, because a - b cast to int can overflow and flip the
        // sign for large longs.
        if (a < b) return -1;
        else if (a == b) return 0;
        else return 1;
    }

    public static boolean digits(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Accepts only ASCII digits, so "007" passes while "-1", "1.5" and "" fail. Length is
            // not limited, so the value may not fit an int.
            if (c >= '0' && c <= '9') {
                continue;
            }
            return false;
        }
        return true;
    }

    public static boolean eq(String a, String b) {
        // Two nulls are not treated as equal.
        return a != null && b != null && a.equals(b);
    }

    public static boolean isEmpty(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Whitespace-only text such as " \t" counts as empty.
            if (Character.isWhitespace(c)) {
                continue;
            }
            return false;
        }
        return true;
    }

    public static boolean nullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String toString(List<?> list) {
        StringBuilder v = new StringBuilder();
        if (list == null) {
            v.append(" list is null");
        } else if (list.isEmpty()) {
            v.append(" list is empty");
        } else {
            for (Object o : list) {
                v.append(o).append("\n---------------------------------------------------------------------\n");
            }
        }
        return v.toString();
    }
}
