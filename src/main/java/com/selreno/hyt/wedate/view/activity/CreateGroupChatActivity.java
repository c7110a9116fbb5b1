/*
 * Lets the user pick friends and name a new group chat, then asks the server to create the group.
 * Friends are loaded once into allUsers; shownUsers holds the search-filtered subset shown in the
 * vertical list, and chosenUsers backs the horizontal strip of picked members. Selection events
 * from either list keep both adapters and the select flags in allUsers in step by uid. On submit,
 * the picked members and name are checked, sent via ChatPresenter, and a success reply is
 * announced on EventBus, logged as a local notice message, and followed by opening the new group's
 * chat.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.MessageContent;
import com.selreno.hyt.wedate.bean.SelectUserData;
import com.selreno.hyt.wedate.bean.bus.CreateGroupBus;
import com.selreno.hyt.wedate.bean.bus.GroupChangedBus;
import com.selreno.hyt.wedate.bean.chatitem.NoticeOperation;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.tools.DateUtils;
import com.selreno.hyt.wedate.view.adapter.recycler.ChosenUserListAdapter;
import com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter;
import com.google.gson.Gson;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;

/**
 * 创建群组
 */
public final class CreateGroupChatActivity extends BaseActivity {
    /**
     * Maps view id to view for findViewCached; created lazily on first lookup.
     */
    private HashMap viewCache14;

    /**
     * Every friend loaded by loadFriends, in DAO order; filtering never removes entries from it.
     */
    private ArrayList<SelectUserData> allUsers = new ArrayList();
    /**
     * The list the select adapter was built with, so it is only cleared and refilled in place,
     * never reassigned; it holds the same SelectUserData objects as allUsers.
     */
    private ArrayList<SelectUserData> shownUsers = new ArrayList();
    /**
     * The list the chosen adapter was built with; submitCreateGroup reads the members to send from
     * it.
     */
    private ArrayList<SelectUserData> chosenUsers = new ArrayList();
    private SelectUserListAdapter selectAdapter;
    private ChosenUserListAdapter chosenAdapter;

    /**
     * These static helpers hand private fields and methods to the anonymous listeners and watchers
     * below, which call them with CreateGroupChatActivity.this.
     */
    public static final SelectUserListAdapter getSelectAdapter(CreateGroupChatActivity activity) {
        return activity.selectAdapter;
    }

    public static final void updateSelectStateOf(CreateGroupChatActivity activity, SelectUserData data) {
        activity.updateSelectState(data);
    }

    public static final void filterUsersOf(CreateGroupChatActivity activity, String keyword) {
        activity.filterUsers(keyword);
    }

    public static final ChosenUserListAdapter getChosenAdapter(CreateGroupChatActivity activity) {
        return activity.chosenAdapter;
    }

    public static final ArrayList getChosenUsers(CreateGroupChatActivity activity) {
        return activity.chosenUsers;
    }

    public static final void submitCreateGroupOf(CreateGroupChatActivity activity) {
        activity.submitCreateGroup();
    }

    public static final ArrayList getShownUsers(CreateGroupChatActivity activity) {
        return activity.shownUsers;
    }

    public static final ArrayList getAllUsers(CreateGroupChatActivity activity) {
        return activity.allUsers;
    }

    public static final void refreshListOf(CreateGroupChatActivity activity) {
        activity.refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group_chat;
    }

    @Override
    public void initData(Bundle args) {
        super.initData(args);
        setStatusBarMode();
        // The search box loses focus once the base setup has run.
        EditText oEditText = (EditText) findViewCached(R.id.search);
        if (oEditText != null)
            oEditText.clearFocus();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both adapters must exist before loadFriends runs, because loadFriends only calls
        // setAllMultiple when selectAdapter is non-null.
        setupSelectAdapter();
        setupChosenAdapter();
        loadFriends();
    }

    private void setupSelectAdapter() {
        Context oContext = this;
        // Built on shownUsers, so later clear/addAll calls on that list followed by
        // notifyDataSetChanged change what the list shows.
        selectAdapter = new SelectUserListAdapter(oContext, shownUsers);
        RecyclerView oRecyclerView = (RecyclerView) this.findViewCached(R.id.search_recy);
        if (oRecyclerView != null)
            oRecyclerView.setLayoutManager(new LinearLayoutManager(oContext));
        oRecyclerView = (RecyclerView) this.findViewCached(R.id.search_recy);
        if (oRecyclerView != null)
            oRecyclerView.setAdapter(selectAdapter);
        if (selectAdapter != null) {
            selectAdapter.setListener(new SelectUserListAdapter.SelectListener() {
                @Override
                public void onSelectChanged(boolean isAdd, SelectUserData item) {
                    // isAdd is true when an item is picked and false when it is unpicked; both
                    // branches redraw the row, update the chosen strip and then copy the item's
                    // select flag into allUsers.
                    if (isAdd) {
                        // 添加到选中列表
                        if (CreateGroupChatActivity.getSelectAdapter(CreateGroupChatActivity.this) != null) {
                            SelectUserListAdapter oAdapter = CreateGroupChatActivity.getSelectAdapter(CreateGroupChatActivity.this);
                            if (oAdapter != null) oAdapter.refreshItem(item);
                        }
                        if (CreateGroupChatActivity.getChosenAdapter(CreateGroupChatActivity.this) != null) {
                            // Inserting at chosenUsers' current size places the new member at the
                            // end of the strip, e.g. with three members chosen it goes in at index
                            // 3.
                            int i = CreateGroupChatActivity.getChosenUsers(CreateGroupChatActivity.this).size();
                            ChosenUserListAdapter oAdapter = CreateGroupChatActivity.getChosenAdapter(CreateGroupChatActivity.this);
                            if (oAdapter != null) oAdapter.addItem(i, item);
                        }
                        CreateGroupChatActivity.updateSelectStateOf(CreateGroupChatActivity.this, item);

                    } else {
                        // 从选中列表移除
                        if (CreateGroupChatActivity.getSelectAdapter(CreateGroupChatActivity.this) != null) {
                            SelectUserListAdapter oAdapter = CreateGroupChatActivity.getSelectAdapter(CreateGroupChatActivity.this);
                            if (oAdapter != null) oAdapter.refreshItem(item);
                        }
                        if (CreateGroupChatActivity.getChosenAdapter(CreateGroupChatActivity.this) != null) {
                            ChosenUserListAdapter oAdapter = CreateGroupChatActivity.getChosenAdapter(CreateGroupChatActivity.this);
                            if (oAdapter != null) oAdapter.removeItem(item);
                        }
                        CreateGroupChatActivity.updateSelectStateOf(CreateGroupChatActivity.this, item);
                    }
                }
            });
        }

    }

    private void setupChosenAdapter() {
        Context oContext = this;
        chosenAdapter = new ChosenUserListAdapter(oContext, chosenUsers);
        RecyclerView oRecyclerView = (RecyclerView) this.findViewCached(R.id.selected_recy);
        if (oRecyclerView != null)
            oRecyclerView.setAdapter(chosenAdapter);
        oRecyclerView = (RecyclerView) this.findViewCached(R.id.selected_recy);
        if (oRecyclerView != null)
            oRecyclerView.setLayoutManager(new LinearLayoutManager(oContext, LinearLayoutManager.HORIZONTAL, false));
        if (chosenAdapter != null) {
            chosenAdapter.setListener(new ChosenUserListAdapter.SelectionListener() {
                // Tapping a member in the strip unpicks it: it leaves the strip, its row in the
                // search list is redrawn, and its flag in allUsers is synced; the position
                // argument is not used.
                @Override
                public void onSelected(int position, SelectUserData item) {
                    // 从选中列表移除
                    if (CreateGroupChatActivity.getChosenAdapter(CreateGroupChatActivity.this) != null) {
                        ChosenUserListAdapter oAdapter = CreateGroupChatActivity.getChosenAdapter(CreateGroupChatActivity.this);
                        if (oAdapter != null) oAdapter.removeItem(item);
                    }
                    if (CreateGroupChatActivity.getSelectAdapter(CreateGroupChatActivity.this) != null) {
                        SelectUserListAdapter oAdapter = CreateGroupChatActivity.getSelectAdapter(CreateGroupChatActivity.this);
                        if (oAdapter != null) oAdapter.refreshItem(item);
                    }
                    CreateGroupChatActivity.updateSelectStateOf(CreateGroupChatActivity.this, item);

                }
            });
        }
    }

    /**
     * Redraws the whole search list after shownUsers has been refilled.
     */
    private void refreshList() {
        SelectUserListAdapter oAdapter = selectAdapter;
        if (oAdapter != null) oAdapter.notifyDataSetChanged();
    }

    /**
     * Copies curItem's select flag to every allUsers entry with the same uid, so matching is by
     * uid rather than by object. Example: picking uid 42 sets select true on each entry whose user
     * uid is 42, and that flag stays when the search filter is later cleared.
     */
    private void updateSelectState(SelectUserData curItem) {
        int oldItemsCount = allUsers.size();
        for (int i = 0; i < oldItemsCount; i++) {
            DBUser mUser = allUsers.get(i).getUser();
            // A null user in allUsers or in curItem throws NullPointerException instead of being
            // skipped.
            if (mUser == null) {
                Intrinsics.throwNpe();
            }
            long oldId = mUser.getUid();
            DBUser curUser = curItem.getUser();
            if (curUser == null) {
                Intrinsics.throwNpe();
            }
            long curId = curUser.getUid();
            boolean isSameId = (oldId == curId);
            if (isSameId) {
                allUsers.get(i).setSelect(curItem.isSelect());
            }
        }

    }

    private void loadFriends() {
        List validFriends = null;
        APP application = APP.Companion.getInstance();
        if (application != null) {
            UserDao<DBUser> oUserDao = application.getUserDao();
            if (oUserDao != null) {
                // Only friends from loadAll(true) are offered. When APP, the DAO or the
                // result is null, a toast is shown and both lists stay empty.
                validFriends = oUserDao.loadAll(true);
            }
        }


        // Each DBUser becomes one SelectUserData; allUsers is appended to, not cleared first.
        if (validFriends != null) {
            List<DBUser> userList = validFriends;
            Iterator oIt = userList.iterator();
            while (oIt.hasNext()) {
                DBUser mItem = (DBUser) oIt.next();
                SelectUserData selectUser = new SelectUserData(mItem);
                allUsers.add(selectUser);
            }
            // shownUsers starts as the full list, holding the same objects as allUsers.
            shownUsers.clear();
            shownUsers.addAll(allUsers);
            SelectUserListAdapter oAdapter = selectAdapter;
            if (oAdapter != null) {
                oAdapter.setAllMultiple(true);
            }
        } else {
            showToast(this, "好友数据库为空");
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The back button closes the screen without creating anything.
        TextView btn_back = (TextView) findViewCached(R.id.string_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CreateGroupChatActivity.this.finish();
            }

        });

        TextView cb_group = (TextView) findViewCached(R.id.create_group);
        cb_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Disabling the button before the request blocks repeat taps while it is pending;
                // each validation failure and onError enable it again.
                TextView oButton = (TextView) findViewCached(R.id.create_group);
                oButton.setEnabled(false);
                CreateGroupChatActivity.this.submitCreateGroup();
            }
        });
        EditText oEditText = (EditText) findViewCached(R.id.search);
        if (oEditText != null)
            oEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence txt, int start, int before, int count) {
                    if (txt == null) {
                        Intrinsics.throwNpe();
                    }

                    // Any non-empty text filters the list; clearing the box restores every friend
                    // in allUsers order and redraws.
                    boolean hasText = txt.length() > 0;
                    if (hasText) {
                        String curText = txt.toString();
                        CreateGroupChatActivity.this.filterUsers(curText);
                    } else {
                        CreateGroupChatActivity.getShownUsers(CreateGroupChatActivity.this).clear();
                        CreateGroupChatActivity.getShownUsers(CreateGroupChatActivity.this).addAll(CreateGroupChatActivity.getAllUsers(CreateGroupChatActivity.this));
                        CreateGroupChatActivity.refreshListOf(CreateGroupChatActivity.this);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


        oEditText = (EditText) findViewCached(R.id.input_groupName);
        if (oEditText != null)
            oEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence txt, int start, int before, int count) {
                    if (txt == null) {
                        Intrinsics.throwNpe();
                    }

                    boolean hasText = txt.length() > 0;
                    if (hasText) {
                        String oText = txt.toString();
                        // The typed name is passed through DateUtils.filter; the field is
                        // rewritten only when that changes it. setText fires this watcher again,
                        // and the equality check stops the rewriting once the text no longer
                        // changes.
                        oText = DateUtils.filter(oText);
                        EditText oInputGroupName = (EditText) findViewCached(R.id.input_groupName);
                        boolean textChanged = !Intrinsics.areEqual(oInputGroupName.getText().toString(), oText);
                        if (textChanged) {
                            oInputGroupName = (EditText) findViewCached(R.id.input_groupName);
                            oInputGroupName.setText(oText);
                            oInputGroupName = (EditText) findViewCached(R.id.input_groupName);
                            int coord0 = oText.length();
                            // Puts the cursor at the end of the rewritten text, e.g. a 5-character
                            // result leaves the cursor at 5.
                            oInputGroupName.setSelection(coord0);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }

            });
    }

    /**
     * Rebuilds shownUsers from allUsers, keeping order, with each user whose name contains the
     * keyword as a substring. Matching is case-sensitive, since no flags are given: "an" matches
     * "Jane" but not "ANNA".
     */
    private void filterUsers(String keyword) {
        ArrayList filteredList = new ArrayList();
        // the keyword is matched literally, not as a regular expression
        Pattern oPattern = Pattern.compile(Pattern.quote(keyword));
        ListIterator oIt = allUsers.listIterator();
        while (oIt.hasNext()) {
            SelectUserData mItem = (SelectUserData) oIt.next();
            DBUser mUser = mItem.getUser();
            if (mUser == null) {
                Intrinsics.throwNpe();
            }
            // A null user throws NullPointerException instead of being skipped.
            Matcher oMatcher = oPattern.matcher((CharSequence) mUser.getName());
            if (oMatcher.find()) {
                filteredList.add(mItem);
            }
        }
        shownUsers.clear();
        shownUsers.addAll(filteredList);
        refreshList();
    }

    /**
     * Turns each chosen member into a UidName, keeping chosenUsers order, then checks the name and
     * member count before sending. Only one failure toast is shown, in this order: empty name, no
     * members, fewer than two members.
     */
    private void submitCreateGroup() {
        ArrayList members = new ArrayList();
        Iterator oIt = chosenUsers.iterator();
        while (oIt.hasNext()) {
            SelectUserData mItem = (SelectUserData) oIt.next();
            Pbct.UidName.Builder oBuilder = Pbct.UidName.newBuilder();
            DBUser oUser = mItem.getUser();
            if (oUser == null) {
                Intrinsics.throwNpe();
            }
            Pbct.UidName.Builder oUidNameBuilder = oBuilder.setUid(oUser.getUid());
            DBUser mUser = mItem.getUser();
            if (mUser == null) {
                Intrinsics.throwNpe();
            }
            Pbct.UidName oUidName = oUidNameBuilder.setName((String) mUser.getName())
                    .build();
            members.add(oUidName);
        }
        EditText oEditText = (EditText) findViewCached(R.id.input_groupName);
        String groupName = oEditText.getText().toString();
        // The name is not trimmed, so a name made only of spaces has length above zero and passes.
        boolean isGroupNameEmpty = groupName.length() == 0;
        if (isGroupNameEmpty) {
            showToast((Context) this, "群名称不能为空");
            TextView cb_group = (TextView) findViewCached(R.id.create_group);
            cb_group.setEnabled(true);

        } else {
            boolean isEmptyList = members.isEmpty();
            if (isEmptyList) {
                showToast((Context) this, "未选择成员");
                TextView cb_group = (TextView) findViewCached(R.id.create_group);
                cb_group.setEnabled(true);

            } else {
                int size = members.size();
                // The count covers picked members only: one pick shows the toast, two or more go
                // on to the request.
                if (size < 2) {
                    showToast((Context) this, "人数低于两人");
                    TextView cb_group = (TextView) findViewCached(R.id.create_group);
                    cb_group.setEnabled(true);
                } else {
                    // The same members list that was sent is reused in the success handler to
                    // build the notice message.
                    ChatPresenter.getInstance().groupCreate(groupName, members, new ProtoSendCallback<Pbgroup.GroupCreateResponse>() {
                        @Override
                        public void onSucceeded(long sequence, Pbgroup.GroupCreateResponse response) throws InvalidProtocolBufferException {
                            // Work is done only when the reply carries Constants.sequenceA, a
                            // non-null response and status None; any other reply does nothing
                            // further here.
                            super.onSucceeded(sequence, response);
                            /**
                             * 创建群返回
                             */
                            if (sequence == Constants.sequenceA && response != null
                                    && response.getStatus() == Pbct.Errors.None) {

                                // 发送群列表修改广播
                                long new_gid = response.getGid();
                                // A gid of 0 is treated as no group created, so no events, message
                                // or navigation follow.
                                if (new_gid != 0L) {
                                    // Announces the new gid on EventBus before the local notice
                                    // message is saved.
                                    CreateGroupBus mb = new CreateGroupBus(new_gid, 1);
                                    EventBus.getDefault().post(mb);
                                    // members holds at least two entries by this point, so this
                                    // branch runs whenever gid is non-zero.
                                    boolean isNotEmpty = !members.isEmpty();
                                    if (isNotEmpty) {
                                        NoticeOperation operation = new NoticeOperation();
                                        NoticeOperation.MembersBean me = new NoticeOperation.MembersBean();
                                        // The executor is the logged-in user; when getUserInfo
                                        // returns null, both its name and uid are set to null.
                                        Pbct.UserInfo user = APP.Companion.getUserInfo();
                                        me.setName(user != null ? user.getName() : null);
                                        user = APP.Companion.getUserInfo();
                                        me.setUid(user != null ? Long.valueOf(user.getUid()) : null);

                                        // Records an operation of type me_add with the current
                                        // user as executor and every sent member in the members
                                        // list.
                                        operation.setOperation("me_add");
                                        operation.setExcutor(me);

                                        List mems = new ArrayList();
                                        for (int j = 0; j < members.size(); j++) {
                                            Pbct.UidName it = (Pbct.UidName) members.get(j);
                                            NoticeOperation.MembersBean addMember = new NoticeOperation.MembersBean();
                                            addMember.setName(it.getName());
                                            addMember.setUid(it.getUid());
                                            mems.add(addMember);
                                        }
                                        operation.setMembers(mems);
                                        // The operation is stored as Gson JSON in the message
                                        // body, with the group id, type 34 and the current time in
                                        // seconds.
                                        String txt = new Gson().toJson(operation);
                                        int date = DateHelper.helper.currentSeconds();
                                        MessageContent content = new MessageContent().setMd(txt).setGid(new_gid).setTm(date).setMt(34);
                                        APP application = APP.Companion.getInstance();
                                        if (application != null) {
                                            // Saved through the DAO from getMomentDao only when
                                            // both APP and the DAO are non-null; otherwise no
                                            // notice message is stored.
                                            GroupChatHistoryStore<Contact> oStore = application.getMomentDao();
                                            if (oStore != null)
                                                oStore.saveInTx(DataConverter.toDaoMessage(content, false));
                                        }
                                    }
                                    // This second event carries the create flag, gid and the group
                                    // name.
                                    GroupChangedBus gb = new GroupChangedBus();
                                    gb.setCreate(true);
                                    gb.setGid(new_gid);
                                    // The name is read from the input field when the reply
                                    // arrives, not taken from the groupName value that was sent.
                                    EditText oGroupName = (EditText) findViewCached(R.id.input_groupName);
                                    gb.setName(oGroupName.getText().toString());
                                    EventBus.getDefault().post(gb);
                                    // 打开群聊聊天界面
                                    startActivity((new Intent((Context) CreateGroupChatActivity.this, ChatActivity.class))
                                            .putExtra("intent_to_chat_user_info", new_gid).
                                                    putExtra("intent_to_chat_group", true));
                                    // Closing this screen after starting ChatActivity means Back
                                    // from the new chat does not return to member selection.
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onError(int error, String message) {
                            super.onError(error, message);
                            // Shows a message for the error code and enables the create button
                            // again so the user can retry.
                            showErrorMessage((Context) CreateGroupChatActivity.this, error);
                            TextView cb_group = (TextView) findViewCached(R.id.create_group);
                            cb_group.setEnabled(true);
                        }
                    });
                }
            }
        }
    }

    @Override
    public View findViewCached(int id) {
        // The cache map is created on first use, so findViewCached works even before any other
        // setup has run.
        if (this.viewCache14 == null) {
            this.viewCache14 = new HashMap();
        }

        // Ids are boxed to Integer keys. A stored null reads the same as a missing entry, so ids
        // with no view go back to findViewById on every call.
        View view = (View) viewCache14.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            viewCache14.put(Integer.valueOf(id), view);
        }

        return view;
    }
}
