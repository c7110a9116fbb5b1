/*
 * Shows a collapsible header for an event group chat and drives its member strip, counts and
 * action buttons. setData stores the activity, post, network model and current uid, then
 * refreshView rebuilds the members from the post, fills the counts and the "still needed / until
 * full" text, and calls updateButtonState. updateButtonState picks the visible buttons from the
 * seconds left before the post's tm and from whether the current user owns the post. Members not
 * found in the local user store are fetched by loadMembers and patched into the strip as they
 * arrive. Expanding and collapsing animate this view's top margin between -popContentHeight and 0.
 * The view registers with EventBus when it is built and stays registered until unregisterBus is
 * called; setData must come first because updateButtonState, quitGroup and ownerAddMembers read
 * postInfo and networkModel directly.
 */
package com.selreno.hyt.wedate.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ShareMessageBean;
import com.selreno.hyt.wedate.bean.WYPopMember;
import com.selreno.hyt.wedate.bean.WpiDataResult;
import com.selreno.hyt.wedate.bean.bus.DeleteUserOrGroup;
import com.selreno.hyt.wedate.bean.bus.YuJueAddMembers;
import com.selreno.hyt.wedate.bean.chatitem.WYShareBean;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.tools.DateUtil;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.tools.ThreadUtils;
import com.selreno.hyt.wedate.tools.WxShareHelper;
import com.selreno.hyt.wedate.view.activity.ForwardingMessageActivity;
import com.selreno.hyt.wedate.view.activity.UserDetailActivity;
import com.selreno.hyt.wedate.view.activity.WoYueDetailActivity;
import com.selreno.hyt.wedate.view.dialog.CancelYuejuDialog;
import com.selreno.hyt.wedate.view.dialog.YuejuChatShareDialog;
import com.selreno.hyt.wedate.view.model.ChatNetworkModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import www.dittor.chat.Pbwy;

public class WoYueChatPopView extends LinearLayout{

    private ImageView shareView;
    private TextView memberCountView;
    private TextView diffView;
    private TextView locationView;
    private TextView timeView;
    private TextView detailView;
    private RecyclerView membersView;
    private Button signUpButton;
    private Button locationButton;
    private Button judgeButton;
    private ConstraintLayout locationLayer;
    private ImageView arrowView;

    /**
     * True after an animation toward a top margin of 0 has started; it decides the direction of
     * the next toggle and which arrow icon is shown.
     */
    private boolean expanded = false;
    private int popContentHeight;//收缩/展开后对应的高度
    private Pbwy.WyPostInfo postInfo;
    /**
     * This is the sum of each member's companion value, not the number of entries; for example,
     * two members with companion 1 and 3 give 4.
     */
    private int totalCount;//活动总人数

    private PopMemberAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list for PopMemberAdapter; each change to it is paired with a matching notify call
     * so the strip stays in step.
     */
    private ArrayList<WYPopMember> members = new ArrayList<>();

    private ChatNetworkModel networkModel;
    private long currentUid;//当前用户uid
    private boolean isOwner = false;//当前用户是否是活动发起人
    /**
     * Copied from postInfo.getUid() in refreshView; compared with currentUid to set isOwner and
     * with each member uid to show the owner badge.
     */
    private long ownerUid = 0;
    private PopViewListener popListener;
    /**
     * Sent unchanged with every invitation in ownerAddMembers.
     */
    private String sourceTag;
    /**
     * Null until setData runs; it starts the detail screen, builds both dialogs and is finished
     * after a successful quit.
     */
    private AppCompatActivity activity;
    private WxShareHelper shareHelper;

    public WoYueChatPopView(Context mContext) {
        this(mContext,null);
    }

    public WoYueChatPopView(Context mContext, AttributeSet attrs) {
        this(mContext, attrs,0);
    }
    /**
     * Both shorter constructors chain here, so inflation, list setup and listener wiring run
     * exactly once per instance.
     */
    public WoYueChatPopView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        initViews();
        initList();
        initListeners();
    }

    private void initViews(){
        // Registration comes before anything else, so YuJueAddMembers events can arrive even
        // before setData has run.
        EventBus.getDefault().register(this);
        // Passing this as the root attaches the inflated layout as children of this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_woyue_group_chat_top,this);
        memberCountView = findViewById(R.id.sign_up);
        diffView = findViewById(R.id.diff);
        detailView = findViewById(R.id.detail);
        locationView = findViewById(R.id.tv_location);
        membersView = findViewById(R.id.ry_members);
        shareView = findViewById(R.id.img_share);
        timeView = findViewById(R.id.tv_time);
        signUpButton = findViewById(R.id.btn_sign);
        judgeButton = findViewById(R.id.btn_judge);
        locationButton = findViewById(R.id.btn_location);
        locationLayer = findViewById(R.id.locationLayer);
        arrowView= findViewById(R.id.img_arrow);

        // getDimension returns pixels as a float; the cast drops the fraction.
        popContentHeight = (int) getContext().getResources().getDimension(R.dimen.woyue_pop_content_height);

    }

    private void initList(){
        // Shows the current time as a placeholder until refreshView writes the post's own time.
        timeView.setText(DateHelper.helper.formatDateTime(System.currentTimeMillis()));
        adapter = new PopMemberAdapter();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false);
        membersView.setLayoutManager(layoutManager);
        membersView.setAdapter(adapter);
    }

    private void initListeners() {
        //展开箭头/收缩箭头
        ThreadUtils.setThrottledClick(arrowView,1,view -> {
            // Collapsing runs the top margin from 0 to -popContentHeight and slides the content up
            // out of view; expanding runs the reverse. The flag flips as soon as the 100 ms
            // animation starts, not when it ends.
            if (expanded){
                ValueAnimator animator = ValueAnimator.ofInt(0,-popContentHeight);
                animator.setDuration(100);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(topMarginListener);
                animator.start();

                expanded = false;
                arrowView.setBackgroundResource(R.mipmap.btn_pop_down);
            }else{
                ValueAnimator animator = ValueAnimator.ofInt(-popContentHeight,0);
                animator.setDuration(100);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(topMarginListener);
                animator.start();

                expanded = true;
                arrowView.setBackgroundResource(R.mipmap.btn_pop_up);
            }
            // Rechecked on every toggle because time has passed since the last check, and the
            // event may now be within 30 minutes or already past.
            updateButtonState();
        });

        //成员列表显示更多
        shareView.setOnClickListener(view -> {
            // Scrolls five items past the last visible one, or to the end when five or fewer
            // remain; with the last visible index at 3 and 10 members it scrolls to 8, and with 7
            // members it scrolls to 6.
            int idx = layoutManager.findLastVisibleItemPosition();
            if (idx < members.size()){
                if(members.size() - idx > 5){
                    membersView.smoothScrollToPosition(idx + 5);
                }else{
                    membersView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }

        });

        //查看详情
        detailView.setOnClickListener(view -> {
            if(postInfo == null){
                return;
            }
            activity.startActivity(new Intent(activity, WoYueDetailActivity.class).putExtra("intent_to_wy_detail_gid",postInfo.getGid()));

        });

        //点击位置区域，回调经纬度和地点
        locationLayer.setOnClickListener(view -> {
            // Both the post and its geom are required; the listener receives the geom coordinates
            // plus the getGeon text.
            if (postInfo == null){
                return;
            }
            if (postInfo.getGeom() == null){
                return;
            }
            if(popListener != null){
                popListener.onLocationClick(postInfo.getGeom().getLatitude(),postInfo.getGeom().getLongitude(),postInfo.getGeon());
            }

        });

        //评价按钮
        judgeButton.setOnClickListener(view -> {
            if(postInfo == null){
                return;
            }
            if (popListener != null){
                popListener.onJudgeClick();
            }
        });

        //取消报名
        ThreadUtils.setThrottledClick(signUpButton,1,view -> {
            if(activity == null){
                return;
            }
            // Built lazily on the first tap and reused on later taps.
            if(cancelDialog == null){
                cancelDialog = new CancelYuejuDialog(activity);
            }
            // quitGroup runs only from the callback passed to the dialog.
            cancelDialog.showDialog(view1 -> {
                quitGroup();
            });

        });

        //跳转足迹
        ThreadUtils.setThrottledClick(locationButton,1,view -> {
            if(activity == null){
                return;
            }
            CommonUtils.Companion.showToast(activity,"跳转足迹",Toast.LENGTH_SHORT);
        });

        //分享
        ThreadUtils.setThrottledClick(shareView,1,view -> {
            showShareDialog();
        });
    }

    /**
     * Asks the server to leave the group for the post's gid. Only a success with code 0 leads to
     * local cleanup and closing the screen; any other result does nothing and shows no message.
     */
    private void quitGroup() {
        networkModel.quitGroupForWoYue(postInfo.getGid(), (success, code, message) -> {
            if(success && code == 0){
                CommonUtils.Companion.showToast(getContext(),"取消报名成功",Toast.LENGTH_SHORT);
                APP instance = APP.Companion.getInstance();
                // Without an app instance the local rows are not deleted and no event is posted,
                // but the activity is still finished.
                if (instance != null){
                    GroupChatHistoryStore<Contact> webMomentDao = instance.getMomentDao();
                    if (webMomentDao != null) {
                        webMomentDao.deleteByContact(postInfo.getGid());
                    }
                    ChatDao<DBConversation> settingDao = instance.getSettingDao();
                    if (settingDao != null) {
                        settingDao.deleteByGroupId(postInfo.getGid());
                    }
                    // Tells EventBus subscribers that this gid, flagged as a group, has been
                    // removed.
                    DeleteUserOrGroup webData = new DeleteUserOrGroup();
                    webData.setGroup(true);
                    webData.setGid(postInfo.getGid());
                    EventBus.getDefault().post(webData);

                }

                // Closing the hosting activity comes last, after the local cleanup and the event.
                activity.finish();
            }
        });
    }

    private void openUserDetail(long uid) {
        //打开用户信息
        getContext().startActivity(new Intent(getContext(), UserDetailActivity.class).putExtra("intent_to_user_info_ui",uid));
    }

    private void shareLocally() {
        //本地分享
        if (postInfo == null){
            return;
        }

        // tm is in seconds. Past events only warn and refresh the buttons; nothing is shared.
        int tm = (int) (postInfo.getTm());
        // The long tm is cast to int so it can be compared with currentSeconds.
        int now = DateHelper.helper.currentSeconds();
        if(now >= tm){
            CommonUtils.Companion.showToast(getContext(),"约局时间已过",Toast.LENGTH_SHORT);
            updateButtonState();
            return;
        }

        String geoName = "";
        try {
            // The data bytes hold JSON, and addrArea becomes the city; geoName stays empty if the
            // JSON is invalid or lacks that key.
            JSONObject jsonObject = new JSONObject(postInfo.getData().toStringUtf8());
            geoName = jsonObject.optString("addrArea","");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WYShareBean shareBean = new WYShareBean()
                .setCity(geoName)
                .setID(postInfo.getGid())
                .setSubtitle(postInfo.getSubject())
                .setTime(postInfo.getTm());

        // Marked as an in-app group share for an event, with the gid as the target id;
        // ForwardingMessageActivity reads it under the intent_to_share_message key.
        ShareMessageBean shareMessageBean = new ShareMessageBean()
                .setOutside(false)
                .setShare(shareBean)
                .setGroup(true)
                .setId(postInfo.getGid())
                .setWoYue(true);

        Intent intent = new Intent(getContext(), ForwardingMessageActivity.class);

        intent.putExtra("intent_to_share_message",shareMessageBean);

        getContext().startActivity(intent);
    }

    /**
     * The dialog is built lazily with activity and reused across taps; the callback receives the
     * chosen target.
     */
    private void showShareDialog() {
        if(postInfo == null){
            return;
        }
        if(shareDialog == null){
            shareDialog = new YuejuChatShareDialog(activity);
        }
        shareDialog.showDialog(target -> {
            // LOCAL forwards inside the app; every other target goes to the WeChat mini program.
            // That path does nothing if isWXAppInstall() is false.
            if(target == YuejuChatShareDialog.ShareTarget.LOCAL ){
                //本地分享
                shareLocally();
            }else{
                //微信分享
                if(shareHelper == null){
                    shareHelper = new WxShareHelper(activity);
                }
                if(shareHelper.isWXAppInstall()){
                    // Card title: the subject, with the suffix added when the post allows
                    // companions.
                    StringBuilder builder = new StringBuilder();
                    builder.append(postInfo.getSubject());
                    if(postInfo.getCompanion() > 0){
                        builder.append(" · ")
                                .append("可携带朋友");
                    }

                    String group= "";
                    if(DateUtil.isToday(postInfo.getTm())){
                        group = "今天";
                    }else{
                        // Date takes milliseconds, so tm in seconds is scaled by 1000 here.
                        group = DateUtil.format(new Date(postInfo.getTm() * 1000L));
                    }

                    String day = DateUtil.format(postInfo.getTm(), "MM月dd日");
                    String time = DateUtil.format(postInfo.getTm(), "HH:mm");

                    // Parses the same data JSON a second time, here with Gson, only to get the
                    // area text for the card.
                    WpiDataResult result = new Gson().fromJson(postInfo.getData().toStringUtf8(),WpiDataResult.class);
                    // The card is inflated with no parent and never attached. These locals shadow
                    // the fields of the same names and change only this off-screen card.
                    View sharePicView = LayoutInflater.from(activity).inflate(R.layout.layout_wexin_min_share,null);
                    TextView titleView = sharePicView.findViewById(R.id.tv_title);
                    TextView dayView = sharePicView.findViewById(R.id.tv_day);
                    TextView weekView = sharePicView.findViewById(R.id.tv_week);
                    TextView timeView = sharePicView.findViewById(R.id.tv_time);
                    TextView locationView = sharePicView.findViewById(R.id.tv_location);

                    titleView.setText(builder.toString());
                    dayView.setText(day);
                    weekView.setText(group);
                    timeView.setText(time);
                    locationView.setText(result.getAddrArea());

                    // Card size in pixels from dimension resources; captureView renders the card
                    // at this size to make the thumbnail bitmap.
                    int w = (int) activity.getResources().getDimension(R.dimen.share_to_wechat_small_app_w);
                    int h = (int) activity.getResources().getDimension(R.dimen.share_to_wechat_small_app_h);
                    Bitmap thumb = MediaFileUtils.captureView(sharePicView,w,h);
                    // The same sentence is used for title and description; the gid and the post
                    // owner's uid are passed as strings.
                    shareHelper.shareMiniProgram("我发起了一个约局活动，赶快来参加吧！","我发起了一个约局活动，赶快来参加吧！", String.valueOf(postInfo.getGid()), String.valueOf(postInfo.getUid()),thumb);
                }
            }
        });

    }

    /**
     * Both dialogs are created on first use and then kept for the life of the view.
     */
    private CancelYuejuDialog cancelDialog;
    private YuejuChatShareDialog shareDialog;

    /**
     * Writes each animated value into this view's top margin. Only RelativeLayout and LinearLayout
     * parents are handled; under any other parent the animation leaves the layout unchanged.
     */
    private ValueAnimator.AnimatorUpdateListener topMarginListener = animation -> {
        int value = (int) animation.getAnimatedValue();
        if(getParent() instanceof RelativeLayout){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.topMargin = value;
            setLayoutParams(layoutParams);
        }else if (getParent() instanceof LinearLayout){
            // Inside a LinearLayout subclass this name resolves to LinearLayout.LayoutParams.
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.topMargin = value;
            setLayoutParams(layoutParams);
        }
    };

    /**
     * 设置资源
     * @param activity 上下文
     * @param wyInfo 约局信息
     * @param sourceTag 邀请成员时附带的标识
     * @param model 网络模型对象ChatNetworkModel
     * @param uid 当前账号的uid
     */
    public void setData(@NonNull AppCompatActivity activity,@NonNull Pbwy.WyPostInfo wyInfo,String sourceTag,ChatNetworkModel model,long uid){
        // Each call replaces all stored references and rebuilds the whole view from the new post
        // through refreshView.
        this.activity = activity;
        this.postInfo = wyInfo;
        this.networkModel = model;
        this.currentUid = uid;
        this.sourceTag = sourceTag;
        refreshView();
    }

    public Pbwy.WyPostInfo getYueJuInfo() {
        return postInfo;
    }

    private void refreshView() {
        if(postInfo == null){
            return;
        }

        // Reset first so that calling setData again rebuilds from scratch instead of adding to the
        // old totals and list.
        totalCount = 0;
        isOwner = false;
        members.clear();
        List<Pbwy.WyPostUidCountInviter> memsList = postInfo.getMemsList();
        ArrayList<Long> list = null;
        // Each entry adds its companion value to totalCount. A user already in the local UserDao
        // is attached at once; otherwise its uid is queued for one batched loadMembers call.
        for (Pbwy.WyPostUidCountInviter inviterPair : memsList) {
            totalCount += inviterPair.getCompanion();
            WYPopMember member = new WYPopMember();
            APP instance = APP.Companion.getInstance();
            if ( instance != null ){
                UserDao<DBUser> userDao = instance.getUserDao();
                if ( userDao != null){
                    DBUser byId = userDao.load(inviterPair.getUid());
                    if ( byId != null ){
                        member.setUser(byId);
                    }
                }
            }
            member.setUid(inviterPair.getUid()).setCompanion(inviterPair.getCompanion()).setInviter(inviterPair.getInviter());
            if (member.getUser() == null){
                if ( list == null){
                    list = new ArrayList<>();
                }
                list.add(member.getUid());
            }
            members.add(member);
        }
        // The whole list is redrawn now with whatever users are known; users fetched later arrive
        // one row at a time through notifyItemChanged.
        adapter.notifyDataSetChanged();
        if ( list != null && !list.isEmpty() ){
            loadMembers(list);
        }
        memberCountView.setText(String.valueOf(totalCount));

        // With nmin 5 and 3 people it reads "还差 2 人成局"; with nmin 5, nmax 8 and 6 people it reads
        // "距离满员 2 人 | 已成局"; at 8 or more it reads "已报满 | 已成局".
        int diff = postInfo.getNmin() - totalCount;
        String html = "";
        if(diff > 0){
            html = "还差 " + "<strong><font color=#238efa>" + diff + "</font></strong>" + " 人成局 | ";
        }else{
            if(totalCount < postInfo.getNmax()){
                int tmp = postInfo.getNmax() - totalCount;
                html = String.format(Locale.getDefault(),"距离满员 <strong><font color=#238efa>%d</font></strong> 人 | 已成局 | ",tmp);
            }else{
                html = "已报满 | 已成局" ;
            }
        }
        // The two-argument fromHtml exists from API 24; older devices use the single-argument
        // form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            diffView.setText(Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY));
        }else{
            diffView.setText(Html.fromHtml(html));
        }

        locationView.setText(postInfo.getGeon());

        timeView.setText(DateHelper.helper.formatTimestamp(String.valueOf(postInfo.getTm()), null));

        // Set before updateButtonState, which derives isOwner from it.
        ownerUid = postInfo.getUid();

        updateButtonState();
    }

    /**
     * Sign-up shows only to non-owners when more than 30 minutes remain; the location button shows
     * alone within the last 30 minutes; at or after tm only judge shows. For example, 1800 seconds
     * left shows the location button and 1801 shows the sign-up branch.
     */
    private void updateButtonState() {
        int tm = (int) (postInfo.getTm());
        int now = DateHelper.helper.currentSeconds();
        // Recomputed on every call from ownerUid, which refreshView sets from the post.
        isOwner = ownerUid == currentUid;
        //当前时间没过约局时间
        if(now < tm){
            if(tm - now <= 30 * 60){//距离约局时间不超过半小时显示跳转足迹
                locationButton.setVisibility(VISIBLE);
                signUpButton.setVisibility(GONE);
                judgeButton.setVisibility(GONE);
            }else{
                locationButton.setVisibility(GONE);
                judgeButton.setVisibility(GONE);
                if(!isOwner){
                    signUpButton.setVisibility(VISIBLE);
                }else{
                    signUpButton.setVisibility(GONE);
                }
            }
            //是否显示分享
            if(totalCount >= postInfo.getNmax()){
                shareView.setVisibility(GONE);
            }else{
                shareView.setVisibility(VISIBLE);
            }
        }else{
            locationButton.setVisibility(GONE);
            judgeButton.setVisibility(VISIBLE);
            signUpButton.setVisibility(GONE);
            shareView.setVisibility(GONE);
        }

    }


    /**
     * Fetches the users missing locally. If the call fails or returns nothing, those rows keep the
     * default avatar.
     */
    private void loadMembers(ArrayList<Long> uids) {
        networkModel.queryMembers(uids,(success, data) -> {
            if ( success ){
                if ( data != null && !data.isEmpty()){
                    APP instance = APP.Companion.getInstance();
                    UserDao<DBUser> userDao = null;

                    if ( instance != null ){
                        userDao = instance.getUserDao();
                    }

                    for (int i = 0; i < data.size(); i++) {
                        DBUser dbUser = DataConverter.toDBUser(data.get(i));

                        //缓存到本地
                        if ( userDao != null ){
                            DBUser query = userDao.load(data.get(i).getUid());
                            if ( query == null ){
                                // Only records not already stored are saved, so an existing local
                                // copy is never overwritten.
                                userDao.saveInTx(dbUser);
                            }
                        }
                        for (int j = 0; j < members.size(); j++) {

                            WYPopMember wyPopMember = members.get(j);
                            // Matches only members still lacking a user; break stops at the first
                            // match, so each returned record fills at most one row.
                            if ( wyPopMember.getUser() == null ){
                                if ( wyPopMember.getUid() == data.get(i).getUid() ){
                                    members.get(j).setUser(dbUser);
                                    adapter.notifyItemChanged(j);
                                    break;
                                }
                            }
                        }
                    }
                }
            }


        });
    }

    /**
     * Runs on the main thread for each YuJueAddMembers post while registered; an empty member list
     * sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ownerAddMembers(YuJueAddMembers event){
        if ( event == null ){
            return;
        }

        if ( event.getMembers().isEmpty() ){
            return;
        }

        ArrayList<Long> uids = new ArrayList<>();

        for (DBUser user :event.getMembers()){
            uids.add(user.getUid());
        }

        // Invites every collected uid to this post's gid in a single call, tagged with sourceTag;
        // either outcome is shown as a toast.
        networkModel.inviteWoYueMembers(postInfo.getGid(), sourceTag,uids, (success, code, message) -> {
            if(success && code == 0){
                CommonUtils.Companion.showToast(getContext(),"发送邀请成功",Toast.LENGTH_SHORT);
            }else{
                CommonUtils.Companion.showToast(getContext(),"发送邀请失败",Toast.LENGTH_SHORT);
            }
        });
    }

    public void unregisterBus() {
        // EventBus keeps a strong reference to each registered subscriber, so the host must call
        // this when it is done with the view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 展开活动pop
     */
    public void expand() {
        // Unlike collapse, this has no guard: calling it while already expanded restarts the slide
        // from -popContentHeight.
        ValueAnimator animator = ValueAnimator.ofInt(-popContentHeight,0);
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(topMarginListener);
        animator.start();

        expanded = true;
        arrowView.setBackgroundResource(R.mipmap.btn_pop_up);
    }

    /**
     * 收起活动pop
     */
    public void collapse() {
        // Does nothing when already collapsed, so repeated calls do not replay the animation.
        if(!expanded){
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(0,-popContentHeight);
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(topMarginListener);
        animator.start();

        // Buttons are refreshed before the flag flips; updateButtonState does not read expanded,
        // so the order has no effect on it.
        updateButtonState();

        expanded = false;
        arrowView.setBackgroundResource(R.mipmap.btn_pop_down);
    }

    /**
     * 增加一个成员
     * @param member 新成员
     */
    public void addMember(WYPopMember member){
        // Appends the member and adds its companion value to totalCount. diffView then gets a bare
        // number clamped at 0 instead of the sentence refreshView writes; for example, nmin 4 and
        // a total of 6 show "0". postInfo must already be set.
        if(member == null){
            return;
        }
        totalCount += member.getCompanion();
        memberCountView.setText(String.valueOf(totalCount));
        int diff = postInfo.getNmin() - totalCount;
        diff = diff <= 0 ? 0 : diff;
        diffView.setText(String.valueOf(diff));
        members.add(member);
        adapter.notifyItemInserted(members.size() - 1);
        updateButtonState();
    }

    /**
     * Matches on uid and removes only the first hit. With no match the count is unchanged, but the
     * texts and buttons are still refreshed.
     */
    public void removeMember(DBUser member){
        if(member == null || postInfo == null){
            return;
        }
        for(int i = 0 ; i < members.size();i++){
            if(members.get(i).getUid() == member.getUid()){
                // The count drops by the removed entry's companion value.
                totalCount -= members.get(i).getCompanion();
                members.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
        memberCountView.setText(String.valueOf(totalCount));
        int diff = postInfo.getNmin() - totalCount;
        diff = diff <= 0 ? 0 : diff;
        // Same bare clamped number as in addMember; for example, nmin 5 and 3 people left show
        // "2".
        diffView.setText(String.valueOf(diff));
        updateButtonState();
    }

    private class PopMemberAdapter extends RecyclerView.Adapter<PopMemberAdapter.MemberViewHolder>{

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup mContext, int i) {
            return new MemberViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_woyue_chat_pop_member,mContext,false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int i) {
            WYPopMember member = members.get(i);
            // The avatar is empty while the user is not loaded yet, and Glide then shows the
            // default avatar as placeholder and error image.
            String avatar = member.getUser() == null ? "" : member.getUser().getAvatar();

            if (!TextUtils.isEmpty(avatar)){
                avatar = MediaFileUtils.resolveUrl(avatar);
            }

            Glide.with(getContext())
                    .load(avatar)
                    .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar))
                    .into(holder.avatarView);
            // The position is read at click time, so the opened uid matches the row even after
            // inserts or removes above it.
            holder.avatarView.setOnClickListener(v -> {
                openUserDetail(members.get(holder.getAdapterPosition()).getUid());
            });
            // The count badge appears only when a member brings more than one person; a value of 1
            // or less hides it.
            if(member.getCompanion() > 1){
                holder.countView.setText(String.valueOf(member.getCompanion()));
                holder.countView.setVisibility(VISIBLE);
            }else{
                holder.countView.setVisibility(GONE);
            }

            if(member.getUid() == ownerUid){
                holder.ownerBadge.setVisibility(VISIBLE);
            }else{
                holder.ownerBadge.setVisibility(GONE);
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        class MemberViewHolder extends RecyclerView.ViewHolder{
            RoundImageView avatarView;
            AppCompatImageView ownerBadge;
            AppCompatTextView countView;

            MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                ownerBadge = itemView.findViewById(R.id.img_owner);
                countView = itemView.findViewById(R.id.tv_count);
            }
        }
    }

    public void setPopViewListener(PopViewListener listener){
        popListener = listener;
    }

    /**
     * Host callbacks: onLocationClick receives the post's coordinates and place name, and
     * onJudgeClick fires from the button shown after the event time.
     */
    public interface PopViewListener{

        void onLocationClick(double latitude,double longitude,String location);

        void onJudgeClick();
    }
}
