/*
 * Listener given a success flag and a list of UserInfo values.
 */
package com.selreno.hyt.wedate.callback;

import java.util.ArrayList;

import www.dittor.chat.Pbct;

public interface UserListCallback {
    void onUserListLoaded(boolean success, ArrayList<Pbct.UserInfo> users);
}
