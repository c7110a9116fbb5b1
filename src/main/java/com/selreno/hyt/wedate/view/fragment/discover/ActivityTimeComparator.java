/*
 * Orders posts by ascending tm to sort a page of query results. Each element is cast to
 * WyPostInfo, so any other type throws.
 */
package com.selreno.hyt.wedate.view.fragment.discover;


import java.util.Comparator;

import www.dittor.chat.Pbwy;

public final class ActivityTimeComparator<T> implements Comparator<T> {

   @Override
   public final int compare(T first, T second) {
      return kotlin.comparisons.ComparisonsKt.compareValues((Comparable)Integer.valueOf(((Pbwy.WyPostInfo)first).getTm()), (Comparable)Integer.valueOf(((Pbwy.WyPostInfo)second).getTm()));
   }
}
