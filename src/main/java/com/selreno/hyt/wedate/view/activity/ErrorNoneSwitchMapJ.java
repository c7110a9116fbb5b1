/*
 * Keeps two independent Pbct.Errors tables. Each gives None the case number 1 and leaves all other
 * constants at 0.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;

// $FF: synthetic class
@Keep
public final class ErrorNoneSwitchMapJ {
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];
    /**
     * Declared without a value, so the static block assigns it after the first table has been
     * filled.
     */
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$;

    static {
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$Errors$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.None.ordinal()] = 1;
    }
}
