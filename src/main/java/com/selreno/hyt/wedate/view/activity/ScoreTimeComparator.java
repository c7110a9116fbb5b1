/*
 * Compares score logs by tm through Kotlin's compareValues, casting both arguments to ScoreLog.
 */
package com.selreno.hyt.wedate.view.activity;

import java.util.Comparator;

import www.dittor.chat.Pbwy;

// Orders score logs by time, newest first.
public final class ScoreTimeComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        // The arguments are passed in swapped order, so a larger tm sorts earlier: tm 200 comes
        // before tm 100.
        return kotlin.comparisons.ComparisonsKt.compareValues(Integer.valueOf(((Pbwy.ScoreLog) second).getTm()), Integer.valueOf(((Pbwy.ScoreLog) first).getTm()));
    }
}
