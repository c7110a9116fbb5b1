/*
 * Orders post infos by ctm, largest first, by comparing the second argument's ctm with the
 * first's; both must be Pbwy.WyPostInfo.
 */
package com.selreno.hyt.wedate.view.activity;

import java.util.Comparator;

import www.dittor.chat.Pbwy;

public final class DescendingCtmComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return Integer.valueOf(((Pbwy.WyPostInfo) t2).getCtm()).compareTo(Integer.valueOf(((Pbwy.WyPostInfo) t1).getCtm()));
    }
}
