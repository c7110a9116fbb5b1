/*
 * Singleton that registers the app with each vendor push channel that the caller allows and
 * PushChannelConfig enables, and keeps the resulting token. Credentials and allow flags go in
 * through chained setters before init. init joins the default EventBus and, only in the main
 * process, tries each channel in turn. Tokens reach pushToken in two ways: directly from the vivo
 * and OPPO callbacks, or as PushDeviceToken events from the receivers, which receiveDeviceToken
 * also saves per user. unregisterAll tears down the enabled channels, and destroy detaches the
 * instance.
 */
package com.selreno.hyt.wedate.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.bean.bus.PushDeviceToken;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.tools.PushChannelConfig;
import com.huawei.android.hms.agent.HMSAgent;
import com.meizu.cloud.pushsdk.PushManager;
import com.vivo.push.PushClient;
import com.vivo.push.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;

public class PushRegistrar {
    private static PushRegistrar instance = null;

    private PushRegistrar() {

    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the inner
     * check stops two threads that both passed the outer one from each building an instance.
     */
    public static PushRegistrar getInstance() {
        if (instance == null) {
            synchronized (PushRegistrar.class) {
                if (instance == null) {
                    instance = new PushRegistrar();
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters from EventBus before dropping the instance; afterwards getInstance builds a new
     * one with every setting back at its default.
     */
    public static void destroy() {
        if (null == instance) {
            return;
        }
        synchronized (PushRegistrar.class) {
            if (null != instance) {
                if (EventBus.getDefault().isRegistered(instance)) {
                    EventBus.getDefault().unregister(instance);
                }
                instance = null;
            }
        }
    }

    private Application application;

    /**
     * Passed to the SDKs at registration, and for Meizu also at unregistration, so they must be
     * set before init.
     */
    private String xiaomiAppId;
    private String xiaomiAppKey;
    private String meizuAppId;
    private String meizuAppKey;
    private String oppoAppKey;
    private String oppoAppSecret;

    /**
     * Set by each register method from PushChannelConfig, but only when that channel is allowed.
     * They decide what unregisterAll tears down and what getDeviceFirm reports.
     */
    private boolean huaweiEnabled;
    private boolean xiaomiEnabled;
    private boolean meizuEnabled;
    private boolean vivoEnabled;
    private boolean oppoEnabled;

    /**
     * Cleared by init even outside the main process, where no channel is registered; set again by
     * unregisterAll.
     */
    private boolean stopped = true;

    /**
     * Checked before PushChannelConfig; a false value skips the channel and leaves its enabled
     * flag as it was.
     */
    private boolean huaweiAllowed = true;
    private boolean xiaomiAllowed = true;
    private boolean meizuAllowed = true;
    private boolean vivoAllowed = true;
    private boolean oppoAllowed = true;

    private String pushToken = "";

    public PushRegistrar setXiaomiAppId(String xiaomiAppId) {
        this.xiaomiAppId = xiaomiAppId;
        return this;
    }

    public PushRegistrar setXiaomiAppKey(String xiaomiAppKey) {
        this.xiaomiAppKey = xiaomiAppKey;
        return this;
    }

    public PushRegistrar setMeizuAppId(String meizuAppId) {
        this.meizuAppId = meizuAppId;
        return this;
    }

    public PushRegistrar setMeizuAppKey(String meizuAppKey) {
        this.meizuAppKey = meizuAppKey;
        return this;
    }

    public PushRegistrar setOppoAppKey(String appKey) {
        this.oppoAppKey = appKey;
        return this;
    }

    public PushRegistrar setOppoAppSecret(String appSecret) {
        this.oppoAppSecret = appSecret;
        return this;
    }

    public PushRegistrar setHuaweiAllowed(boolean huaweiAllowed) {
        this.huaweiAllowed = huaweiAllowed;
        return this;
    }

    public PushRegistrar setXiaomiAllowed(boolean xiaomiAllowed) {
        this.xiaomiAllowed = xiaomiAllowed;
        return this;
    }

    public PushRegistrar setMeizuAllowed(boolean meizuAllowed) {
        this.meizuAllowed = meizuAllowed;
        return this;
    }

    public PushRegistrar setVivoAllowed(boolean vivoAllowed) {
        this.vivoAllowed = vivoAllowed;
        return this;
    }

    public PushRegistrar setOppoAllowed(boolean oppoAllowed) {
        this.oppoAllowed = oppoAllowed;
        return this;
    }

    /**
     * The isRegistered guard stops EventBus from throwing when init runs twice, and the subscriber
     * is in place before any channel can report a token.
     */
    public void init(Application context) {
        this.application = context;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (isMainProcess()) {
            registerHuawei();
            registerXiaomi();
            registerMeizu();
            registerVivo();
            registerOppo();
        }

        stopped = false;
    }

    /**
     * Returns the in-memory token if there is one. Otherwise it returns the copy saved for the
     * logged-in user, e.g. under "push_token_42" for uid 42. With no user, or uid 0, it returns
     * "".
     */
    public String getPushToken() {
        if (!TextUtils.isEmpty(pushToken)) {
            DebugLog.error("--->> get push token, device:" + getDeviceFirm().name() + ",token:" + pushToken);
            return pushToken;
        } else {
            Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
            if (userInfo != null && userInfo.getUid() != 0L) {
                String savedToken = (String) AppPrefs.INSTANCE.get("push_token_" + userInfo.getUid(), "");
                DebugLog.error("--->> get push token from sp, device:" + getDeviceFirm().name() + ",token:" + savedToken);
                return savedToken;
            }
        }
        return "";
    }

    /**
     * Later checks overwrite earlier ones, so the last enabled channel in the order huawei,
     * xiaomi, meizu, vivo, oppo wins: huawei plus oppo gives DF_oppo, and none enabled gives
     * DF_none.
     */
    public Pbuser.DeviceFirms getDeviceFirm() {
        Pbuser.DeviceFirms firms = Pbuser.DeviceFirms.DF_none;
        if (huaweiEnabled) {
            firms = Pbuser.DeviceFirms.DF_huawei;
        }
        if (xiaomiEnabled) {
            firms = Pbuser.DeviceFirms.DF_xiaomi;
        }
        if (meizuEnabled) {
            firms = Pbuser.DeviceFirms.DF_meizu;
        }
        if (vivoEnabled) {
            firms = Pbuser.DeviceFirms.DF_vivo;
        }
        if (oppoEnabled) {
            firms = Pbuser.DeviceFirms.DF_oppo;
        }
        return firms;
    }

    /**
     * Each step returns at once for a channel that was never enabled, and pushToken keeps its
     * value.
     */
    public void unregisterAll() {
        unregisterHuawei();
        unregisterXiaomi();
        unregisterMeizu();
        unregisterVivo();
        unregisterOppo();
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Deleting the HMS token needs the token itself, taken from memory or else from the current
     * user's saved copy; with neither, nothing is deleted, and the deleteToken result is ignored.
     */
    private void unregisterHuawei() {
        if (!huaweiEnabled) {
            return;
        }
        String targetToken = null;
        if (!TextUtils.isEmpty(pushToken)) {
            targetToken = pushToken;
        }
        if (TextUtils.isEmpty(targetToken)) {
            Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
            if (userInfo != null && userInfo.getUid() != 0L) {
                targetToken = (String) AppPrefs.INSTANCE.get("push_token_" + userInfo.getUid(), "");
            }
        }
        if (!TextUtils.isEmpty(targetToken)) {
            HMSAgent.Push.deleteToken(targetToken, code -> {
            });
        }
    }

    /**
     * Re-reads xiaomiAllowed and PushChannelConfig, so it does nothing when the channel is now
     * off.
     */
    public void reregisterXiaomi() {
        registerXiaomi();
    }

    private void unregisterXiaomi() {
        if (!xiaomiEnabled) {
            return;
        }

        MiPushClient.unregisterPush(application);
    }

    private void unregisterMeizu() {
        if (!meizuEnabled) {
            return;
        }
        PushManager.unRegister(application, meizuAppId, meizuAppKey);
    }

    private void unregisterVivo() {
        if (!vivoEnabled) {
            return;
        }
        PushClient.getInstance(application).turnOffPush(state -> DebugLog.error("-->> vivo unregister state: " + state));
    }

    private void unregisterOppo() {
        if (!oppoEnabled) {
            return;
        }
        com.coloros.mcssdk.PushManager.getInstance().unRegister();
    }

    /**
     * The main process is the one named after the package; the running-process list is scanned for
     * this pid with that name, and a null ActivityManager counts as not main.
     */
    private boolean isMainProcess() {
        Object manager = application.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) manager).getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == myPid && processInfo.processName.equals(mainProcessName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * HMSAgent.init must succeed before connect, which gets no activity. Only a connect result of
     * 0 requests a token. The token itself arrives through HuaweiPushReceiver.onToken, and the
     * getToken callback here only logs the request code.
     */
    private void registerHuawei() {
        if (!huaweiAllowed) {
            return;
        }
        huaweiEnabled = PushChannelConfig.isHuaweiEnabled();
        if (!huaweiEnabled) {
            return;
        }
        if (!HMSAgent.init(application)) {
            return;
        }
        HMSAgent.connect(null, rst -> {
            if (rst == 0) {
                HMSAgent.Push.getToken(getTokenResult -> DebugLog.error("--->> Huawei push get token code: " + getTokenResult));
            }
        });
    }

    /**
     * The result and token come back through XiaoMiPushReceiver.onReceiveRegisterResult.
     */
    private void registerXiaomi() {
        if (!xiaomiAllowed) {
            return;
        }
        xiaomiEnabled = PushChannelConfig.isXiaomiEnabled();
        if (!xiaomiEnabled) {
            return;
        }

        MiPushClient.registerPush(application, xiaomiAppId, xiaomiAppKey);
    }

    private void registerMeizu() {
        if (!meizuAllowed) {
            return;
        }
        meizuEnabled = PushChannelConfig.isMeizuEnabled();
        if (!meizuEnabled) {
            return;
        }
        PushManager.register(application, meizuAppId, meizuAppKey);
    }

    /**
     * Order matters: the device must support the service, checkManifest must pass (a
     * VivoPushException is logged and stops registration), and initialize must run before
     * turnOnPush.
     */
    private void registerVivo() {
        if (!vivoAllowed) {
            return;
        }
        vivoEnabled = PushChannelConfig.isVivoEnabled();
        if (!vivoEnabled) {
            return;
        }
        boolean support = PushClient.getInstance(application).isSupport();
        DebugLog.error("--->>Vivo support:" + support);
        if (!support) {
            return;
        }
        try {
            PushClient.getInstance(application).checkManifest();
        } catch (VivoPushException ex) {
            DebugLog.error("--->>Vivo check:" + ex.getMessage());
            return;
        }
        PushClient.getInstance(application).initialize();
        PushClient.getInstance(application).turnOnPush(state -> {
            DebugLog.error("---->> Vivo turn on push state: " + state);
            // State 0 is success; the reg id is then kept only in memory and is not saved to
            // AppPrefs the way receiveDeviceToken saves tokens.
            if (state == 0) {
                String regId = PushClient.getInstance(application).getRegId();
                if (!TextUtils.isEmpty(regId)) {
                    pushToken = regId;
                }
                DebugLog.error("-->>Vivo Regid:" + PushClient.getInstance(application).getRegId());
            }
        });
    }

    private void registerOppo() {
        if (!oppoAllowed) {
            return;
        }
        oppoEnabled = PushChannelConfig.isOppoEnabled();
        if (!oppoEnabled) {
            return;
        }
        // Stops on devices without OPPO push support; otherwise registers with the key and secret
        // set earlier.
        boolean support = com.coloros.mcssdk.PushManager.isSupportPush(application);
        DebugLog.error("--->> Oppo support push: " + support);
        if (!support) {
            return;
        }
        com.coloros.mcssdk.PushManager.getInstance().register(application, oppoAppKey, oppoAppSecret, new PushCallback() {
            @Override
            public void onRegister(int responseCode, String registerId) {
                // Response code 0 is success, and the register id is kept in memory only; the
                // other callbacks of this interface are empty.
                if (responseCode == 0) {
                    DebugLog.error("--->> Oppo push register success, token: " + registerId);
                    pushToken = registerId;
                } else {
                    DebugLog.error("--->> Oppo push register failed.");
                }
            }

            @Override
            public void onUnRegister(int i) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {

            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {

            }

            @Override
            public void onGetAliases(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onSetAliases(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetAliases(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onSetUserAccounts(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onGetUserAccounts(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onSetTags(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetTags(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onGetTags(int i, List<SubscribeResult> list) {

            }
        });
    }

    /**
     * Delivered on the main thread. Null or empty tokens are ignored, so a known token is never
     * blanked. The token is saved under the user's key only when a user with a non-zero uid is
     * logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveDeviceToken(PushDeviceToken deviceToken) {
        if (deviceToken == null || TextUtils.isEmpty(deviceToken.getToken())) {
            return;
        }
        pushToken = deviceToken.getToken();
        Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
        if (userInfo != null && userInfo.getUid() != 0L) {
            AppPrefs.INSTANCE.put("push_token_" + userInfo.getUid(), pushToken);
        }
        DebugLog.error("--->> PUSH register success: " + pushToken);
    }
}
