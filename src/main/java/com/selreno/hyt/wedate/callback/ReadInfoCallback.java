/*
 * Listener given a success flag, an int code and a QueryMessageReadInfoResponse.
 */
package com.selreno.hyt.wedate.callback;

import www.dittor.chat.Pbmsg;

public interface ReadInfoCallback {
    void onReadInfoLoaded(boolean success, int code, Pbmsg.QueryMessageReadInfoResponse response);
}
