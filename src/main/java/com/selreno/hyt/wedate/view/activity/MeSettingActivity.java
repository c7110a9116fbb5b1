/*
 * Settings screen for the signed-in user. Each tappable row goes through one click handler, which
 * opens a web page, a chat, the app market, message settings or password change, or runs a
 * clearing task. Chat clearing chains three asynchronous store deletions through nested callbacks.
 * Cache clearing deletes app directories on an RxJava io thread and reports back on the main
 * thread. Sign-out first asks the server to log out; only a matching successful reply wipes stored
 * preferences, push registration and in-memory state, then leaves just the guide screen.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constant;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.callback.UserInfoCallback;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.BaseStore;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.receiver.PushRegistrar;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.GroupResultManager;
import com.selreno.hyt.wedate.view.custom.dialog.ConfirmDialog;
import com.selreno.hyt.wedate.view.custom.dialog.LoadingDialog;
import com.selreno.hyt.wedate.view.model.NetworkModel;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;

/**
 * Acts as its own click listener, so every row registered in initListeners lands in the single
 * onClick dispatch below.
 */
public final class MeSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Subscription of the cache-clearing task, kept so onDestroy can dispose it if the background
     * work is still running when the screen closes.
     */
    private Disposable disposable;
    /**
     * Sign-out confirmation: built in initData, given its confirm listener in initListeners and
     * cancelled again in clearUserData.
     */
    private ConfirmDialog signOutDialog;
    /**
     * Raw map from view id (a boxed Integer) to View, created lazily by findViewCached.
     */
    private HashMap viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        this.setStatusBarMode();
        // Created here so initListeners can attach its confirm listener; the listener is attached
        // only when this field is already set.
        this.signOutDialog = new ConfirmDialog((Context) this, R.style.dialog);
    }

    @Override
    public void initViews() {
        super.initViews();
        TextView versionView = (TextView) this.findViewCached(R.id.version);
        // The version label is a fixed literal, not read from package metadata, so it changes only
        // when this literal does.
        versionView.setText("1.1.1");
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) this.findViewCached(R.id.back)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.item_about)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.feedback)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.evaluation)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.news)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.clean_chat)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.clean_news_list)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.clean_all)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.privacy)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.modify)).setOnClickListener((View.OnClickListener) this);
        ((Button) this.findViewCached(R.id.sign_out)).setOnClickListener((View.OnClickListener) this);
        ((ConstraintLayout) this.findViewCached(R.id.cl_online)).setOnClickListener((View.OnClickListener) this);
        // Confirming the sign-out dialog starts the server logout; local data is cleared only
        // later, from that request's success callback.
        ConfirmDialog dialog = this.signOutDialog;
        if (dialog != null) {
            dialog.setListener((ConfirmDialog.ConfirmListener) (new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    logout();
                }
            }));
        }

    }

    @Override
    public void onClick(View v) {
        // Boxed so that a null view yields a null id. Each branch below checks id != null before
        // comparing, so a null view falls through every branch and does nothing.
        Integer id;
        if (v != null) {
            id = v.getId();
        } else {
            id = null;
        }

        if (id != null && id == R.id.back) {
            this.finish();
        } else if (id != null && id == R.id.item_about) {
            // Both web rows pass the page address under the "HTTP_CONNECT_URL" extra for
            // WebPageActivity to load.
            this.startActivity((new Intent((Context) this, WebPageActivity.class)).putExtra("HTTP_CONNECT_URL", "http://www.product.example/about.html"));
        } else if (id != null && id == R.id.feedback) {
            // Feedback is a chat with the account whose uid is 100001
            DBUser user = null;
            // The local user table is tried first. The network lookup below runs only when that
            // user is not cached, or when the app or dao is unavailable.
            APP app = APP.Companion.getInstance();
            if (app != null) {
                UserDao<DBUser> userDao = app.getUserDao();
                if (userDao != null) {
                    user = userDao.load(Long.valueOf(100001L));
                }
            }

            if (user != null) {
                // ChatActivity receives the user as a Parcelable plus the false group flag, which
                // marks a one-to-one chat.
                Intent intent = (new Intent((Context) this, ChatActivity.class)).putExtra("intent_to_chat_user_info", (Parcelable) user).putExtra("intent_to_chat_group", false);
                this.startActivity(intent);
            } else {
                (new NetworkModel()).queryUserByUid(100001L, (UserInfoCallback) (new UserInfoCallback() {
                    @Override
                    public final void onUserInfoLoaded(boolean success, Pbct.Errors errors, Pbct.UserInfo info) {
                        // All three conditions must hold. On failure, an error code or a null
                        // info, the callback does nothing, so the tap has no visible effect.
                        if (success && info != null && errors == Pbct.Errors.None) {
                            // Converts the server's UserInfo into the DBUser entity that both the
                            // dao and ChatActivity take.
                            DBUser loadedUser = DataConverter.toDBUser(info);
                            APP app = APP.Companion.getInstance();
                            if (app != null) {
                                UserDao<DBUser> userDao = app.getUserDao();
                                if (userDao != null) {
                                    // Caches the fetched user, so the next feedback tap takes the
                                    // local branch above and skips the network.
                                    userDao.insertOrReplaceInTx(loadedUser);
                                }
                            }

                            Intent intent = (new Intent((Context) MeSettingActivity.this, ChatActivity.class)).putExtra("intent_to_chat_user_info", (Parcelable) loadedUser).putExtra("intent_to_chat_group", false);
                            MeSettingActivity.this.startActivity(intent);
                        }

                    }
                }));
            }
        } else if (id != null && id == R.id.evaluation) {
            CommonUtils.Companion helper = CommonUtils.Companion;
            Context context = (Context) this;
            // startActivity throws ActivityNotFoundException when no installed app can handle this
            // market intent; the catch below turns that into a toast.
            Intent intent = helper.buildMarketIntent(context);

            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String message = this.getString(R.string.hw_has_not_install_market);
                this.showToast(context, message);
            }
        } else if (id != null && id == R.id.news) {
            this.startActivity(new Intent((Context) this, SettingMessageActivity.class));
        } else if (id != null && id == R.id.cl_online) {
            Context context = (Context) this;
            // Fixed notice with only a confirm button; its null listener means tapping it just
            // closes the dialog.
            AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle("").setMessage("功能暂未开放，尽情期待！").setPositiveButton((CharSequence) this.getString(R.string.string_conform_hw), (DialogInterface.OnClickListener) null).setCancelable(true).create();
            Window window = dialog.getWindow();
            // The animation is set before show() so that it applies to the opening.
            window.setWindowAnimations(R.style.dialog_anim);
            dialog.show();
            // -1 is DialogInterface.BUTTON_POSITIVE. getButton returns the button only once the
            // dialog has been shown, so the recolouring must follow show().
            dialog.getButton(-1).setTextColor(ContextCompat.getColor(context, R.color.color_007EFA));
        } else if (id != null && id == R.id.clean_chat) {
            Context context = (Context) this;
            // Confirming runs clearChatHistory; cancel has a null listener and only closes the
            // dialog.
            AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle("").setMessage((CharSequence) this.getString(R.string.conform_clear_all_chat_history_list)).setNegativeButton((CharSequence) this.getString(R.string.string_cancel_hw), (DialogInterface.OnClickListener) null).setPositiveButton((CharSequence) this.getString(R.string.string_conform_hw), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    clearChatHistory();
                }
            }).setCancelable(true).create();
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog_anim);
            dialog.show();
            // -2 is BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE; both are tinted after show() for
            // the same reason as above.
            dialog.getButton(-2).setTextColor(ContextCompat.getColor(context, R.color.color_007EFA));
            dialog.getButton(-1).setTextColor(ContextCompat.getColor(context, R.color.color_007EFA));
        } else if (id != null && id == R.id.clean_news_list) {
            Context context = (Context) this;
            // Same dialog pattern as the chat clearing above, except the confirm button runs
            // clearCache.
            AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle("").setMessage((CharSequence) this.getString(R.string.conform_clear_all_cache_file)).setNegativeButton((CharSequence) this.getString(R.string.string_cancel_hw), (DialogInterface.OnClickListener) null).setPositiveButton((CharSequence) this.getString(R.string.string_conform_hw), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    clearCache();
                }
            }).setCancelable(true).create();
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog_anim);
            dialog.show();
            dialog.getButton(-2).setTextColor(ContextCompat.getColor(context, R.color.color_007EFA));
            dialog.getButton(-1).setTextColor(ContextCompat.getColor(context, R.color.color_007EFA));
        } else if (id != null && id == R.id.clean_all) {
            Toast.makeText((Context) this, "all", Toast.LENGTH_SHORT).show();
        } else if (id != null && id == R.id.privacy) {
            this.startActivity((new Intent((Context) this, WebPageActivity.class)).putExtra("HTTP_CONNECT_URL", "http://www.product.example/privacy.html"));
        } else if (id != null && id == R.id.modify) {
            // Reuses RegisterActivity in password-change mode: the forget-password and
            // modify-password flags are true and phone binding is false.
            this.startActivity((new Intent((Context) this, RegisterActivity.class)).putExtra("intent_to_forget_password_state", true).putExtra("intent_to_binding_phone_state", false).putExtra("intent_to_mod_password", true));
        } else if (id != null && id == R.id.sign_out) {
            ConfirmDialog dialog = this.signOutDialog;
            if (dialog != null) {
                // The dialog is shown first and its message set afterwards; the field is re-read
                // and null-checked for each step.
                dialog.show();
            }

            dialog = this.signOutDialog;
            if (dialog != null) {
                String message = this.getString(R.string.string_sigin_out_desp);
                dialog.setMessage(message);
            }
        }

    }

    /**
     * Clears three stores one after another: contacts, then chat history, then conversations. Each
     * deletion starts only from the success callback of the one before it. The loading dialog is
     * dismissed in the last callback, or when a later step fails or its store is missing.
     */
    private final void clearChatHistory() {
        // Created per call and captured by the callbacks below, which dismiss it.
        final LoadingDialog loadingDialog = new LoadingDialog((Context) this);
        loadingDialog.show();
        APP app = APP.Companion.getInstance();
        if (app != null) {
            GroupChatHistoryStore<Contact> contactStore = app.getMomentDao();
            if (contactStore != null) {
                // Step one of three; its callback decides whether step two starts.
                contactStore.deleteAllAsync(Contact.class, (BaseStore.CompletionCallback) (new BaseStore.CompletionCallback() {
                    @Override
                    public final void onComplete(boolean success) {
                        if (success) {
                            APP app = APP.Companion.getInstance();
                            if (app != null) {
                                ChatHistoryStore<DBChatHistory> chatHistoryStore = app.getChatDao();
                                if (chatHistoryStore != null) {
                                    chatHistoryStore.deleteAllAsync(DBChatHistory.class, (BaseStore.CompletionCallback) (new BaseStore.CompletionCallback() {
                                        @Override
                                        public final void onComplete(boolean success) {
                                            if (success) {
                                                APP app = APP.Companion.getInstance();
                                                if (app != null) {
                                                    ChatDao<DBConversation> conversationDao = app.getSettingDao();
                                                    if (conversationDao != null) {
                                                        conversationDao.deleteAllAsync(DBConversation.class, (BaseStore.CompletionCallback) (new BaseStore.CompletionCallback() {
                                                            @Override
                                                            public final void onComplete(boolean success) {
                                                                loadingDialog.dismiss();
                                                                String message;
                                                                if (success) {
                                                                    message = MeSettingActivity.this.getString(R.string.hw_clear_chat_history_success);
                                                                    MeSettingActivity.this.showToast((Context) MeSettingActivity.this, message);
                                                                } else {
                                                                    message = MeSettingActivity.this.getString(R.string.hw_clear_chat_history_failed);
                                                                    MeSettingActivity.this.showToast((Context) MeSettingActivity.this, message);
                                                                }

                                                            }
                                                        }));
                                                        // Returning here hands the dialog to the third
                                                        // callback. Falling through means the step failed or
                                                        // the conversation store was missing, so the failure
                                                        // path below runs.
                                                        return;
                                                    }
                                                }
                                            }
                                            // Reached when the chat-history deletion failed or the
                                            // conversation store was unavailable.
                                            loadingDialog.dismiss();
                                            MeSettingActivity.this.showToast((Context) MeSettingActivity.this, MeSettingActivity.this.getString(R.string.hw_clear_chat_history_failed));
                                        }
                                    }));
                                    // Same hand-off: the rest of this callback runs only when step
                                    // one failed or step two's store was missing.
                                    return;
                                }
                            }
                        }
                        // Example: if contacts are deleted but app.getChatDao() returns null,
                        // execution reaches here, dismisses the dialog and reports failure, while
                        // chat history and conversations stay untouched.
                        loadingDialog.dismiss();
                        String message = MeSettingActivity.this.getString(R.string.hw_clear_chat_history_failed);
                        MeSettingActivity.this.showToast((Context) MeSettingActivity.this, message);

                    }
                }));
            }
        }

    }

    /**
     * Runs deleteCacheFiles off the main thread and reports back on it; the subscription is stored
     * in disposable so onDestroy can stop it.
     */
    private final void clearCache() {
        final LoadingDialog loadingDialog = new LoadingDialog((Context) this);
        loadingDialog.show();
        this.disposable = Observable.create((ObservableOnSubscribe<Boolean>) (new ObservableOnSubscribe<Boolean>() {
            @Override
            public final void subscribe(ObservableEmitter<Boolean> emitter) {
                // Runs on the Schedulers.io thread chosen below, so the file deletion and database
                // updates block that thread, not the UI.
                deleteCacheFiles();
                // Always emits true, whatever deleteCacheFiles managed to delete, so the success
                // toast shows whenever this completes.
                emitter.onNext(true);
                emitter.onComplete();
            }
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) (new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                // Runs on the main thread via observeOn, which lets it dismiss the dialog and show
                // a toast.
                loadingDialog.dismiss();
                String message = MeSettingActivity.this.getString(R.string.hw_clear_cache_success);
                MeSettingActivity.this.showToast((Context) MeSettingActivity.this, message);
            }
        }));
    }

    /**
     * Deletes the internal cache and files directories, then the external cache when storage is
     * mounted, then blanks notes on stored groups. Called on a background thread from clearCache.
     */
    private final void deleteCacheFiles() {
        File cacheDir = this.getCacheDir();
        File filesDir = this.getFilesDir();
        if (cacheDir != null) {
            // deleteRecursively also deletes the directory itself; its boolean result is not
            // checked here.
            this.deleteRecursively(cacheDir);
        }

        if (filesDir != null) {
            this.deleteRecursively(filesDir);
        }

        // "mounted" is the value of Environment.MEDIA_MOUNTED, so the external cache directory is
        // touched only when external storage is available.
        if (Intrinsics.areEqual((Object) Environment.getExternalStorageState(), (Object) "mounted")) {
            File externalCacheDir = this.getExternalCacheDir();
            if (externalCacheDir != null) {
                this.deleteRecursively(externalCacheDir);
            }
        }

        APP app = APP.Companion.getInstance();
        GroupStore<GroupInfo> groupStore;
        List<GroupInfo> groups;
        // groupStore is assigned inside the condition and fetched once for loading; the loop below
        // fetches the store again for each update.
        if (app != null && (groupStore = app.getFollowDao()) != null) {
            groups = groupStore.loadAll(GroupInfo.class);
        } else {
            groups = null;
        }

        if (groups != null && !groups.isEmpty()) {
            for (GroupInfo group : groups) {
                // Only groups with a non-empty pinyin value get their note set to "" and written
                // back; other groups keep their notes.
                if (group != null && !TextUtils.isEmpty((CharSequence) group.getPinyin())) {
                    group.setNote("");
                    APP currentApp = APP.Companion.getInstance();
                    if (currentApp != null) {
                        GroupStore<GroupInfo> store = currentApp.getFollowDao();
                        if (store != null) {
                            store.update(group);
                        }
                    }
                }
            }
        }

    }

    /**
     * Depth-first: children are deleted before their parent, since File.delete fails on a
     * non-empty directory. It stops at the first child that cannot be deleted and returns false
     * without touching the rest or the parent. Example: a dir holding file a and folder b with
     * file c deletes a, then c, then b, then dir, in the order list() gives; if a fails, nothing
     * else is tried. A null or empty list() goes straight to deleting the entry itself.
     */
    private final boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null && children.length != 0) {
                for (String child : children) {
                    if (!this.deleteRecursively(new File(file, child))) {
                        return false;
                    }
                }
            }
        }

        return file.delete();
    }

    /**
     * Runs only after the server confirmed logout. Per-user keys are removed before app.logout()
     * runs, with APP.Companion.getUserInfo() read each time for the uid suffix.
     */
    private final void clearUserData() {
        ConfirmDialog dialog = this.signOutDialog;
        if (dialog != null) {
            // Closes the confirmation dialog that started the sign-out.
            dialog.cancel();
        }

        AppPrefs prefs = AppPrefs.INSTANCE;
        // Account-wide keys are removed first: uid, token, phone number, zone and salt.
        prefs.remove(Constant.UID_NAME);
        prefs = AppPrefs.INSTANCE;
        prefs.remove(Constant.TOKEN_NAME);
        prefs = AppPrefs.INSTANCE;
        prefs.remove(Constant.PHONE_NUMBER_NAME);
        prefs = AppPrefs.INSTANCE;
        prefs.remove(Constant.PHONE_ZONE);
        prefs = AppPrefs.INSTANCE;
        prefs.remove(Constant.SALT);
        prefs = AppPrefs.INSTANCE;
        prefs.remove(Constant.SALT);
        // Per-user keys end with the uid of the signed-in user
        prefs = AppPrefs.INSTANCE;
        Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
        // The uid goes through String.valueOf as a boxed Long. Example: uid 42 gives "up_fri_42",
        // while a null user info gives the suffix "null".
        String key = (new StringBuilder()).append("up_fri_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("up_bla_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("up_app_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("up_gro_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("push_token_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("up_mywoyue_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("amp_latitude_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("amp_longitude_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("up_newfriend_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        prefs = AppPrefs.INSTANCE;
        userInfo = APP.Companion.getUserInfo();
        key = (new StringBuilder()).append("up_citys_").append(String.valueOf(userInfo != null ? Long.valueOf(userInfo.getUid()) : null)).toString();
        prefs.remove(key);
        // After the preferences, these reset push registration, cached group results, the app
        // session and chat presenter state, in that order.
        PushRegistrar.getInstance().unregisterAll();
        GroupResultManager.getInstance().clear();
        APP app = APP.Companion.getInstance();
        app.logout();
        ChatPresenter.reset();
        // Every other activity in the stack is finished, then the guide screen starts and this one
        // finishes, so the guide ends up alone.
        ActivityStack.Companion.getInstance().finishActivitiesExceptClass(this.getClass());
        this.startActivity((new Intent((Context) this, GuideActivity.class)));
        this.finish();
    }

    private final void logout() {
        // The outcome depends on the server's reply: local data is wiped only on success, so a
        // failed request leaves the stored session in place.
        ChatPresenter.getInstance().userLogout(new ProtoSendCallback<Pbuser.UserLogoutResponse>() {
            @Override
            public void onSucceeded(long seq, Pbuser.UserLogoutResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(seq, response);
                // The sequence must equal Constant.REQUEST_SEQ and the status must be Errors.None;
                // any other reply is ignored.
                if (seq == Constant.REQUEST_SEQ && response != null && response.getStatus() == Pbct.Errors.None) {
                    clearUserData();
                }

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Shows a message chosen by the error code; no local data is touched.
                MeSettingActivity.this.showErrorMessage((Context) MeSettingActivity.this, code);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the cache task if it is still running, so its main-thread consumer does not run
        // after the activity is destroyed.
        if (this.disposable != null) {
            if (!this.disposable.isDisposed()) {
                this.disposable.dispose();
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_setting;
    }

    @Override
    public View findViewCached(int viewId) {
        // The map is created on first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        // A null result is stored too, but a stored null reads the same as a miss, so such ids are
        // looked up again on each call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}
