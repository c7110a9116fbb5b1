/*
 * Maps nine Pbct.Errors constants to distinct case numbers from 1 to 9 through their ordinal().
 * The table is filled once when the class initializes, and any constant not listed reads 0.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;

// $FF: synthetic class
@Keep
public final class ErrorFullSwitchMap {
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];

    static {
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.MoreInfo.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Internal.ordinal()] = 3;
        // For example, the slot at Pbct.Errors.Token.ordinal() yields 4, while a constant absent
        // from this list yields 0.
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Token.ordinal()] = 4;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Param.ordinal()] = 5;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.NotAllow.ordinal()] = 6;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.NotFound.ordinal()] = 7;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Unknown.ordinal()] = 8;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Bonded.ordinal()] = 9;
    }
}
