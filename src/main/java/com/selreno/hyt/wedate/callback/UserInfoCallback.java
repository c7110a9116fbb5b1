/*
 * Listener given a success flag, an Errors value and one UserInfo.
 */
package com.selreno.hyt.wedate.callback;

import www.dittor.chat.Pbct;

public interface UserInfoCallback {
    void onUserInfoLoaded(boolean success, Pbct.Errors errors, Pbct.UserInfo info);
}
