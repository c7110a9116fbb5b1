/*
 * Builds four int tables that turn an enum constant's ordinal() into a case number. Three are for
 * Pbct.Errors, and each marks only None as 1. The fourth numbers five Pbfriend.FriendsTypes
 * constants from 1 to 5. All of them are filled once in the static initializer when the class is
 * first used, and slots for unlisted constants keep Java's default 0.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbfriend;

// $FF: synthetic class
@Keep
public final class ErrorFriendsTypeSwitchMap {
    /**
     * Static initializers run in textual order, so this array is allocated before the static block
     * runs and the block's first assignment finds it ready.
     */
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];
    public static final int[] $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$$;

    static {
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
        // This array is sized by FriendsTypes.values().length rather than by the Errors count, so
        // its index range matches that enum's ordinals.
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes = new int[Pbfriend.FriendsTypes.values().length];
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_New.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Old.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Black.ordinal()] = 4;
        $SwitchMap$www$dittor$chat$Pbfriend$FriendsTypes[Pbfriend.FriendsTypes.FT_Queued.ordinal()] = 5;
        $SwitchMap$www$dittor$chat$Pbct$Errors$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$Errors$$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$$[Pbct.Errors.None.ordinal()] = 1;
    }
}
