package com.selreno.hyt.wedate.view.fragment.discover;

import a.b_2;

import java.util.Comparator;

import www.dittor.chat.Pbwy;

/**
 * Compares posts by distance, first against second. It is used to sort ST_Distance pages.
 */
@b_2
public final class DistanceComparator<T> implements Comparator<T> {

   @Override
   public final int compare(T first, T second) {
      return a.b.a_2.a((Comparable)Float.valueOf(((Pbwy.WyPostInfo)first).getDistance()), (Comparable)Float.valueOf(((Pbwy.WyPostInfo)second).getDistance()));
   }
}
