/*
 * Listener handed a list of UserInfo values, with no success flag.
 */
package com.selreno.hyt.wedate.callback;

import java.util.ArrayList;

import www.dittor.chat.Pbct;

public interface SingleUserListCallback {
    void onSingleUserListLoaded(ArrayList<Pbct.UserInfo> users);
}
