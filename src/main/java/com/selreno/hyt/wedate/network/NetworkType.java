package com.selreno.hyt.wedate.network;

import a.b_2;

@b_2
public enum NetworkType {
  /**
   * Only two kinds are modelled; any other connection has no constant.
   */
  WIFI, M4G
}
