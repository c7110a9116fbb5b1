/*
 * Orders post infos by id, smallest first; each argument is cast to Pbwy.WyPostInfo, so any other
 * type throws ClassCastException.
 */
package com.selreno.hyt.wedate.view.activity;

import java.util.Comparator;

import www.dittor.chat.Pbwy;

public final class AscendingIdComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return Long.valueOf(((Pbwy.WyPostInfo) t1).getId()).compareTo(Long.valueOf(((Pbwy.WyPostInfo) t2).getId()));
    }
}
