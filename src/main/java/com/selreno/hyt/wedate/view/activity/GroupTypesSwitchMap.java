/*
 * Maps Pbgroup.GroupTypes ordinals to case numbers: GT_Normal is 1, GT_Woyue is 2 and GT_None is
 * 3. Unlisted constants read 0.
 */
package com.selreno.hyt.wedate.view.activity;

import android.support.annotation.Keep;
import www.dittor.chat.Pbgroup;

// $FF: synthetic class
@Keep
public final class GroupTypesSwitchMap {
    public static final int[] $SwitchMap$www$dittor$chat$Pbgroup$GroupTypes = new int[Pbgroup.GroupTypes.values().length];

    static {
        $SwitchMap$www$dittor$chat$Pbgroup$GroupTypes[Pbgroup.GroupTypes.GT_Normal.ordinal()] = 1;
        $SwitchMap$www$dittor$chat$Pbgroup$GroupTypes[Pbgroup.GroupTypes.GT_Woyue.ordinal()] = 2;
        // Numbering follows the listing order, so GT_None gets 3 regardless of its ordinal.
        $SwitchMap$www$dittor$chat$Pbgroup$GroupTypes[Pbgroup.GroupTypes.GT_None.ordinal()] = 3;
    }
}
