package com.zenlebex.youjia;

import java.lang.reflect.Field;

/** What a new process of the app starts without: the singletons that an earlier test in this JVM left. */
public final class TestProcess {

    /** Drops the `_instance` of each class, so that its next use builds it anew. */
    public static void drop(Class<?>... singletons) throws ReflectiveOperationException {
        for (Class<?> c : singletons) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private TestProcess() {
    }
}
