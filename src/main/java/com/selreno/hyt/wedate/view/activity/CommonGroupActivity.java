/*
 * Fills one shared list of groups from a single server query and shows it. initViews builds the
 * adapter over that list and sends the query. The query's callback appends each group that holds
 * the intent's uid, then redraws. initListeners wires the back button and row clicks to that same
 * adapter.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.GroupChatBean;
import com.selreno.hyt.wedate.view.adapter.recycler.CommonGroupListAdapter;
import com.selreno.hyt.wedate.view.model.FriendNetworkModel;

import java.util.ArrayList;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;

/**
 * The group chats the signed-in user shares with another user (the "intent_to_common_group_uid" extra, from the
 * current group row of UserDetailActivity): the user's groups from the server that list the other user as a
 * member. A row opens the group's chat.
 */
public final class CommonGroupActivity extends BaseActivity {
    /**
     * The adapter reads this list directly. It starts empty, so no rows show until the query
     * answers.
     */
    private final ArrayList<GroupChatBean> groups = new ArrayList<>();
    private CommonGroupListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_group;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();
        adapter = new CommonGroupListAdapter(this, groups);
        RecyclerView list = (RecyclerView) findViewCached(R.id.group_recy);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // A missing extra gives 0, and only a group whose member list holds that value is kept.
        long uid = getIntent().getLongExtra("intent_to_common_group_uid", 0L);
        new FriendNetworkModel().queryGroupList(0, 0, 0, Pbct.LimitID.getDefaultInstance(), (success, status, rsp) -> {
            // A failed call or any nonzero status leaves the list as it is.
            if (!success || status != 0) return;
            for (Pbgroup.GroupInfo group : ((Pbgroup.GroupMyGroupsResponse) rsp).getGroupsList()) {
                if (group.getMembersList().contains(uid)) {
                    groups.add(new GroupChatBean(group.getGid(), "", group.getName(), false, false));
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewCached(R.id.back).setOnClickListener(view -> finish());
        // Uses the adapter made in initViews, so this must run after it. The group id goes in the
        // chat extra, flagged as a group.
        adapter.setListener(group -> startActivity(new Intent(this, ChatActivity.class)
                .putExtra("intent_to_chat_user_info", group.getGid())
                .putExtra("intent_to_chat_group", true)));
    }
}
