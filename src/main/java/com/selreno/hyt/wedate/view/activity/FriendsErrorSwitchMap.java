/*
 * Holds two tables, both indexed by ordinal() and defaulting to 0. One numbers five
 * Pbfriend.FriendsTypes constants, from FT_None as 1 through FT_Queued as 5. The other is for
 * Pbct.Errors and marks only None as 1.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbfriend;

// $FF: synthetic class
@Keep
public final class FriendsErrorSwitchMap {
    public static final int[] $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes = new int[Pbfriend.FriendsTypes.values().length];
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors;

    static {
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_New.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Old.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Black.ordinal()] = 4;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Queued.ordinal()] = 5;
        // Unlike the FriendsTypes table, this field has no initializer, so the static block must
        // allocate it before writing its single entry.
        $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
    }
}
