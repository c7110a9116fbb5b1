/*
 * Orders posts by descending ctm, largest first, because the arguments are compared in swapped
 * order. Elements are cast to WyPostInfo.
 */
package com.selreno.hyt.wedate.view.fragment.discover;


import java.util.Comparator;

import www.dittor.chat.Pbwy;

public final class PostTimeComparator<T> implements Comparator<T> {

   @Override
   public final int compare(T first, T second) {
      return kotlin.comparisons.ComparisonsKt.compareValues((Comparable)Integer.valueOf(((Pbwy.WyPostInfo)second).getCtm()), (Comparable)Integer.valueOf(((Pbwy.WyPostInfo)first).getCtm()));
   }
}
