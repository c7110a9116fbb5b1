// Stand-in for the Oppo push SDK (not served by any registry): only the members the app calls.
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {
    void onRegister(int responseCode, String registerId);
    void onUnRegister(int responseCode);
    void onSetPushTime(int responseCode, String pushTime);
    void onGetPushStatus(int responseCode, int status);
    void onGetNotificationStatus(int responseCode, int status);
    void onGetAliases(int responseCode, List<SubscribeResult> list);
    void onSetAliases(int responseCode, List<SubscribeResult> list);
    void onUnsetAliases(int responseCode, List<SubscribeResult> list);
    void onSetUserAccounts(int responseCode, List<SubscribeResult> list);
    void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list);
    void onGetUserAccounts(int responseCode, List<SubscribeResult> list);
    void onSetTags(int responseCode, List<SubscribeResult> list);
    void onUnsetTags(int responseCode, List<SubscribeResult> list);
    void onGetTags(int responseCode, List<SubscribeResult> list);
}
