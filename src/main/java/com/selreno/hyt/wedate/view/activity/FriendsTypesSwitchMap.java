/*
 * Translates Pbfriend.FriendsTypes ordinals into the case numbers 1 to 5, in the order FT_None,
 * FT_New, FT_Old, FT_Black, FT_Queued. Any other constant reads 0.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbfriend;

// $FF: synthetic class
@Keep
public final class FriendsTypesSwitchMap {
    public static final int[] $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes = new int[Pbfriend.FriendsTypes.values().length];

    static {
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_New.ordinal()] = 2;
        // For example, FT_Old.ordinal() picks the slot that holds 3, whatever that ordinal value
        // is.
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Old.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Black.ordinal()] = 4;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Queued.ordinal()] = 5;
    }
}
