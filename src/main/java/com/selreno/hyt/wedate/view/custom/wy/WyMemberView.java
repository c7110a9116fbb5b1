/*
 * Shows the enrolment panel for a post: the companion total, how many are still needed or left,
 * the end time, and a horizontal list of applicants. setDataContent stores the post and calls
 * init, which binds the header, creates a fresh adapter over the shared applicants list, wires the
 * share button, and then requests the member profiles. When the reply arrives, the list is rebuilt
 * with the post's author first, each entry carrying that member's companion count. Click events
 * from the share button and from list items are passed on to listeners set beforehand or
 * afterwards, since both are read at event time.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ApplyUserData;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.DateUtil.DateUtils;
import com.selreno.hyt.wedate.view.adapter.recycler.ApplicantUserListAdapter;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;
import www.dittor.chat.Pbwy;

public class WyMemberView extends ConstraintLayout {
    private TextView registerNumView, poorView, poorNumView, timeView, loadingView;
    private ConstraintLayout completeLayout;
    private ImageView shareImage;
    private RecyclerView recyclerView;

    private Pbwy.WyPostInfo postInfo; //约局信息
    /**
     * This list is owned here and handed to every adapter that setupApplicantList creates. It is
     * only ever mutated in place, so the adapter keeps seeing it.
     */
    private ArrayList<ApplyUserData> applicants = new ArrayList<>(); //报名列表数据
    private ApplicantUserListAdapter applicantAdapter;

    public WyMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.custom_wy_member_view, this);
        registerNumView = findViewById(R.id.tv_registerNum);
        poorView = findViewById(R.id.tv_poor);
        poorNumView = findViewById(R.id.tv_poorNum);
        timeView = findViewById(R.id.tv_time);
        completeLayout = findViewById(R.id.clay_complete);
        shareImage = findViewById(R.id.img_share);
        loadingView = findViewById(R.id.tv_loading);
        recyclerView = findViewById(R.id.rv_recyclerView);
    }
    public void setBtnOnClickListener(OnClickListener listener){
        btnClickListener = listener;
    }
    public void setListItemClick(ApplicantClickListener listener){
        itemClickListener = listener;
    }

    /**
     * 设置约局信息数据
     *
     * @param postInfo Pbwy.WyPostInfo
     */
    public void setDataContent(Pbwy.WyPostInfo postInfo) {
        if (postInfo == null) {
            throw new IllegalArgumentException("the 'Pbwy.WyPostInfo object' must be not null.");
        }
        this.postInfo = postInfo;
        // Every call rebuilds the header, replaces the adapter and sends a new profile query.
        init();
    }

    private void init() {
        bindHeader();
        setupApplicantList();

        shareImage.setOnClickListener(v -> {
            if(btnClickListener != null){
                btnClickListener.onClick(v);
            }
        });
        loadApplicantInfo();
    }

    private void bindHeader() {
        // The headcount is the sum of companion values across member entries, not the number of
        // entries.
        registerNumView.setText(countCompanions() + "人");
        updateEnrollState();
        // etm is formatted as month, day, hour and minute.
        String formatPostEnterTime = DateUtils.formatDate(Long.parseLong(String.valueOf(postInfo.getEtm())), "MM月dd日 HH:mm");
        timeView.setText(formatPostEnterTime);
    }

    private int countCompanions() {
        int totalCompanions = 0;
        if (postInfo.getMemsList().size() > 0) {
            List<Pbwy.WyPostUidCountInviter> lists = postInfo.getMemsList();
            for (int i = 0; i < lists.size(); i++) {
                totalCompanions += lists.get(i).getCompanion();
            }
        }
        return totalCompanions;
    }

    private void updateEnrollState() {
        int companions = countCompanions();
        // For example, with nmin 3 and nmax 5, a total of 4 shows 1 left to full and 5 shows full.
        // With a total of 1, the panel shows 2 still needed and the complete layout is made
        // invisible.
        if (companions >= postInfo.getNmin()) {
            completeLayout.setVisibility(VISIBLE);
            int poorNum = postInfo.getNmax() - companions;
            if (poorNum != 0) {
                poorView.setText("距离满员");
                poorNumView.setText(String.valueOf(poorNum) + "人");
            } else {
                poorView.setText("报名状态");
                poorNumView.setText("已报满");
            }
        } else {
            poorView.setText("还差");
            int poorNum = postInfo.getNmin() - companions;
            poorNumView.setText(String.valueOf(poorNum) + "人");
            completeLayout.setVisibility(INVISIBLE);
        }
    }

    private void setupApplicantList() {
        // A new adapter is created on each bind, but it wraps the same applicants list, so earlier
        // entries stay until the reply clears them.
        applicantAdapter = new ApplicantUserListAdapter(getContext(), applicants);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(applicantAdapter);

        // The adapter's click is forwarded to itemClickListener, looked up at click time.
        applicantAdapter.setListener(data -> {
            if(itemClickListener != null){
                itemClickListener.onApplicantClick(data);
            }
        });
    }

    private void updateListEmptyState() {
        // The loading label stays up while the list is empty. It is replaced by the list once at
        // least one applicant exists.
        if (applicants.size() > 0) {
            loadingView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(VISIBLE);
            recyclerView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 加载约局的用户数据
     */
    private void loadApplicantInfo() {
        // With no members no request is sent, and the applicant list is cleared.
        if (postInfo.getMemsList().size() > 0) {
            List<Long> userIds = new ArrayList<>();
            List<Pbwy.WyPostUidCountInviter> memsList = postInfo.getMemsList();
            for (int i = 0; i < memsList.size(); i++) {
                userIds.add(memsList.get(i).getUid());
            }
            // The request carries one uid per member entry, in member order.
            ChatPresenter.getInstance().queryUserInfoByUids(userIds, new ProtoSendCallback<Pbuser.UserQueryInfo2Response>() {

                @Override
                public void onSucceeded(long sequence, Pbuser.UserQueryInfo2Response rsp) throws InvalidProtocolBufferException {
                    super.onSucceeded(sequence, rsp);
                    // The reply is applied only when the sequence matches Constants.sequenceA and
                    // the status is None. A reply with no users leaves the current list unchanged.
                    if (sequence == Constants.sequenceA && rsp != null && rsp.getStatus() == Pbct.Errors.None) {
                        if (rsp.getUsersList().size() > 0) {
                            List<Pbct.UserInfo> users = rsp.getUsersList();
                            applicants.clear();
                            for (int i = 0; i < users.size(); i++) {
                                if (users.get(i).getUid() == postInfo.getUid()) {
                                    // The post's author is inserted at the front and flagged true.
                                    // Everyone else is appended in reply order.
                                    applicants.add(0, new ApplyUserData(users.get(i), countCompanionsOf(users.get(i).getUid()), true));
                                } else {
                                    applicants.add(new ApplyUserData(users.get(i), countCompanionsOf(users.get(i).getUid()), false));
                                }
                            }
                            // The adapter is refreshed before the visibility toggle, so the list
                            // shows current data when it becomes visible.
                            applicantAdapter.notifyDataSetChanged();
                            updateListEmptyState();
                        }
                    }
                }

                @Override
                public void onError(int result, String errorStr) {
                    super.onError(result, errorStr);
                }
            });
        } else {
            applicants.clear();
            applicantAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the companion value of the member entry with this uid, or 0 if none matches. If
     * several entries share the uid, the last one wins.
     */
    private int countCompanionsOf(long userId) {
        int c = 0;
        if (postInfo.getMemsList().size() > 0) {
            List<Pbwy.WyPostUidCountInviter> memsList = postInfo.getMemsList();
            for (int i = 0; i < memsList.size(); i++) {
                long uid = userId;
                if (uid == memsList.get(i).getUid()) {
                    c = memsList.get(i).getCompanion();
                }
            }
        }
        return c;
    }
    public interface ApplicantClickListener{
        void onApplicantClick(Pbct.UserInfo userInfo);
    }
    /**
     * Null until setListItemClick is called. Applicant taps are ignored while it is null.
     */
    private ApplicantClickListener itemClickListener;
    /**
     * Null until setBtnOnClickListener is called. Share button clicks are ignored while it is
     * null.
     */
    private OnClickListener btnClickListener;
}
