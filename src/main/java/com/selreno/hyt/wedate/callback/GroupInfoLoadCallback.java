/*
 * Listener that receives, in one call, a success flag, an int, a GroupQueryInfoResponse, a user
 * list, an avatar list and a string.
 */
package com.selreno.hyt.wedate.callback;

import java.util.ArrayList;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;

public interface GroupInfoLoadCallback {
    void onGroupInfoLoaded(boolean success, int num, Pbgroup.GroupQueryInfoResponse response,
                           ArrayList<Pbct.UserInfo> users, ArrayList<String> avatars, String str);
}
