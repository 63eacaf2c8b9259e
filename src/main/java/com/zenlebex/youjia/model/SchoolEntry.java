/*
 * A school list entry that sorts by order, largest first; for example, orders 1, 5 and 3 sort to
 * 5, 3, 1.
 */
package com.zenlebex.youjia.model;

public class SchoolEntry implements Comparable<SchoolEntry> {
    public String iconUrl;
    public String key;
    public String name;
    public int order;

    private static int desc(long longA, long longB) {
        // Returns -1 when the first value is larger, which puts higher orders first.
        return longA > longB ? -1 : longA < longB ? 1 : 0;
    }

    @Override
    public int compareTo(final SchoolEntry another) {
        return desc(order, another.order);
    }

    @Override
    public String toString() {
        return name + "-" + key;
    }
}
