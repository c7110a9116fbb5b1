/*
 * Declares an empty class with no fields or methods.
 */
package com.selreno.hyt.wedate.bean;

public class FriendGroupConfig {
}
