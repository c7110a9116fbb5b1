/*
 * Enumerates two network kinds, WIFI and M4G, in that ordinal order.
 */
package com.selreno.hyt.wedate.network;


public enum NetworkType {
  WIFI, M4G
}
