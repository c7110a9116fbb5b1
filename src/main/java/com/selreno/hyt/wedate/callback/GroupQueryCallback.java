/*
 * Listener given a success flag and a GroupQueryInfoResponse in one call.
 */
package com.selreno.hyt.wedate.callback;

import www.dittor.chat.Pbgroup;

public interface GroupQueryCallback {
    void onGroupQueried(boolean success, Pbgroup.GroupQueryInfoResponse response);
}
