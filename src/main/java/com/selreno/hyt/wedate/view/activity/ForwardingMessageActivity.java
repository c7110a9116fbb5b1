/*
 * Lets the user pick a recent chat, a searched friend or a searched group, and sends a shared item
 * to it. initViews reads the ShareMessageBean extra, whose flags choose the route. It then copies
 * the main screen's chat list into the history list and builds both adapters. initListeners wires
 * clicks and live search onto those adapters, so it depends on initViews having run first. A click
 * takes one of three routes: a WoYue share is serialized and sent directly, a QR share's picture
 * is re-uploaded and sent as a picture message, and anything else opens ForwardingDialog.
 */
package com.selreno.hyt.wedate.view.activity;

import com.zhouyou.http.body.UIProgressResponseCallBack;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.EasyHttp;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatContent;
import com.selreno.hyt.wedate.bean.ChatListBean;
import com.selreno.hyt.wedate.bean.MessageContent;
import com.selreno.hyt.wedate.bean.SearchUserBean;
import com.selreno.hyt.wedate.bean.ShareMessageBean;
import com.selreno.hyt.wedate.bean.UploadFileResult;
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean;
import com.selreno.hyt.wedate.callback2.ItemSelectListener;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.view.adapter.recycler.RecallMessageChatAdapter;
import com.selreno.hyt.wedate.view.adapter.recycler.UserSearchAdapter;
import com.selreno.hyt.wedate.view.dialog.ForwardingDialog;
import com.selreno.hyt.wedate.view.fragment.main.ChatFragment;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

/**
 * 转发给好友界面
 */
public class ForwardingMessageActivity extends BaseActivity {
    private TextView backView;
    private EditText searchInput;
    private RecyclerView historyList, searchList;
    private RecallMessageChatAdapter historyAdapter;
    private UserSearchAdapter searchAdapter;
    /**
     * Backs historyAdapter directly, and history click positions index into it. It is filled in
     * place with addAll so the adapter keeps seeing the same list.
     */
    private ArrayList<ChatListBean> chatItems = new ArrayList<>();
    /**
     * Backs searchAdapter, and search click positions index into it. It is cleared and refilled in
     * place on every keystroke rather than replaced.
     */
    private ArrayList<SearchUserBean> searchResults = new ArrayList<>();
    /**
     * Copied from the share extra in initViews. If the extra is missing, all three keep their
     * false defaults.
     */
    private boolean isGroupShare = false, isOutsideShare = false, isWoYueShare = false;
    /**
     * Entries whose uid or gid equals this value are left out of the history and search lists,
     * depending on the share kind.
     */
    private long selfId = 0;
    private ShareMessageBean shareMessage;
    /**
     * Created on the first non-QR, non-WoYue pick and reused for later picks.
     */
    private ForwardingDialog forwardingDialog;


    @Override
    public void initData(Bundle savedInstanceState) {
        // Only looks up views here. The adapters are attached later, in loadChatHistory.
        super.initData(savedInstanceState);
        setStatusBarMode();
        backView = findViewById(R.id.tv_back);
        searchInput = findViewById(R.id.search);
        historyList = findViewById(R.id.rv_histories);
        searchList = findViewById(R.id.rv_search);
        searchList.clearFocus();
    }


    @Override
    public void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // The extra is optional. Without it, shareMessage stays null and the share flags keep
        // their defaults.
        Parcelable parcelable = intent.getParcelableExtra("intent_to_share_message");
        if (parcelable != null) {
            shareMessage = (ShareMessageBean) parcelable;
            isGroupShare = shareMessage.isGroup();
            isOutsideShare = shareMessage.isOutside();
            isWoYueShare = shareMessage.isWoYue();
        }
        // Called here so that both adapters exist before initListeners registers click handlers on
        // them.
        loadChatHistory();
    }


    @Override
    public void initListeners() {
        super.initListeners();
        backView.setOnClickListener(v -> finish());

        // A group row passes an empty icon plus the group's avatar array. A one-to-one row passes
        // the user's avatar and no array. A one-to-one row with no DBUser is ignored on click.
        historyAdapter.setOnItemClickedListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                ChatListBean item = chatItems.get(position);
                if (item.isGroup()) {
                    long target = item.getGid();
                    if (isWoYueShare) {
                        // 直接发送消息
                        sendShareMessage(true, target);
                    } else {
                        forwardToTarget(true, target, item.getGname(), "", item.getGavatar());
                    }
                } else {
                    DBUser user = item.getUser();
                    if (user != null) {
                        long target = user.getUid();
                        if (isWoYueShare) {
                            sendShareMessage(false, target);
                        } else {
                            forwardToTarget(false, target, user.getName(), user.getAvatar(),null);
                        }
                    }
                }
            }
        });
        // Positions index searchResults, which the text watcher fills with friends first and
        // groups after. Both kinds carry their id in getId, so only the isGroup flag separates
        // them.
        searchAdapter.setOnItemClickedListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                SearchUserBean userBean = searchResults.get(position);
                if (userBean.isGroup()) {
                    long target = userBean.getId();
                    if (isWoYueShare) {
                        sendShareMessage(true, target);
                    } else {
                        forwardToTarget(true, target, userBean.getName(), userBean.getAvatar(),null);
                    }
                } else {
                    long target = userBean.getId();
                    if (isWoYueShare) {
                        sendShareMessage(false, target);
                    } else {
                        forwardToTarget(false, target, userBean.getName(), userBean.getAvatar(),null);
                    }
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the EditText instead of s. Both hold the same text at this point.
                String keyword = searchInput.getText().toString();
                // An empty box drops all results, clears the adapter keyword and brings the
                // history list back.
                if (keyword.isEmpty()) {
                    searchResults.clear();
                    searchAdapter.setKeyword("");
                    searchAdapter.notifyDataSetChanged();
                    searchList.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                } else {
                    // Results are rebuilt from scratch on each change, friends first and then
                    // groups. A missing APP instance or missing DAOs leave the list empty.
                    searchResults.clear();
                    APP app = APP.Companion.getInstance();
                    if (app != null) {
                        // 搜索好友
                        UserDao<DBUser> userDao = app.getUserDao();
                        if (userDao != null) {
                            List<DBUser> users = userDao.search(keyword);
                            if (!users.isEmpty()) {
                                for (int i = 0; i < users.size(); i++) {
                                    String follow = "";
                                    DBUser user = users.get(i);
                                    Pbct.UserInfo info = APP.Companion.getUserInfo();
                                    // 不能转给自己
                                    if (info != null && user.getUid() == info.getUid()) {
                                        continue;
                                    }
                                    // The header label goes to the first friend row listed.
                                    if (searchResults.isEmpty()) {
                                        follow = "好友";
                                    }
                                    // Every branch shows the contact note when present and
                                    // otherwise the account name. Outside and group shares list
                                    // every remaining friend. Other shares also drop a uid equal
                                    // to selfId.
                                    if (isOutsideShare) {
                                        String name = TextUtils.isEmpty(user.getNote()) ? user.getName() : user.getNote();
                                        searchResults.add(new SearchUserBean(follow, user.getAvatar(), false, name, user.getUid()));
                                    } else {
                                        if (isGroupShare) {
                                            String name = TextUtils.isEmpty(user.getNote()) ? user.getName() : user.getNote();
                                            searchResults.add(new SearchUserBean(follow, user.getAvatar(), false, name, user.getUid()));
                                        } else {
                                            if (user.getUid() != selfId) {
                                                String name = TextUtils.isEmpty(user.getNote()) ? user.getName() : user.getNote();
                                                searchResults.add(new SearchUserBean(follow, user.getAvatar(), false, name, user.getUid()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 搜索群
                        GroupStore<GroupInfo> groupStore = app.getFollowDao();
                        if (groupStore != null) {
                            List<GroupInfo> groups = groupStore.search(keyword);
                            if (!groups.isEmpty()) {
                                for (int i = 0; i < groups.size(); i++) {
                                    String follow = "";
                                    GroupInfo groupInfo = groups.get(i);
                                    // Only the first matched group gets the group header. For
                                    // example, friends [me, Ann] and groups [G1, G2] give the rows
                                    // Ann (friend label), G1 (group label) and G2 (no label).
                                    // Groups are added with an empty avatar string.
                                    if (i == 0) {
                                        follow = "群聊";
                                    }
                                    if (isOutsideShare) {
                                        searchResults.add(new SearchUserBean(follow, "", true, groupInfo.getName(), groupInfo.getGid()));
                                    } else {
                                        // Outside shares keep every group. Otherwise, a group is
                                        // dropped only during a group share when its gid equals
                                        // selfId.
                                        if (!isGroupShare || groupInfo.getGid() != selfId) {
                                            searchResults.add(new SearchUserBean(follow, "", true, groupInfo.getName(), groupInfo.getGid()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    searchAdapter.setKeyword(keyword);
                    searchAdapter.notifyDataSetChanged();
                    // When nothing matches, the history list stays in view instead of an empty
                    // search list.
                    if (searchResults.isEmpty()) {
                        searchList.setVisibility(View.GONE);
                        historyList.setVisibility(View.VISIBLE);
                    } else {
                        searchList.setVisibility(View.VISIBLE);
                        historyList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Copies the current chat list from the main screen, reached through the activity stack and
     * its ChatFragment, into chatItems. It then creates both adapters on the first call and shows
     * the history list. If MainActivity, the fragment or its list is missing, the history stays
     * empty but the adapters are still built.
     */
    private void loadChatHistory() {
        MainActivity activity = ActivityStack.Companion.getInstance().getActivity(MainActivity.class);
        if (activity != null) {
            Fragment fragment = activity.findFragmentByName(ChatFragment.class.getSimpleName());
            if (fragment != null) {
                ArrayList<ChatListBean> chatlist = ((ChatFragment) fragment).getChatList();
                if (chatlist != null && !chatlist.isEmpty()) {
                    ArrayList<ChatListBean> items = new ArrayList<>();
                    for (int i = 0; i < chatlist.size(); i++) {
                        ChatListBean item = chatlist.get(i);
                        // System conversations are never offered as forwarding targets.
                        if (item.isSystem()) {
                            continue;
                        }
                        // In a group share, every one-to-one chat is kept, plus each group whose
                        // gid differs from selfId. Otherwise every group is kept, plus each
                        // one-to-one chat that has a user whose uid differs from selfId. Example
                        // with selfId 0 and not a group share: [system, group 5, chat without
                        // user, user 7] yields group 5 and user 7.
                        if (isGroupShare) {
                            if (!item.isGroup() || item.getGid() != selfId) {
                                items.add(chatlist.get(i));
                            }
                        } else {
                            if (!item.isGroup()) {
                                DBUser user = item.getUser();
                                if (user != null) {
                                    if (user.getUid() != selfId) {
                                        items.add(chatlist.get(i));
                                    }
                                }
                            } else {
                                items.add(chatlist.get(i));
                            }
                        }
                    }
                    if (!items.isEmpty()) {
                        chatItems.addAll(items);
                    }
                }
            }
        }
        // These null checks make the adapter setup run once, since the click listeners are
        // registered on these exact instances.
        if (historyAdapter == null) {
            historyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            historyAdapter = new RecallMessageChatAdapter(this, chatItems);
            historyList.setAdapter(historyAdapter);
        }
        historyAdapter.notifyDataSetChanged();
        if (searchAdapter == null) {
            searchList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            searchAdapter = new UserSearchAdapter(this, searchResults);
            searchList.setAdapter(searchAdapter);
        }
        // Starts on the history view. The text watcher switches to the search list only when a
        // keyword yields results.
        searchList.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
        searchAdapter.notifyDataSetChanged();
    }

    // 直接发送分享内容
    private void sendShareMessage(final boolean isGroup, final long uid) {
        // With no share payload, nothing is sent and the screen stays open.
        if (shareMessage.getShare() == null) {
            return;
        }
        Object o = shareMessage.getShare();
        Gson gson = new Gson();
        // Gson serializes the payload object as it stands, and the JSON string becomes the message
        // content. The target id is passed twice to sendMessage.
        String content = gson.toJson(o);
        ChatPresenter.getInstance()
                .sendMessage(isGroup, uid, uid, 0, 9, 0,
                        content, "", new ProtoSendCallback<Pbmsg.MessageToResponse>() {
                            @Override
                            public void onSucceeded(long sq, Pbmsg.MessageToResponse response) throws InvalidProtocolBufferException {
                                super.onSucceeded(sq, response);
                                // Success requires the reply to carry Constants.sequenceA and a
                                // None status. Any other sequence, a null response or another
                                // status shows the failure toast. The screen closes in every case.
                                if (sq == Constants.sequenceA && response != null && response.getStatus() == Pbct.Errors.None) {
                                    showToast(ForwardingMessageActivity.this, R.string.hw_share_success);
                                } else {
                                    showToast(ForwardingMessageActivity.this, R.string.hw_share_failed);
                                }
                                finish();
                            }

                            @Override
                            public void onError(int errcode, String message) {
                                super.onError(errcode, message);
                                showToast(ForwardingMessageActivity.this, R.string.hw_share_failed);
                                finish();
                            }
                        });
    }

    private void forwardToTarget(boolean isGroup, long target, String name, String icon, String[] avatars) {
        // QR shares carry a picture that is re-uploaded before sending. Every other share goes
        // through the confirmation dialog.
        if (shareMessage.isQR()) {
            // 图片转发
            forwardPicMessage(isGroup, target);
        } else {
            showForwardDialog(isGroup, target, name, icon, avatars);
        }
    }

    private void showForwardDialog(boolean isGroup, long target, String name, String icon, String[] avatar) {
        // Without content there is nothing to show in the dialog, so the click does nothing.
        if (shareMessage.getContent() == null) {
            return;
        }
        if (forwardingDialog == null) {
            forwardingDialog = new ForwardingDialog(this);
        }
        // finish is handed to the dialog as its callback, so the dialog can close this screen.
        forwardingDialog.showForward(shareMessage.getContent(), isGroup, target, name, icon, avatar, this::finish
                );
    }

    private void forwardPicMessage(boolean isGroup, long target) {
        // Walks from ChatContent to MessageContent to its md string, which holds the picture as
        // JSON. A missing step, a fastjson parse failure or an empty file path each show the
        // failure toast and close the screen.
        ChatContent chatContent = shareMessage.getContent();
        if (chatContent == null) {
            showToast(this, R.string.hw_share_failed);
            finish();
            return;
        }
        MessageContent mc = chatContent.getContent();
        if (mc == null) {
            showToast(this, R.string.hw_share_failed);
            finish();
            return;
        }
        String md = mc.getMd();
        try {
            ChatPicBean pic = JSON.parseObject(md, ChatPicBean.class);
            // Here the file field holds a local path. uploadFileAndForward replaces it with the
            // server file id before the picture is sent.
            String path = pic.getFile();
            if (!TextUtils.isEmpty(path)) {
                // 上传图片
                uploadFileAndForward(path, pic, isGroup, target);
            } else {
                showToast(this, R.string.hw_share_failed);
                finish();
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            showToast(this, R.string.hw_share_failed);
            finish();
        }
    }

    /**
     * Uploads the local file as the multipart field file, with access token and timestamp. It then
     * puts the first returned fid into the picture bean and sends it as a picture message.
     */
    private void uploadFileAndForward(String file, ChatPicBean chatPic, boolean isGroup, long target) {
        File upload_file = new File(file);
        // A missing local file ends the flow before any network request is made.
        if (!upload_file.exists()) {
            showToast(this, R.string.hw_file_not_exist);
            finish();
            return;
        }
        UIProgressResponseCallBack progressListener = new UIProgressResponseCallBack() {
            @Override
            public void onUIResponseProgress(long total, long len, boolean done) {
                // Fires when the upload finishes, before the chat message is sent. The success
                // toast can therefore appear ahead of the send result.
                if (done) {
                    showToast(ForwardingMessageActivity.this, R.string.hw_share_success);
                }
            }
        };
        ((com.zhouyou.http.request.PostRequest) EasyHttp.post(Constants.fileDirName)
                .params("file", upload_file, upload_file.getName(), progressListener)
                .accessToken(true)
                .timeStamp(true))
                .execute(new ProgressDialogCallBack<String>(null, true, true) {
                    @Override
                    public void onSuccess(String result) {
                        UploadFileResult fileResult = JSON.parseObject(result, UploadFileResult.class);
                        // Only the first returned file id is used. If the files list is empty,
                        // nothing is sent.
                        if (fileResult.getFiles().size() > 0) {
                            String fid = fileResult.getFiles().get(0).getFid();
                            chatPic.setFile(fid);
                            sendPicMessage(chatPic, isGroup, target);
                        }
                    }

                    @Override
                    public void onError(ApiException error) {
                        // Any upload error shows the failure toast and closes the screen, and no
                        // message is sent.
                        super.onError(error);
                        showToast(ForwardingMessageActivity.this, R.string.hw_share_failed);
                        finish();
                    }
                });
    }

    private void sendPicMessage(ChatPicBean chatPic, boolean isGroup, long target) {
        Gson gson = new Gson();
        // The bean now carries the server fid, so the JSON references the uploaded copy. The
        // current time in milliseconds goes where sendShareMessage passes 0.
        String content = gson.toJson(chatPic);
        ChatPresenter.getInstance()
                .sendMessage(isGroup, target, target, 0, 2, System.currentTimeMillis(),
                        content, "", new ProtoSendCallback<Pbmsg.MessageToResponse>() {
                            @Override
                            public void onSucceeded(long sq, Pbmsg.MessageToResponse response) throws InvalidProtocolBufferException {
                                super.onSucceeded(sq, response);
                                // Replies carrying another sequence are ignored. Only a non-null
                                // reply for Constants.sequenceA picks the toast and closes the
                                // screen.
                                if (sq != Constants.sequenceA) {
                                    return;
                                }
                                if (response != null) {
                                    if (response.getStatus() == Pbct.Errors.None) {
                                        showToast(ForwardingMessageActivity.this, R.string.hw_share_success);
                                        finish();
                                    } else {
                                        showToast(ForwardingMessageActivity.this, R.string.hw_share_failed);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errcode, String message) {
                                // A transport error always reports failure and closes the screen.
                                super.onError(errcode, message);
                                showToast(ForwardingMessageActivity.this, R.string.hw_share_failed);
                                finish();
                            }
                        });
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain tv_back, search, rv_histories and rv_search, which initData
        // looks up.
        return R.layout.fragment_forwar_chat_message;
    }

}
