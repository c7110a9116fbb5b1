/*
 * Listener given a success flag, a GroupQueryInfoResponse and a list of UserInfo members.
 */
package com.selreno.hyt.wedate.callback;

import java.util.ArrayList;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;

public interface GroupUsersLoadCallback {
    void onGroupUsersLoaded(boolean success, Pbgroup.GroupQueryInfoResponse response, ArrayList<Pbct.UserInfo> members);
}
