/*
 * Casts both arguments to Pbwy.WyPostInfo, so sorting other element types throws
 * ClassCastException.
 */
package com.selreno.hyt.wedate.view.fragment.me

import www.dittor.chat.Pbwy

/**
 * Orders posts by ascending id.
 */
class PostIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Pbwy.WyPostInfo).id, (o2 as Pbwy.WyPostInfo).id)
    }
}
