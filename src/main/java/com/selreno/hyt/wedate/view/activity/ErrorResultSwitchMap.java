/*
 * Holds one Pbct.Errors table, indexed by ordinal(), in which None reads 1 and every other
 * constant keeps the default 0.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;

// $FF: synthetic class
@Keep
public final class ErrorResultSwitchMap {
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];

    static {
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
    }
}
