/*
 * MeApplyFragment uses this comparator to order each fetched batch for display; both arguments are
 * cast to Pbwy.WyPostInfo.
 */
package com.selreno.hyt.wedate.view.fragment.me.woyue;

import java.util.Comparator;

import www.dittor.chat.Pbwy;

/**
 * Orders posts by ctm, descending.
 */
public final class PostCtmComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return Integer.compare(((Pbwy.WyPostInfo) b).getCtm(), ((Pbwy.WyPostInfo) a).getCtm());
    }

}
