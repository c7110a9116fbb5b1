/*
 * Orders each page for display in requestJoinedPosts; any element that is not a Pbwy.WyPostInfo
 * throws ClassCastException.
 */
package com.selreno.hyt.wedate.view.fragment.me;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import www.dittor.chat.Pbwy;

/** Orders posts by descending creation time. */
public final class PostCtmComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T p2, T p1) {
      // The arguments are swapped in compareValues, so a ctm of 20 sorts before 10.
      return ComparisonsKt.compareValues((Comparable)Integer.valueOf(((Pbwy.WyPostInfo)p1).getCtm()), (Comparable)Integer.valueOf(((Pbwy.WyPostInfo)p2).getCtm()));
   }
}
