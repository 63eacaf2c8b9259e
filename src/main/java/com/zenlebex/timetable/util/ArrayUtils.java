/*
 * Small helpers for copying collections and for turning numbers into string arrays.
 */
package com.zenlebex.timetable.util;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayUtils {
    /**
     * Always returns a new ArrayList, so changes to the result never touch the source collection.
     */
    public static <T> ArrayList<T> list(Collection<T> items) {
        ArrayList<T> list = new ArrayList<T>();
        for (T item: items) {
            list.add(item);
        }
        return list;
    }

    public static String[] toStringArray(long id) {
        return new String[]{String.valueOf(id)};
    }

    public static String[] toStringArray(int...items) {
        String[] strings = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            strings[i] = twoDigits(items[i]);
        }
        return strings;
    }

    public static String[] toStringArray(String...items) {
        return items;
    }

    /**
     * Pads only values up to 9, so 5 gives "05", 12 gives "12" and 123 stays "123".
     */
    public static String twoDigits(int i) {
        return i > 9 ? i + "" : "0" + i;
    }
}
