/*
 * Null-safe emptiness checks for collections and maps, plus copyRange, which appends a clamped
 * slice of one list to another.
 */
package com.mellavel.toothbrush_O1.download;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 集合工具类
 */

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> cols) {
        return cols == null || cols.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> maps) {
        return maps == null || maps.isEmpty();
    }

    /**
     * Copies oldList items from index from up to but not including to, clamping from to 0 and to
     * to the list size and skipping nulls; for a 5-item list, from -2 and to 10 copy indices 0 to
     * 4. oldList must not be null.
     */
    public static <T> void copyRange(int from, int to, List<T> oldList, List<T> newList) {
        if (from >= to) {
            return;
        }
        // nothing to copy from an empty list
        if (oldList.isEmpty()) {
            return;
        }
        if (from < 0) {
            from = 0;
        }
        if (from >= oldList.size()) {
            return;
        }
        if (to > oldList.size()) {
            to = oldList.size();
        }
        for (int i = from; i < to; i++) {
            T src = oldList.get(i);
            if (src == null) {
                continue;
            }
            newList.add(src);
        }
    }
}
