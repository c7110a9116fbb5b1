/*
 * Keeps two independent Pbct.Errors tables that number the same constants differently. The first
 * gives case numbers 1 to 7 to None, Internal, Unknown, Param, Token, NotFound and NotAllow. The
 * second gives 1 to 9 to nine constants, including MoreInfo and Bonded. Both are indexed by a
 * constant's ordinal() and are filled once at class initialization.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;

// $FF: synthetic class
@Keep
public final class ErrorOrderSwitchMap {
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$;

    static {
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
        // Case numbers are local to each array: Internal is 2 here but 3 in the second table, so a
        // value read from one table means nothing in the other.
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Internal.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Unknown.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Param.ordinal()] = 4;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.Token.ordinal()] = 5;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.NotFound.ordinal()] = 6;
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.NotAllow.ordinal()] = 7;
        // MoreInfo and Bonded are not listed in the first table, so their slots there read 0,
        // while this table gives them 2 and 9.
        $SwitchMap$www$dittor$chat$Pbct$Errors$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.MoreInfo.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.Internal.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.Token.ordinal()] = 4;
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.Param.ordinal()] = 5;
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.NotAllow.ordinal()] = 6;
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.NotFound.ordinal()] = 7;
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.Unknown.ordinal()] = 8;
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.Bonded.ordinal()] = 9;
    }
}
