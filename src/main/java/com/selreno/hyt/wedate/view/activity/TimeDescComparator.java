package com.selreno.hyt.wedate.view.activity;

import com.selreno.hyt.wedate.dao.GroupManagement;

import java.util.Comparator;

/**
 * Orders messages by time, newest first.
 */
final class TimeDescComparator<T> implements Comparator {
    /**
     * Shared stateless instance used for sorting.
     */
    public static final TimeDescComparator INSTANCE;

    @Override
    public int compare(Object a, Object b) {
        return this.compareByTime((GroupManagement)a, (GroupManagement)b);
    }

    public final int compareByTime(GroupManagement a, GroupManagement b) {
        // Null on either side compares equal. Times 1000 and 3000 give a positive result, so the
        // later one sorts first.
        return a != null && b != null ? Long.compare(b.getTime(), a.getTime()) : 0;
    }

    static {
        TimeDescComparator comparator = new TimeDescComparator();
        INSTANCE = comparator;
    }
}
