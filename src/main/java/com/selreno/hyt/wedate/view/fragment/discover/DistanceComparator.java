/*
 * Orders posts by ascending distance, nearest first, when a page is sorted by distance. Elements
 * are cast to WyPostInfo.
 */
package com.selreno.hyt.wedate.view.fragment.discover;


import java.util.Comparator;

import www.dittor.chat.Pbwy;

public final class DistanceComparator<T> implements Comparator<T> {

   @Override
   public final int compare(T first, T second) {
      return kotlin.comparisons.ComparisonsKt.compareValues((Comparable)Float.valueOf(((Pbwy.WyPostInfo)first).getDistance()), (Comparable)Float.valueOf(((Pbwy.WyPostInfo)second).getDistance()));
   }
}
