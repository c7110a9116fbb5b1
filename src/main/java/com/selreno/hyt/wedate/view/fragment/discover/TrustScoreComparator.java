/*
 * Orders posts by descending score, highest first, since the second argument is compared before
 * the first. Elements are cast to WyPostInfo.
 */
package com.selreno.hyt.wedate.view.fragment.discover;


import java.util.Comparator;

import www.dittor.chat.Pbwy;

public final class TrustScoreComparator<T> implements Comparator<T> {

   @Override
   public final int compare(T first, T second) {
      return kotlin.comparisons.ComparisonsKt.compareValues((Comparable)Integer.valueOf(((Pbwy.WyPostInfo)second).getScore()), (Comparable)Integer.valueOf(((Pbwy.WyPostInfo)first).getScore()));
   }
}
