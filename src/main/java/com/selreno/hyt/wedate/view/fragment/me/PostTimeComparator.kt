package com.selreno.hyt.wedate.view.fragment.me

import www.dittor.chat.Pbwy

/**
 * Orders posts by creation time, newest first.
 */
class PostTimeComparator<T> : Comparator<T> {
    /**
     * The arguments are swapped to give descending ctm. Equal times keep no defined order.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as Pbwy.WyPostInfo).ctm, (o1 as Pbwy.WyPostInfo).ctm)
    }
}
