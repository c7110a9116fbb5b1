/*
 * Holds a single private string field named iid, which defaults to null.
 */
package com.selreno.hyt.wedate.bean;

public class ConfigQueryResult {
      private String iid;
}
