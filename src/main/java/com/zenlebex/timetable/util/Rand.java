package com.zenlebex.timetable.util;

import java.util.Random;

public class Rand {
    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * Returns 0 for a null or empty array, so callers cannot tell that case from a stored 0.
     */
    public static int choice(int[] array) {
        if (array == null || array.length == 0) return 0;
        return array[index(array)];
    }

    /**
     * Returns a random index for a specified int array
     *
     * @param array the specified int array
     * @return a random index of the specified int array
     */
    public static int index(int[] array) {
        // The assert is off on most runtimes; a null array throws from the length access and an
        // empty one makes nextInt throw.
        assert array != null;
        return random.nextInt(array.length);
    }
}
