/*
 * Tests the low bit, so negatives work too: -4 gives true, -3 gives false.
 */
package com.zenlebex.timetable.util;

public class Numbers {
    public static boolean isEven(int value) {
        return (value & 1) == 0;
    }
}
