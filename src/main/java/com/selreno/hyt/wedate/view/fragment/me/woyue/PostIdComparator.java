/*
 * MeApplyFragment uses this comparator to put the lowest id first before taking the load-more
 * cursor; arguments are cast to Pbwy.WyPostInfo.
 */
package com.selreno.hyt.wedate.view.fragment.me.woyue;

import java.util.Comparator;

import www.dittor.chat.Pbwy;

/**
 * Orders posts by id, ascending.
 */
public final class PostIdComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return Long.compare(((Pbwy.WyPostInfo) a).getId(), ((Pbwy.WyPostInfo) b).getId());
    }
}
