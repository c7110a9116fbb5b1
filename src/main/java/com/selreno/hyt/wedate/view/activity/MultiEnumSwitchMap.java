/*
 * Gathers eight ordinal-indexed tables for five enums: JoinGroupDialog.JoinState, Pbct.Errors,
 * Pbct.JoinTypes, Pbwy.PostTypes and Pbwy.GenderTypes. Each table turns a constant's ordinal()
 * into a small case number and leaves unlisted constants at 0. The two JoinState tables and the
 * three Errors tables cover different constants: the second JoinState table adds four states to
 * the first, and only the first Errors table numbers NotFound. Everything is built once in the
 * static initializer, on first use of the class.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

// $FF: synthetic class
@Keep
public final class MultiEnumSwitchMap {
    /**
     * JoinState is written with its fully qualified name because it is not imported. Calling
     * values() here initializes that enum whenever this class initializes.
     */
    public static final int[] $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState = new int[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.values().length];
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$JoinTypes;
    public static final int[] $SwitchMap$www$dittor$chat$Pbwy$PostTypes;
    public static final int[] $SwitchMap$www$dittor$chat$Pbwy$GenderTypes;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$;
    public static final int[] $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState$;
    public static final int[] $SwitchMap$www$dittor$chat$Pbct$Errors$$;

    static {
        // Apply and EnterGroup get the same numbers, 1 and 2, in both JoinState tables. Only the
        // second table covers Applied, Deadline, MemFull and GroupDissolution.
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.Apply.ordinal()] = 1;
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.EnterGroup.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbct$Errors = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.None.ordinal()] = 1;
        // NotFound reads 2 here but 0 in the other two Errors tables, which list None alone.
        $SwitchMap$www$dittor$chat$Pbct$Errors[Pbct.Errors.NotFound.ordinal()] = 2;
        // JT_None maps to 1 and JT_Apply to 2; any other JoinTypes constant reads 0.
        $SwitchMap$www$dittor$chat$Pbct$JoinTypes = new int[Pbct.JoinTypes.values().length];
        $SwitchMap$www$dittor$chat$Pbct$JoinTypes[Pbct.JoinTypes.JT_None.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbct$JoinTypes[Pbct.JoinTypes.JT_Apply.ordinal()] = 2;
        // PostTypes and GenderTypes get the same numbers that ErrorPostGenderSwitchMap gives them,
        // but these arrays are separate objects, so changing one table does not change the other.
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes = new int[Pbwy.PostTypes.values().length];
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes[Pbwy.PostTypes.PT_NonFriends.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes[Pbwy.PostTypes.PT_Friends.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes[Pbwy.PostTypes.PT_NoOne.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbwy$PostTypes[Pbwy.PostTypes.PT_All.ordinal()] = 4;
        $SwitchMap$www$dittor$chat$Pbwy$GenderTypes = new int[Pbwy.GenderTypes.values().length];
        $SwitchMap$www$dittor$chat$Pbwy$GenderTypes[Pbwy.GenderTypes.GT_Female.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbwy$GenderTypes[Pbwy.GenderTypes.GT_Male.ordinal()] = 2;
        $SwitchMap$www$dittor$chat$Pbwy$GenderTypes[Pbwy.GenderTypes.GT_All.ordinal()] = 3;
        $SwitchMap$www$dittor$chat$Pbct$Errors$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$[Pbct.Errors.None.ordinal()] = 1;
        // For example, JoinState.MemFull.ordinal() indexes this array and yields 5, while the same
        // ordinal in the first JoinState table yields 0.
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState$ = new int[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.values().length];
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState$[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.Apply.ordinal()] = 1;
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState$[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.EnterGroup.ordinal()] = 2;
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState$[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.Applied.ordinal()] = 3;
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState$[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.Deadline.ordinal()] = 4;
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState$[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.MemFull.ordinal()] = 5;
        $SwitchMap$com$selreno$hyt$wedate$view$custom$dialog$JoinGroupDialog$JoinState$[com.selreno.hyt.wedate.view.custom.dialog.JoinGroupDialog.JoinState.GroupDissolution.ordinal()] = 6;
        // The third Errors table is built last, in declaration order, and again marks only None as
        // 1.
        $SwitchMap$www$dittor$chat$Pbct$Errors$$ = new int[Pbct.Errors.values().length];
        $SwitchMap$www$dittor$chat$Pbct$Errors$$[Pbct.Errors.None.ordinal()] = 1;
    }
}
