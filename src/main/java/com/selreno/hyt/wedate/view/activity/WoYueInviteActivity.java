/*
 * Shows an invitation screen whose agree and refuse buttons follow the signupEnded flag and answer
 * taps with toasts. When views are set up, the buttons are updated at once, and the two horizontal
 * lists (applicants and date-activity images) are built three seconds later. Every view lookup
 * goes through findViewCached, which keeps found views in a map keyed by id. Tapping an activity
 * image opens WoYuePicturePreviewActivity with the tapped position and the image list as extras.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ApplyUserData;
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil;
import com.selreno.hyt.wedate.view.adapter.recycler.ActionImageListAdapter;
import com.selreno.hyt.wedate.view.adapter.recycler.ApplicantUserListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 *
 * 对方发来的邀请界面
 */
public final class WoYueInviteActivity extends BaseActivity {

    /**
     * Created only when the delayed list setup runs, so it stays null for about the first three
     * seconds after initViews.
     */
    private ApplicantUserListAdapter applicantAdapter;

    private ActionImageListAdapter actionAdapter;

    /**
     * When true, refuse is hidden and agreeing shows an ended message; read by updateButtons and
     * by the agree click handler.
     */
    private boolean signupEnded;

    /**
     * Id-to-view map, created on the first lookup in findViewCached.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_woyue_invite;
    }

    @Override
    public void initData(Bundle saveInstance) {
        super.initData(saveInstance);
        setStatusBarMode();
        StatusBarUtil.setStatusBarDark(this, true);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Buttons are set before the delayed list setup, so their state is visible immediately.
        updateButtons();
        // A no-argument Handler posts to the current thread's looper; the lists are built 3000 ms
        // after this call.
        new Handler()
                .postDelayed(() -> {
                    initApplicantList();
                    initActionList();

        }, 3000);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((AppBarLayout) findViewCached(R.id.appBarLayout)).addOnOffsetChangedListener((appBarLayout, i) -> {
            // i is the vertical offset: 0 when fully expanded and negative while collapsing, so
            // |i| reaching the total scroll range means fully collapsed; offsets in between leave
            // the icon unchanged.
            if (i == 0) {
                ((ImageView) findViewCached(R.id.slide)).setImageResource(R.mipmap.btn_share_up);
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                ((ImageView) findViewCached(R.id.slide)).setImageResource(R.mipmap.btn_share_down);
            }
        });
        ((Button) findViewCached(R.id.btn_agree)).setOnClickListener(v -> {
            // Either branch only shows a toast; no state changes on tap.
            if (signupEnded) {
                showToast(WoYueInviteActivity.this, "报名结束");
            } else {
                showToast(WoYueInviteActivity.this, "报名成功");
            }
        });
        ((Button) findViewCached(R.id.btn_refuse)).setOnClickListener(v -> {
            showToast(WoYueInviteActivity.this, "拒绝邀请");
        });
    }

    /**
     * 初始化报名用户列表
     */
    private void initApplicantList() {
        // The adapter is handed an empty list, so the applicant row starts with no items.
        ArrayList<ApplyUserData> data = new ArrayList<>();

        applicantAdapter = new ApplicantUserListAdapter(this, data);
        RecyclerView numRecy = (RecyclerView)findViewCached(R.id.num_recy);
        // The null checks let setup skip quietly if the layout has no view with this id.
        if(numRecy != null) {
            numRecy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        }
        numRecy = (RecyclerView)findViewCached(R.id.num_recy);
        if(numRecy != null) {
            numRecy.setAdapter(applicantAdapter);
        }
    }

    /**
     * 初始化约会动态信息
     */
    private void initActionList() {
        // The same list is passed to the preview screen, so a position in this row matches the
        // page opened there.
        ArrayList<String> actions = new ArrayList<>(Arrays.asList("", "", ""));
        actionAdapter = new ActionImageListAdapter(this,actions);
        RecyclerView actionRecy = (RecyclerView)findViewCached(R.id.action_recy);
        if(actionRecy != null) {
            actionRecy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        }
        actionRecy = (RecyclerView)findViewCached(R.id.action_recy);
        if(actionRecy != null) {
            actionRecy.setAdapter(actionAdapter);
        }
        if (actionAdapter != null) {
            actionAdapter.setListener(new ActionImageListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The list goes out as a Serializable extra under the key the preview screen
                    // reads back as a string list.
                    startActivity(new Intent(WoYueInviteActivity.this, WoYuePicturePreviewActivity.class)
                            .putExtra("intent_to_preview_images_position", position)
                            .putExtra("intent_to_woyue_picture_preview_images", (Serializable) actions));
                }
            });
        }
    }

    /**
     * While sign-up is open, refuse is shown with the agree label; once ended, refuse is hidden
     * and agree shows the string_enter_end_time text.
     */
    private void updateButtons() {
        if (signupEnded) {
            Button refuseButton = (Button) findViewCached(R.id.btn_refuse);
            refuseButton.setVisibility(View.GONE);
            Button agreeButton = (Button) findViewCached(R.id.btn_agree);
            agreeButton.setText(getString(R.string.string_enter_end_time));
        } else {
            Button refuseButton = (Button) findViewCached(R.id.btn_refuse);
            refuseButton.setVisibility(View.VISIBLE);
            Button agreeButton = (Button) findViewCached(R.id.btn_agree);
            agreeButton.setText(getString(R.string.string_woyue_agree));
        }
    }

    /**
     * Looks up a view by id once and caches it for later calls.
     */
    @Override
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A lookup that finds nothing stores null, so a later call for the same id searches the
        // hierarchy again.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
