/*
 * Lets the user pick group members to remove and reports the choice over EventBus. Candidates
 * arrive as a Parcelable DBUser list extra and are filtered into memberList, which is handed to
 * RemoveGroupMemberAdapter together with the confirm button view. On confirm, the adapter's
 * selected set is wrapped in a RemoveMemberCb event and posted to the default EventBus, and then
 * the screen closes. Nothing is returned through an Intent result.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.bus.RemoveMemberCb;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.view.adapter.recycler.RemoveGroupMemberAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import www.dittor.chat.Pbct;

public final class MemberHandleActivity extends BaseActivity {

    /**
     * Filled in place rather than reassigned, because this instance is the one given to the
     * adapter's constructor.
     */
    private final ArrayList<DBUser> memberList = new ArrayList<>();

    private RemoveGroupMemberAdapter adapter;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
        EditText search = (EditText) findViewCached(R.id.search);
        if (search != null) {
            search.clearFocus();
        }
        RecyclerView membersRv = (RecyclerView) findViewCached(R.id.rv_members);
        membersRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is built over memberList while it may still be empty; members are appended
        // later in initViews and announced with notifyDataSetChanged.
        adapter = new RemoveGroupMemberAdapter(this, memberList,
                (TextView) findViewCached(R.id.btn_handle));
        membersRv = (RecyclerView) findViewCached(R.id.rv_members);
        membersRv.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        super.initViews();
        Intent intent = getIntent();
        ArrayList<DBUser> members =
                intent.getParcelableArrayListExtra("intent_to_remove_member");
        // A missing or empty extra leaves memberList empty, so a later confirm posts no event and
        // only closes the screen.
        if (members != null && !members.isEmpty()) {
            for (DBUser item : members) {
                long uid = item.getUid();
                // The owner is fetched for each item; when it is null, no member is skipped.
                Pbct.UserInfo owner = APP.Companion.getUserInfo();
                // the current user is not offered for removal
                if (owner != null && uid == owner.getUid()) {
                    continue;
                }
                memberList.add(item);
            }
            // The refresh is needed because items were appended after the adapter was created; if
            // the adapter does not exist yet, nothing is refreshed here.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TextView confirm = (TextView) findViewCached(R.id.btn_handle);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashSet<DBUser> set = null;
                if(adapter!=null){
                    RemoveGroupMemberAdapter adapter1 = adapter;
                    if (adapter1 != null) {
                        set = adapter1.getSelectedMembers();
                    }
                    if (set != null && !set.isEmpty()) {
                        // The flag is true only when every listed member is selected: 4 shown with
                        // 4 ticked gives true, and 4 shown with 3 ticked gives false. Because
                        // memberList excludes the current user, "every" means every other member.
                        if (set.size() == memberList.size()) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RemoveMemberCb(set, true));
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RemoveMemberCb(set, false));
                        }
                    }
                }
                // The screen closes whether or not anything was selected or posted.
                finish();
            }
        });

        TextView back = (TextView) findViewCached(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_handle;
    }

}
