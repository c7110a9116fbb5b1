/*
 * Listener given a success flag, a GroupQueryInfoResponse, a list of member strings and one more
 * string.
 */
package com.selreno.hyt.wedate.callback;

import java.util.ArrayList;

import www.dittor.chat.Pbgroup;

public interface GroupMembersLoadCallback {
    void onGroupMembersLoaded(boolean success, Pbgroup.GroupQueryInfoResponse response, ArrayList<String> members, String str);
}
