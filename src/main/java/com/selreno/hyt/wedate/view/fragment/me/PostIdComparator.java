/*
 * Used in requestJoinedPosts so the smallest id is first when lastPostId is picked; any element
 * that is not a Pbwy.WyPostInfo throws ClassCastException.
 */
package com.selreno.hyt.wedate.view.fragment.me;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import www.dittor.chat.Pbwy;

/** Orders posts by ascending id. */
public final class PostIdComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T p1, T p2) {
      return ComparisonsKt.compareValues((Comparable)Long.valueOf(((Pbwy.WyPostInfo)p1).getId()), (Comparable)Long.valueOf(((Pbwy.WyPostInfo)p2).getId()));
   }
}
