/*
 * Holds three tables. Two are for Pbct.Errors and each marks only None as 1. The third is for
 * Pbct.JoinTypes and numbers JT_None as 1 and JT_Apply as 2. Unlisted slots read 0.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;

// $FF: synthetic class
@Keep
public final class ErrorJoinTypeSwitchMap {
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$JoinTypes;

    static {
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$Errors$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.None.ordinal()] = 1;
        // This array is sized from JoinTypes.values().length, so its index range follows that
        // enum's ordinals, not the Errors ordinals.
        $SwitchMap$www$dittor$chat$Pbct$JoinTypes = new int[Pbct.JoinTypes.values().length];
        $SwitchMap$www$dittor$chat$Pbct$JoinTypes[Pbct.JoinTypes.JT_None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$JoinTypes[Pbct.JoinTypes.JT_Apply.ordinal()] = 2;
    }
}
