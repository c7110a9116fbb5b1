/*
 * Declares no fields or methods; an instance carries only its type.
 */
package com.selreno.hyt.wedate.bean;

public class WyStatusResult {
}
