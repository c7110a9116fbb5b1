/*
 * Listener given a success flag, an Errors value and a list of WyUserInfo entries.
 */
package com.selreno.hyt.wedate.callback;

import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

public interface WyUserListCallback {
    void onWyUserListLoaded(boolean success, Pbct.Errors errors, List<Pbwy.WyUserInfo> users);
}
