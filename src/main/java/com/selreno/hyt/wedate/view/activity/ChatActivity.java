/*
 * Runs a one-to-one or group conversation. initData reads from the intent which chat is open.
 * initViews builds the adapter and input menu over the shared contents list and loads the newest
 * stored page. initListeners wires the input, item taps and pull-to-refresh. Each change to the
 * list goes through contents, markTimes and an adapter notify, and rows are found again by mid.
 * Server pushes arrive as EventBus events on the main thread, where recalls, meetup joins and
 * leaves, group notices and read receipts update the list and the store; burning rows count down
 * on the main handler and are then deleted.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.json.parser.JsonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatContent;
import com.selreno.hyt.wedate.bean.MessageContent;
import com.selreno.hyt.wedate.bean.PreviewVideo;
import com.selreno.hyt.wedate.bean.ShareMessageBean;
import com.selreno.hyt.wedate.bean.WYPopMember;
import com.selreno.hyt.wedate.bean.bus.CardBus;
import com.selreno.hyt.wedate.bean.bus.CurrentChat;
import com.selreno.hyt.wedate.bean.bus.HaveReadBus;
import com.selreno.hyt.wedate.bean.bus.MessageBurnBus;
import com.selreno.hyt.wedate.bean.bus.PicClick;
import com.selreno.hyt.wedate.bean.bus.ShareLocation;
import com.selreno.hyt.wedate.bean.bus.VideoClick;
import com.selreno.hyt.wedate.bean.chatitem.AudioItemBean;
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean;
import com.selreno.hyt.wedate.bean.chatitem.NoticeOperation;
import com.selreno.hyt.wedate.bean.chatitem.ShareCardBean;
import com.selreno.hyt.wedate.bean.chatitem.ShareLocationBean;
import com.selreno.hyt.wedate.bean.chatitem.SingleText;
import com.selreno.hyt.wedate.bean.chatitem.VideoItemData;
import com.selreno.hyt.wedate.bean.chatitem.WYShareBean;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.adapter.recycler.ChatItemAdapter;
import com.selreno.hyt.wedate.view.custom.WoYueChatPopView;
import com.selreno.hyt.wedate.view.custom.chat.ChatPopMenu;
import com.selreno.hyt.wedate.view.custom.chat.input.ChatInputMenu;
import com.selreno.hyt.wedate.view.model.ChatNetworkModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbwy;

/**
 * The chat screen: one-to-one (extra intent_to_chat_user_info is a DBUser) or group (a long gid),
 * chosen by intent_to_chat_group. Shows the stored history newest page first and older pages on
 * pull; sends through the ItemSend* rows, which upload media and send it as fid.
 */
public class ChatActivity extends BaseActivity {
    /**
     * Picture picks use the selector's own request code. The camera and video codes are set apart
     * from it and from 101, the mention pick, so that onActivityResult can tell the four results
     * apart.
     */
    private static final int REQUEST_PICTURE = PictureConfig.CHOOSE_REQUEST;
    private static final int REQUEST_CAMERA = 189;
    private static final int REQUEST_VIDEO = 190;
    /**
     * Seconds a burning message stays after it is read. Each one-second tick in startBurn lowers
     * the count by one.
     */
    private static final int BURN_SECONDS = 10;

    /**
     * Set once in initData. It decides which id, store, title and event matching every other
     * method uses.
     */
    private boolean isGroup;
    /**
     * Only read from the intent in group mode. In one-to-one chats it stays 0, which is also the
     * gid that outgoing messages and matched events carry there.
     */
    private long gid;
    private DBUser chatUser;
    private DBUser me;
    /**
     * The logged-in user's uid, or 0 when APP has no user info. toChatContent treats messages with
     * this fid as mine.
     */
    private long myUid;
    /**
     * The burn-after-reading switch, set from the input menu. While it is on, each message sent
     * stores the flag in its md.
     */
    private boolean fireOn;

    /**
     * Rows oldest first. This is the single list the adapter shows, so index i here is adapter
     * position i.
     */
    private final ArrayList<ChatContent> contents = new ArrayList<>();
    private ChatItemAdapter adapter;
    private RecyclerView recycler;
    private SwipeRefreshLayout refresh;
    private ChatInputMenu inputMenu;
    private TextView titleView;
    private ChatPopMenu popMenu;
    private WoYueChatPopView woYuePopView;
    /**
     * Main-looper handler for network callbacks, group reloads and burn countdowns. onDestroy
     * drops every task still pending on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The same extra holds a long gid in group mode and a DBUser in one-to-one mode, so the
        // group flag must be read first.
        isGroup = getIntent().getBooleanExtra("intent_to_chat_group", false);
        if (isGroup) {
            gid = getIntent().getLongExtra("intent_to_chat_user_info", 0L);
        } else {
            chatUser = getIntent().getParcelableExtra("intent_to_chat_user_info");
        }
        // Without user info, me stays null and myUid stays 0, so findUser cannot return me for the
        // current user.
        Pbct.UserInfo info = APP.Companion.getUserInfo();
        if (info != null) {
            me = DataConverter.toDBUser(info);
            myUid = info.getUid();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.tv_title);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        inputMenu = (ChatInputMenu) findViewById(R.id.input_menu);

        long ownerId = 0L;
        // The group is looked up once and then used for the title, the owner id given to the
        // adapter and the meetup check.
        GroupInfo group = isGroup ? findGroup() : null;
        if (isGroup) {
            showGroupTitle(group);
            if (group != null) {
                ownerId = group.getOwnerId();
            }
        } else if (chatUser != null) {
            titleView.setText(TextUtils.isEmpty(chatUser.getNote()) ? chatUser.getName() : chatUser.getNote());
        }

        adapter = new ChatItemAdapter(this, contents);
        adapter.setChatState(isGroup, gid, 1);
        adapter.setOwnerId(ownerId);
        if (!isGroup && chatUser != null) {
            adapter.setUid(chatUser.getUid());
        }
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);

        // The ids 1 to 5 are what onExtendItem switches on: gallery picture, camera, video,
        // location and card.
        inputMenu.addExtendItemRes(R.string.chat_extend_picture, android.R.drawable.ic_menu_gallery, 1, this::onExtendItem);
        inputMenu.addExtendItemRes(R.string.chat_extend_camera, android.R.drawable.ic_menu_camera, 2, this::onExtendItem);
        inputMenu.addExtendItemRes(R.string.chat_extend_video, android.R.drawable.ic_media_play, 3, this::onExtendItem);
        inputMenu.addExtendItemRes(R.string.chat_extend_location, android.R.drawable.ic_menu_mylocation, 4, this::onExtendItem);
        inputMenu.addExtendItemRes(R.string.chat_extend_card, android.R.drawable.ic_menu_myplaces, 5, this::onExtendItem);
        inputMenu.initMenus();

        // loadHistory also sends read receipts for the loaded incoming rows, through readAll.
        loadHistory();
        EventBus.getDefault().register(this);
        // A group not stored yet is also treated as a possible meetup, and the meetup query
        // decides whether a header shows.
        if (isGroup && (group == null || group.getType() == Pbgroup.GroupTypes.GT_Woyue_VALUE)) {
            loadWoYue();
        }
    }

    /** A meetup's group chat shows the meetup on top (WoYueChatPopView) once its post is read. */
    private void loadWoYue() {
        ChatNetworkModel model = new ChatNetworkModel();
        model.queryWoYueDetail(gid, (success, code, body) -> {
            // The callback may come after the screen has closed, and the isDestroyed check keeps
            // it off the views then. Only a success with code 0 and a body shows the header.
            if (success && code == 0 && body != null && !isDestroyed()) {
                woYuePopView = (WoYueChatPopView) findViewById(R.id.woyue_pop);
                woYuePopView.setVisibility(View.VISIBLE);
                woYuePopView.setData(this, ((Pbwy.WyQueryPostResponse) body).getWpi(), titleView.getText().toString(), model, myUid);
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_setting).setOnClickListener(v -> {
            Intent intent = new Intent(this, ChatSettingActivity.class).putExtra("intent_setting_group", isGroup);
            if (isGroup) {
                GroupInfo group = findGroup();
                intent.putExtra("intent_setting_gid", gid)
                        .putExtra("intent_setting_owner", group != null && group.getOwnerId() == myUid);
                if (woYuePopView != null) {
                    intent.putExtra("intent_setting_group_yueju", woYuePopView.getYueJuInfo());
                }
            } else if (chatUser != null) {
                intent.putExtra("intent_setting_user", chatUser.getUid());
            }
            startActivity(intent);
        });
        // Pulling down loads the page before the oldest row shown.
        refresh.setOnRefreshListener(this::loadOlder);
        inputMenu.setChatInputMenuListener(new ChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendText(String text, ArrayList<SingleText.Appoint> appoints) {
                // The md holds the fire flag and any mentions as JSON. The plain text goes in
                // data, which is also what Copy puts on the clipboard.
                SingleText singleText = new SingleText().setFire(fireOn).setAppoint(appoints);
                sendContent(1, new Gson().toJson(singleText), text);
            }

            @Override
            public void onRecordFinished(String path, float duration) {
                // The int cast drops the fraction of the duration, so 3.8 becomes 3.
                AudioItemBean bean = new AudioItemBean().setFile(path).setIsFire(fireOn).setTid((int) duration);
                sendContent(4, new Gson().toJson(bean), "");
            }

            @Override
            public void onRecordStateChanged(boolean enabled) {
                // the burn-after-reading switch of the primary menu
                fireOn = enabled;
            }

            @Override
            public void onPrimaryAction() {
                // Only groups have members to mention. The pick comes back in onActivityResult
                // under request code 101.
                if (isGroup) {
                    startActivityForResult(new Intent(ChatActivity.this, AppointSelectActivity.class)
                            .putParcelableArrayListExtra("intent_select_appoint", groupMembers()), 101);
                }
            }

            @Override
            public void onMenuDismissed() {
            }
        });
        adapter.setOnItemClickListener(new ChatItemAdapter.OnItemEventListener() {
            @Override
            public void onItemClick3(int position, ChatContent content, long ownerId) {
                openItem(content);
            }

            @Override
            public void onAvatarClick(long uid, View view) {
                startActivity(new Intent(ChatActivity.this, UserDetailActivity.class).putExtra("intent_to_user_info_ui", uid));
            }

            @Override
            public void onNameClick(DBUser user) {
                if (isGroup) {
                    // Tapping a sender's name in a group inserts a mention of that user into the
                    // input.
                    inputMenu.mentionAppoint(new SingleText.Appoint().setUid(user.getUid()).setName(user.getName()), true);
                }
            }

            @Override
            public void onUrlClick(String url, long userId) {
                startActivity(new Intent(ChatActivity.this, WebPageActivity.class).putExtra("HTTP_CONNECT_URL", url));
            }

            @Override
            public void onItemLongClick(View v, int position, ChatContent content, long focusId) {
                showItemMenu(v, content);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Announces the open chat by gid or by the peer's uid. onDestroy posts an empty
        // CurrentChat to clear it.
        EventBus.getDefault().post(new CurrentChat(isGroup, currentId()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from the chat settings: the history may have been cleared there
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching the views being torn down. Clearing the
        // handler also drops burn countdowns, so a row whose countdown has not finished is not
        // deleted.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new CurrentChat());
        handler.removeCallbacksAndMessages(null);
        inputMenu.stopRecording();
        ((WoYueChatPopView) findViewById(R.id.woyue_pop)).unregisterBus();
        super.onDestroy();
    }

    /**
     * The newest stored mid of this chat, 0 when none: a message that failed to send is kept
     * under the next one.
     */
    public long getLastMid() {
        // Takes the largest mid over all rows rather than the last row, so the list order does not
        // matter. An empty list gives 0, so the first message sent gets mid 1.
        long last = 0L;
        for (ChatContent content : contents) {
            last = Math.max(last, content.getContent().getMid());
        }
        return last;
    }

    private long currentId() {
        // The gid in a group, the peer's uid in a one-to-one chat, and 0 when neither is known.
        return isGroup ? gid : (chatUser != null ? chatUser.getUid() : 0L);
    }

    /**
     * Returns null when the app, the store or the group record is missing. Callers treat null as a
     * group that is not stored.
     */
    private GroupInfo findGroup() {
        APP app = APP.Companion.getInstance();
        GroupStore<GroupInfo> store = app != null ? app.getFollowDao() : null;
        return store != null ? store.findById(gid) : null;
    }

    /** The stored group's name, else the server's (a group just created or joined by link is not stored yet). */
    private void showGroupTitle(GroupInfo group) {
        if (group != null) {
            titleView.setText(group.getName());
        } else {
            // The server callback may come after the screen has closed, hence the isDestroyed
            // check.
            new ChatNetworkModel().queryGroupAvatarName(gid, (success, info, avatars, name) -> {
                if (success && !isDestroyed()) {
                    titleView.setText(name);
                }
            });
        }
    }

    /**
     * Builds the mention candidates from the stored member list and skips the current user. Uids
     * with no stored user still show as a DBUser holding only the uid.
     */
    private ArrayList<DBUser> groupMembers() {
        ArrayList<DBUser> users = new ArrayList<>();
        GroupInfo group = findGroup();
        if (group != null && group.getMembers() != null) {
            for (Long uid : group.getMembers()) {
                if (uid != myUid) {
                    users.add(findUser(uid));
                }
            }
        }
        return users;
    }

    private DBUser findUser(long uid) {
        // Lookup order is me, then the one-to-one peer, then the user store, then a bare DBUser
        // with only the uid, so the result is never null.
        if (uid == myUid && me != null) {
            return me;
        }
        if (!isGroup && chatUser != null && uid == chatUser.getUid()) {
            return chatUser;
        }
        APP app = APP.Companion.getInstance();
        UserDao<DBUser> userDao = app != null ? app.getUserDao() : null;
        DBUser user = userDao != null ? userDao.load(uid) : null;
        return user != null ? user : new DBUser().setUid(uid);
    }

    private ChatContent toChatContent(MessageContent message) {
        // A message counts as mine by sender uid alone, and every other message is marked as from
        // a friend.
        boolean mine = message.getFid() == myUid;
        ChatContent content = new ChatContent().setContent(message).setUid(message.getFid()).setUser(findUser(message.getFid()))
                .setSystem(message.getMt() == 0 || message.getMt() == 34).setMe(mine).setFriends(!mine);
        if (mine) {
            // My own rows start as read, so sendRead never sends a receipt for them.
            content.setRead(true);
        }
        return content;
    }

    /** A time header shows on the first item and wherever five minutes have passed since the one before. */
    private void markTimes() {
        // before stays 0 until the first row, so the first row always gets a header. For example,
        // tm values 1000, 1200 and 1601 give headers on the first and third rows only, because
        // 1601 - 1200 = 401 > 300.
        int before = 0;
        for (ChatContent content : contents) {
            int tm = content.getContent().getTm();
            content.setVisibleTime(before == 0 || tm - before > 300);
            before = tm;
        }
    }

    private void loadHistory() {
        // Rebuilds the list from scratch. It runs at start, in onRestart and after a group notice
        // event.
        contents.clear();
        APP app = APP.Companion.getInstance();
        if (app != null) {
            if (isGroup) {
                GroupChatHistoryStore<Contact> store = app.getMomentDao();
                if (store != null) {
                    for (Contact contact : store.loadLatest(gid)) {
                        // Inserting at index 0 reverses the loaded page, so contents ends oldest
                        // first. loadOlder and scrollToEnd rely on that order.
                        contents.add(0, toChatContent(DataConverter.toMessageContent(contact)));
                    }
                }
            } else if (chatUser != null) {
                ChatHistoryStore<DBChatHistory> store = app.getChatDao();
                if (store != null) {
                    for (DBChatHistory history : store.loadConversationPage(myUid, chatUser.getUid())) {
                        contents.add(0, toChatContent(DataConverter.toMessageContent(history)));
                    }
                }
            }
        }
        markTimes();
        adapter.notifyDataSetChanged();
        scrollToEnd();
        // Reports every loaded incoming row that is neither a system row nor burning. Rows already
        // read are skipped inside sendRead.
        readAll();
    }

    private void loadOlder() {
        APP app = APP.Companion.getInstance();
        // The oldest shown mid is the paging boundary. With no rows, Long.MAX_VALUE asks for the
        // newest page.
        long first = contents.isEmpty() ? Long.MAX_VALUE : contents.get(0).getContent().getMid();
        if (app == null) {
            refresh.setRefreshing(false);
            return;
        }
        if (isGroup && app.getMomentDao() != null) {
            // prepend keeps the page's order, so the rows must arrive oldest first to keep
            // contents in time order.
            app.getMomentDao().loadOlderAsync(gid, first, list -> {
                List<ChatContent> older = new ArrayList<>();
                if (list != null) {
                    for (Object contact : list) {
                        older.add(toChatContent(DataConverter.toMessageContent((Contact) contact)));
                    }
                }
                prepend(older);
            });
        } else if (!isGroup && chatUser != null && app.getChatDao() != null) {
            app.getChatDao().loadConversationOlderAsync(myUid, chatUser.getUid(), first, list -> {
                List<ChatContent> older = new ArrayList<>();
                if (list != null) {
                    for (Object history : list) {
                        older.add(toChatContent(DataConverter.toMessageContent((DBChatHistory) history)));
                    }
                }
                prepend(older);
            });
        } else {
            // With no store to page from, the spinner stops at once.
            refresh.setRefreshing(false);
        }
    }

    private void prepend(List<ChatContent> older) {
        // The spinner stops whether or not any older rows came back.
        refresh.setRefreshing(false);
        if (older.isEmpty()) {
            return;
        }
        contents.addAll(0, older);
        markTimes();
        adapter.notifyDataSetChanged();
        // Scrolls to the last added row, which sits just above what was shown before. For example,
        // 20 older rows bring row 19 into view.
        recycler.scrollToPosition(older.size() - 1);
    }

    private void scrollToEnd() {
        if (!contents.isEmpty()) {
            recycler.scrollToPosition(contents.size() - 1);
        }
    }

    private void append(ChatContent content) {
        contents.add(content);
        markTimes();
        // markTimes reruns over all rows, but only the new last row's header can change, so
        // notifying just that row is enough.
        adapter.notifyItemInserted(contents.size() - 1);
        scrollToEnd();
    }

    /** A new outgoing row; its ItemSend* view uploads any file and sends it when bound. */
    private void sendContent(int type, String md, String data) {
        // The row gets the next mid after the largest shown and the current time in seconds. For
        // example, with mids up to 57 it gets 58.
        MessageContent message = new MessageContent().setFid(myUid).setGid(isGroup ? gid : 0L).setMt(type)
                .setTm(DateHelper.helper.currentSeconds()).setMid(getLastMid() + 1).setMd(md).setData(data);
        // needSend and upload leave the upload and the send to the row view. While upload is set,
        // showItemMenu leaves Recall out of the menu.
        append(new ChatContent().setContent(message).setUid(myUid).setUser(me).setMe(true).setFriends(false)
                .setNeedSend(true).setUpload(true));
    }

    private void onExtendItem(int itemId, View view) {
        if (itemId == 1) {
            // Up to nine pictures at once, and each becomes its own message in onActivityResult.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(9)
                    .selectionMode(PictureConfig.MULTIPLE).forResult(REQUEST_PICTURE);
        } else if (itemId == 2) {
            PictureSelector.create(this).openCamera(PictureMimeType.ofImage()).forResult(REQUEST_CAMERA);
        } else if (itemId == 3) {
            PictureSelector.create(this).openGallery(PictureMimeType.ofVideo()).maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE).forResult(REQUEST_VIDEO);
        } else if (itemId == 4) {
            // The chosen place comes back to this screen through onLocation, not onActivityResult.
            startActivity(new Intent(this, LocationActivity.class).putExtra("intent_to_location_is_chat", true));
        } else if (itemId == 5) {
            // The card picker gets the peer's uid in one-to-one chats and 0 in groups. This screen
            // sends the chosen card in onCard.
            startActivity(new Intent(this, FriendsSelectActivity.class).putExtra("intent_to_to_uid", isGroup ? 0L : currentId()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mention pick is handled before the RESULT_OK check and does not reach the media
        // handling below.
        if (requestCode == 101 && data != null) {
            DBUser user = data.getParcelableExtra("itent_appoint_result");
            if (user != null) {
                inputMenu.mentionAppoint(new SingleText.Appoint().setUid(user.getUid()).setName(user.getName()), true);
            }
            return;
        }
        // a camera app returns no data: the photo is in the file it was asked to write
        if (resultCode != RESULT_OK) {
            return;
        }
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        for (LocalMedia media : medias) {
            // Uses the compressed copy when the selector made one.
            String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
            if (requestCode == REQUEST_VIDEO) {
                // the cover is the clip's first frame, saved as a picture; the row uploads both
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap cover;
                String length;
                try {
                    retriever.setDataSource(path);
                    // The frame at time 0 is the cover. Duration metadata is in milliseconds, so
                    // 4520 becomes a tid of 4.
                    cover = retriever.getFrameAtTime(0);
                    length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    try {
                        // Release runs in finally, so the retriever is freed even when
                        // setDataSource throws.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                sendContent(3, new Gson().toJson(new VideoItemData().setFile(path).setPic(MediaFileUtils.saveBitmap(this, cover))
                        .setPw(cover.getWidth()).setPh(cover.getHeight()).setTid(length == null ? 0 : Integer.parseInt(length) / 1000)
                        .setIsFire(fireOn)), "");
            } else if (requestCode == REQUEST_PICTURE || requestCode == REQUEST_CAMERA) {
                // Camera shots and gallery picks are sent the same way, as type 2, one message per
                // file.
                sendContent(2, new Gson().toJson(new ChatPicBean().setFile(path).setIsFire(fireOn)), "");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCard(CardBus bus) {
        DBUser user = bus.getUser();
        // The card's user comes from the event, and the card is sent as type 6, which openItem
        // opens as a profile.
        ShareCardBean card = new ShareCardBean().setUserID(user.getUid()).setUserName(user.getName())
                .setUserAvatar(user.getAvatar()).setFire(fireOn);
        sendContent(6, new Gson().toJson(card), "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocation(ShareLocation location) {
        // The place's title, address and coordinates and the image path go into a type 5 message.
        ShareLocationBean bean = new ShareLocationBean().setAddrName(location.getItem().getTitle())
                .setAddress(location.getItem().getDetailAddress()).setLatitude(location.getItem().getLatitude())
                .setLongitude(location.getItem().getLongitude()).setPic(location.getImgPath()).setIsFire(fireOn);
        sendContent(5, new Gson().toJson(bean), "");
    }

    /** A message of this chat pushed by the server: shown and reported read. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Pbmsg.MessageToEvent event) throws InvalidProtocolBufferException {
        Pbmsg.MessageContent msg = event.getMsg();
        // In a group a message belongs here by gid alone. In a one-to-one chat it needs gid 0 and
        // this peer as sender.
        boolean ours = isGroup ? msg.getGid() == gid : msg.getGid() == 0 && chatUser != null && msg.getFid() == chatUser.getUid();
        // A positive sid marks an event: md names the event class and data holds its encoded body.
        if (msg.getSid() > 0) {
            if (msg.getMd().toStringUtf8().equals(Pbem.EventMessageRecall.class.getSimpleName())) {
                Pbem.EventMessageRecall recall = Pbem.EventMessageRecall.parseFrom(msg.getData());
                // In a one-to-one chat the recall must also match this chat under the test above.
                if (isGroup ? recall.getGid() == gid : recall.getGid() == 0 && ours) {
                    showRecalled(recall.getMid(), recall.getUser().getUid(), recall.getUser().getName(), msg.getTm());
                }
            } else if (woYuePopView != null && msg.getMd().toStringUtf8().equals(Pbem.EventWyJoin.class.getSimpleName())) {
                // the open meetup chat's members change on its header (the dispatcher leaves them to this screen)
                Pbem.EventWyJoin join = Pbem.EventWyJoin.parseFrom(msg.getData());
                // Joins and leaves only count when the event's gid is this chat's and a header is
                // shown.
                if (join.getGid() == gid) {
                    long uid = join.getUser().getUid();
                    woYuePopView.addMember(new WYPopMember().setUid(uid).setCompanion(1).setUser(findUser(uid)));
                }
            } else if (woYuePopView != null && msg.getMd().toStringUtf8().equals(Pbem.EventWyLeave.class.getSimpleName())) {
                Pbem.EventWyLeave leave = Pbem.EventWyLeave.parseFrom(msg.getData());
                if (leave.getGid() == gid) {
                    woYuePopView.removeMember(findUser(leave.getUser().getUid()));
                }
            } else if (isGroup && ours) {
                // the chat list's dispatcher stores this group's notice, members and name: shown once it has
                handler.post(() -> {
                    loadHistory();
                    showGroupTitle(findGroup());
                });
            }
            return;
        }
        if (!ours) {
            return;
        }
        // the chat list (ChatViewGroup) stores it, as every pushed message
        ChatContent content = toChatContent(DataConverter.toMessageContent(msg));
        append(content);
        // voice and video count as read once played (HaveReadBus), burning ones once opened
        if (msg.getMt() != 3 && msg.getMt() != 4 && !isBurn(content)) {
            sendRead(content);
        }
    }

    /** The other side read my messages: their rows turn read. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadEvent(Pbmsg.MessageReadEvent event) {
        // Groups match by gid. One-to-one needs gid 0 and this peer as the reader.
        if (isGroup ? event.getGid() != gid : event.getGid() != 0 || chatUser == null || event.getUid() != chatUser.getUid()) {
            return;
        }
        for (int i = 0; i < contents.size(); i++) {
            ChatContent content = contents.get(i);
            if (content.isMe() && event.getMidsList().contains(content.getContent().getMid())) {
                // Each event naming the mid adds one to the count, so in a group the count grows
                // with each reader.
                content.setReadCount(content.getReadCount() + 1);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHaveRead(HaveReadBus bus) {
        for (ChatContent content : contents) {
            // Only incoming rows with the played mid, and sendRead skips any already read.
            if (content.getContent().getMid() == bus.getMid() && !content.isMe()) {
                sendRead(content);
            }
        }
    }

    private void readAll() {
        for (ChatContent content : contents) {
            if (!content.isMe() && !content.isSystem() && !isBurn(content)) {
                sendRead(content);
            }
        }
    }

    private void sendRead(ChatContent content) {
        // The read flag makes this run once per row: each row sends one receipt and starts its
        // burn at most once.
        if (content.isRead()) {
            return;
        }
        content.setRead(true);
        MessageContent message = content.getContent();
        // The receipt carries the row's gid, sender and mid, and MessageReadCallback takes the
        // reply.
        ChatPresenter.getInstance().feedbackRead(message.getGid(), message.getFid(), message.getMid(), new MessageReadCallback());
        if (isBurn(content)) {
            startBurn(content);
        }
    }

    private boolean isBurn(ChatContent content) {
        // Any md is parsed as SingleText only to read its fire flag, and a null result counts as
        // not burning.
        SingleText flags = JsonUtils.fromJson(content.getContent().getMd(), SingleText.class);
        return flags != null && flags.isFire();
    }

    /** A burning message counts down once read and is then deleted here and in the store. */
    private void startBurn(ChatContent content) {
        content.setCountdownTime(BURN_SECONDS);
        // Each tick finds the row again by mid, because loadHistory may have replaced the row
        // objects, and carries the count over to the current object. If the row has left the list,
        // the countdown stops without doing anything.
        handler.postDelayed(new Runnable() {
            private ChatContent row = content;

            @Override
            public void run() {
                int index = -1;
                for (int i = 0; i < contents.size(); i++) {
                    if (contents.get(i).getContent().getMid() == row.getContent().getMid()) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    return;
                }
                ChatContent current = contents.get(index);
                // Starting from 10, the ticks give 9 down to 1 with a redraw each second. The tick
                // that reaches 0 deletes the row, about 10 seconds after it was read.
                current.setCountdownTime(row.getCountdownTime() - 1);
                row = current;
                if (row.getCountdownTime() > 0) {
                    adapter.notifyItemChanged(index);
                    handler.postDelayed(this, 1000);
                } else {
                    removeItem(row);
                    // Posts the deleted row so that other subscribers can drop it too.
                    EventBus.getDefault().post(new MessageBurnBus(row));
                }
            }
        }, 1000);
    }

    /** A tap on a picture row (sent or received) opens the pictures of this chat at that one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicClick(PicClick click) {
        for (ChatContent content : contents) {
            if (content.getContent().getMid() == click.getMid()) {
                openItem(content);
                return;
            }
        }
    }

    /**
     * A tap on a video row, once its file is on the phone, opens the videos of this chat that are on
     * the phone, at that one (a downloaded URL lies in the video folder under the name built from it).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoClick(VideoClick click) {
        ArrayList<PreviewVideo> videos = new ArrayList<>();
        int position = 0;
        for (ChatContent c : contents) {
            if (c.getContent().getMt() != 3) {
                continue;
            }
            String file = JsonUtils.fromJson(c.getContent().getMd(), VideoItemData.class).getFile();
            if (file != null && MediaFileUtils.isHttpUrl(file)) {
                // A remote URL maps to its cached file name in the video folder.
                file = MediaFileUtils.getVideoDir(this) + File.separator + MediaFileUtils.buildFileName(file);
            }
            // The tapped video is always added and its index kept. Other videos are added only
            // when their file exists, so position points into the filtered list.
            if (c.getContent().getMid() == click.getMid()) {
                position = videos.size();
            } else if (file == null || !new File(file).exists()) {
                continue;
            }
            videos.add(new PreviewVideo(file));
        }
        startActivity(new Intent(this, VideoPreviewActivity.class).putExtra("intent_to_preview_videos_position", position)
                .putExtra("intent_to_preview_videos", videos));
    }

    private void openItem(ChatContent content) {
        MessageContent message = content.getContent();
        // Every picture row, in list order, goes to the viewer. position is the index of the
        // tapped row among them, found by identity.
        if (message.getMt() == 2) {
            ArrayList<ChatPicBean> pictures = new ArrayList<>();
            int position = 0;
            for (ChatContent c : contents) {
                if (c.getContent().getMt() == 2) {
                    if (c == content) {
                        position = pictures.size();
                    }
                    pictures.add(JsonUtils.fromJson(c.getContent().getMd(), ChatPicBean.class));
                }
            }
            startActivity(new Intent(this, PicturePreviewActivity.class).putExtra("intent_to_preview_images_position", position)
                    .putParcelableArrayListExtra("intent_to_preview_images", pictures));
            // Opening an incoming picture counts as reading it, which starts its burn if it has
            // one.
            if (!content.isMe()) {
                sendRead(content);
            }
        } else if (message.getMt() == 6) {
            ShareCardBean card = JsonUtils.fromJson(message.getMd(), ShareCardBean.class);
            if (card != null && card.getUserID() != null) {
                startActivity(new Intent(this, UserDetailActivity.class).putExtra("intent_to_user_info_ui", card.getUserID().longValue()));
            }
        } else if (message.getMt() == 9) {
            WYShareBean share = JsonUtils.fromJson(message.getMd(), WYShareBean.class);
            if (share != null) {
                startActivity(new Intent(this, WoYueDetailActivity.class).putExtra("intent_to_wy_detail_gid", share.getID()));
            }
        } else if (!content.isMe() && isBurn(content)) {
            sendRead(content);
        }
    }

    private void showItemMenu(View anchor, ChatContent content) {
        if (popMenu == null) {
            popMenu = new ChatPopMenu(this);
        }
        final ArrayList<String> items = new ArrayList<>();
        // Copy shows only for text (mt 1), Forward only when the row is not burning, Recall only
        // for my rows that have not failed and are not still uploading, and Delete always.
        if (content.getContent().getMt() == 1) {
            items.add(getString(R.string.chat_menu_copy));
        }
        if (!isBurn(content)) {
            items.add(getString(R.string.chat_menu_forward));
        }
        if (content.isMe() && !content.isFailed() && !content.isUpload()) {
            items.add(getString(R.string.chat_menu_recall));
        }
        items.add(getString(R.string.chat_menu_delete));
        popMenu.setCancelable(true);
        popMenu.setAnchorView(anchor);
        popMenu.setItemClickListener((tabView, v, index, id) -> {
            popMenu.hideMenu();
            // The menu differs per row, so the action is matched by label text rather than by a
            // fixed index.
            String item = items.get(index);
            if (item.equals(getString(R.string.chat_menu_copy))) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies data, the plain text, not the JSON md.
                clipboard.setPrimaryClip(ClipData.newPlainText("chat", content.getContent().getData()));
                showToast(this, R.string.chat_copied);
            } else if (item.equals(getString(R.string.chat_menu_forward))) {
                startActivity(new Intent(this, ForwardingMessageActivity.class).putExtra("intent_to_share_message",
                        new ShareMessageBean().setContent(content).setGroup(isGroup).setId(currentId())));
            } else if (item.equals(getString(R.string.chat_menu_recall))) {
                recall(content);
            } else {
                // Delete removes the row here and from the local store only.
                removeItem(content);
            }
        });
        popMenu.showMenu(items.toArray(new String[0]));
    }

    private void recall(ChatContent content) {
        long mid = content.getContent().getMid();
        // The request sends the group flag, the gid, the chat id and the mid. Work on the screen
        // is posted to the main handler from the callbacks.
        ChatPresenter.getInstance().recallMessage(isGroup, gid, currentId(), mid, new ProtoSendCallback<Pbmsg.MessageRecallResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbmsg.MessageRecallResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, response);
                // Only a None status counts as success, and anything else shows the failure toast.
                if (response != null && response.getStatus() == Pbct.Errors.None) {
                    handler.post(() -> showRecalled(mid, myUid, me != null ? me.getName() : "", DateHelper.helper.currentSeconds()));
                } else {
                    handler.post(() -> showToast(ChatActivity.this, R.string.chat_recall_failed));
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                super.onError(errorCode, desc);
                handler.post(() -> showToast(ChatActivity.this, R.string.chat_recall_failed));
            }
        });
    }

    /** The recalled message gives way to the recall notice, on screen and in the store, under its mid. */
    private void showRecalled(long mid, long uid, String name, int tm) {
        NoticeOperation operation = new NoticeOperation();
        NoticeOperation.MembersBean excutor = new NoticeOperation.MembersBean();
        excutor.setName(name);
        excutor.setUid(uid);
        operation.setExcutor(excutor);
        operation.setOperation("recall");
        // The notice keeps the recalled mid and takes type 34, so it keeps the same place in the
        // order and toChatContent marks it as a system row.
        MessageContent notice = new MessageContent().setMd(new Gson().toJson(operation)).setFid(uid)
                .setGid(isGroup ? gid : 0L).setTm(tm).setMt(34).setMid(mid);
        APP app = APP.Companion.getInstance();
        if (app != null) {
            if (isGroup && app.getMomentDao() != null) {
                app.getMomentDao().deleteById(mid);
                // The old record is deleted by mid first, then the notice is saved in one
                // transaction.
                app.getMomentDao().saveInTx(DataConverter.toDaoMessage(notice, false));
            } else if (!isGroup && app.getChatDao() != null) {
                app.getChatDao().deleteById(mid);
                DBChatHistory history = DataConverter.toDaoRecord(notice, uid == myUid ? currentId() : myUid);
                app.getChatDao().saveInTx(history);
            }
        }
        // Only the first row with that mid is replaced. If none is shown, only the store changes.
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getContent().getMid() == mid) {
                contents.set(i, toChatContent(notice));
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private void removeItem(ChatContent content) {
        // A row that is not in the list returns here without touching the store.
        int index = contents.indexOf(content);
        if (index < 0) {
            return;
        }
        long mid = content.getContent().getMid();
        APP app = APP.Companion.getInstance();
        if (app != null) {
            if (isGroup && app.getMomentDao() != null) {
                app.getMomentDao().deleteById(mid);
            } else if (!isGroup && app.getChatDao() != null) {
                app.getChatDao().deleteById(mid);
            }
        }
        // The store row is deleted by mid first, then the row leaves the list and the adapter.
        contents.remove(index);
        adapter.notifyItemRemoved(index);
    }
}
