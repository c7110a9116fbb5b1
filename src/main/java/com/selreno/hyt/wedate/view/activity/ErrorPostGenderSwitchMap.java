/*
 * Prepares seven ordinal-indexed tables. Five are for Pbct.Errors, and each marks only None as 1.
 * One numbers the Pbwy.PostTypes constants PT_NonFriends, PT_Friends, PT_NoOne and PT_All from 1
 * to 4. One numbers the Pbwy.GenderTypes constants GT_Female, GT_Male and GT_All from 1 to 3. The
 * static block allocates and fills them in declaration order, once, when the class is first used.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

// $FF: synthetic class
@Keep
public final class ErrorPostGenderSwitchMap {
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$$;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$$$;
    /**
     * Declared without a value, like the other fields after the first; the static block must
     * assign each of them exactly once.
     */
    public static final int[] $SwitchMap$www$dittor$chat$Pbwy$PostTypes;
    public static final int[] $SwitchMap$www$dittor$chat$Pbwy$GenderTypes;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$$$$;

    static {
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$Errors$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$Errors$$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$$[Pbct.Errors.None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$Errors$$$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$$$[Pbct.Errors.None.ordinal()] = 1;
        // Each table is sized by its own enum's values().length. For example, PT_NoOne.ordinal()
        // indexes this array and reads 3, and any PostTypes constant not listed reads 0.
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes = new int[Pbwy.PostTypes.values().length];
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes[Pbwy.PostTypes.PT_NonFriends.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes[Pbwy.PostTypes.PT_Friends.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes[Pbwy.PostTypes.PT_NoOne.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes[Pbwy.PostTypes.PT_All.ordinal()] = 4;
        $SwitchMap$www$dittor$chat$Pbwy$GenderTypes = new int[Pbwy.GenderTypes.values().length];
        // The case numbers follow this listing order, not the enum's ordinal order: GT_Female gets
        // 1 and GT_All gets 3, whatever their ordinals are.
        $SwitchMap$www$dittor$chat$Pbwy$GenderTypes[Pbwy.GenderTypes.GT_Female.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbwy$GenderTypes[Pbwy.GenderTypes.GT_Male.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbwy$GenderTypes[Pbwy.GenderTypes.GT_All.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbct$Errors$$$$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$$$$[Pbct.Errors.None.ordinal()] = 1;
    }
}
