/*
 * Orders score logs by ascending id using Kotlin's compareValues on boxed longs. The Object
 * overload casts both arguments, so any item that is not a ScoreLog throws ClassCastException.
 */
package com.selreno.hyt.wedate.view.activity;

import java.util.Comparator;

import www.dittor.chat.Pbwy;

public final class ScoreIdComparator<T extends Object> implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return this.compare((Pbwy.ScoreLog) first, (Pbwy.ScoreLog) second);
    }

    public final int compare(Pbwy.ScoreLog a, Pbwy.ScoreLog b) {
        return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(a.getId()), Long.valueOf(b.getId()));
    }
}
