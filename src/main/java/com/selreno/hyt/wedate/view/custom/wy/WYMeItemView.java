/*
 * Renders one post card from a Pbwy.WyPostInfo. setDataContent stores the post and binds the
 * title, times, address, distance, status button and tag chips, then fills the author block from
 * the local user table or, when no row exists, from the server. The author's credit score comes
 * from setUserScore or, until that has been called once, from an asynchronous query sent on every
 * bind. Both server callbacks keep the post they were sent for and ignore the reply if the view
 * has since been bound to a different post object. setOpenEvaluate and setUserScore must be called
 * before setDataContent, because the status button and the score query read those flags only while
 * binding.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.WpiDataResult;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.DateUtil.DateUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;
import www.dittor.chat.Pbwy;

public class WYMeItemView extends ConstraintLayout {
    private RoundImageView avatarView;
    private TextView nameView, titleView, timeView, statusView, ageView, dateView, addressView, distanceView, creditView;
    private TextView tagOneView,tagTwoView,tagThreeView,tagFourView,tagFiveView,shuttleView;
    private ImageView sexView;
    private ConstraintLayout itemView;

    private Pbwy.WyPostInfo postInfo;  //约局信息
    /**
     * Passed to the item click listener. It is set by setUserScore or by the credit query reply,
     * and it keeps its last value across rebinds.
     */
    private int userScore = 0; //用户信任分
    /**
     * Recomputed by updateStatusButton on each bind and passed unchanged to the evaluate click
     * listener. It is true only when the end time has passed with enough members, even when
     * evaluation is switched off.
     */
    private boolean canEvaluate = false; //是否可以评价按钮(可用状态)
    /**
     * Set only by setUserScore and never cleared, so after the first pushed score no later bind
     * sends a credit query.
     */
    private boolean scoreLoaded = false; //用户信任分是否已经加载
    private boolean evaluateOpen = true; //评价功能是否开启 (默认为开启状态)
    /**
     * Only used to build the preference keys for the stored location in updateDistanceText.
     */
    private long currentUid; //当前用户的uid

    public WYMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the layout to this view, so the findViewById
        // lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.woyue_me_item_view, this);
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        sexView = findViewById(R.id.sex);
        ageView = findViewById(R.id.age);
        creditView = findViewById(R.id.credit);
        titleView = findViewById(R.id.title);
        timeView = findViewById(R.id.wy_time);
        statusView = findViewById(R.id.wy_status);
        tagOneView = findViewById(R.id.tag_one);
        tagTwoView = findViewById(R.id.tag_two);
        tagThreeView = findViewById(R.id.tag_three);
        tagFourView = findViewById(R.id.tag_four);
        tagFiveView = findViewById(R.id.tag_five);
        shuttleView = findViewById(R.id.tv_shuttle);
        dateView = findViewById(R.id.time);
        addressView = findViewById(R.id.address);
        distanceView = findViewById(R.id.distance);
        itemView = findViewById(R.id.item_view);
    }

    /**
     * 设置ITem的监听事件
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }


    //设置评价按钮的监听
    public void setOnItemEvaluateClickListener(OnItemEvaluateClickListener listener){
        evaluateClickListener = listener;
    }

    /**
     * 设置用户的信任分(调用该方法用户信任分刷新)
     * @param score
     */
    public void setUserScore(int score){
        userScore = score;
        scoreLoaded = true;
        // Updates the label at once. The flag set above stops later binds from starting a server
        // query that could overwrite this score.
        setAuthorCredit(score);
    }

    /**
     * 是否开启评价功能(用于判断评价的按状态)
     * @param open  true:开启  false:没开启
     */
    public void setOpenEvaluate(Boolean open){
        // Only updateStatusButton reads this, during setDataContent, so a change shows up on the
        // next bind.
        evaluateOpen = open;
    }

    /**
     * 设置约局信息数据
     *
     * @param postInfo Pbwy.WyPostInfo
     */
    public void setDataContent(Pbwy.WyPostInfo postInfo) {
        // A null post is rejected before any state changes, so the previously bound post stays
        // intact.
        if (postInfo == null) {
            throw new IllegalArgumentException("the 'Pbwy.WyPostInfo object' must be not null.");
        }
        this.postInfo = postInfo;
        // Data is bound before the click handlers are attached. Both handlers read userScore and
        // canEvaluate at click time, so they also see a score that arrives later from the credit
        // reply.
        refreshAll();
        // These handlers are replaced on every bind, so a recycled view never fires for an earlier
        // post.
        itemView.setOnClickListener(v -> {
            if(itemClickListener != null){
                itemClickListener.onItemClick(userScore);
            }
        });
        statusView.setOnClickListener(v->{
            if(evaluateClickListener != null){
                evaluateClickListener.onEvaluateClick(canEvaluate);
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshAll() {
        bindPostBasics();
        bindAuthorInfo();
        // Skipped once setUserScore has been called. Otherwise a credit query goes out on every
        // bind.
        if (!scoreLoaded) {
            loadAuthorCreditFromServer();
        }
    }

    private void bindPostBasics() {
        // The post's data bytes are parsed as UTF-8 JSON into WpiDataResult. Its pay and shuttle
        // flags drive the fourth and fifth tags in setWyPostTag.
        WpiDataResult resultJson = new Gson().fromJson(postInfo.getData().toStringUtf8(), WpiDataResult.class);
        titleView.setText(postInfo.getSubject());
        // The creation time is shown as a relative phrase followed by a published suffix.
        String formatPostCreateTime = DateUtils.formatRelativeTime(Long.parseLong(String.valueOf(postInfo.getCtm())));
        timeView.setText(formatPostCreateTime + "发布");
        // enter time
        String formatPostEnterTimeDate = DateUtils.formatDate(Long.parseLong(String.valueOf(postInfo.getTm())), "yyyy.MM.dd");
        String formatPostEnterTime = DateUtils.formatDate(Long.parseLong(String.valueOf(postInfo.getTm())), "HH:mm");
        String enterTime;
        if (DateUtils.isToday(Long.parseLong(String.valueOf(postInfo.getTm())))) {
            enterTime = formatPostEnterTimeDate + " 今天 " + formatPostEnterTime;
        } else {
            enterTime = formatPostEnterTimeDate + " " + DateUtils.getWeekDay(new Date(Long.parseLong(String.valueOf(postInfo.getTm())) * 1000)) + " " + formatPostEnterTime;
        }

        dateView.setText(enterTime);
        addressView.setText(postInfo.getGeon());
        // The distance needs the signed-in user's uid for its preference keys, so it is only
        // refreshed when a user is available. Otherwise distanceView keeps whatever text it had.
        Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
        if(userInfo != null){
            currentUid = userInfo.getUid();
            updateDistanceText();
        }
        // Status depends on evaluateOpen and the end time, and it sets canEvaluate, which the
        // evaluate handler reads later.
        updateStatusButton();
        setWyPostTag(resultJson);
    }

    /**
     * update tags
     *
     * @param result WpiDataResult (pay and shuttle)
     */
    private void setWyPostTag(WpiDataResult result) {
        // The first chip is the category plus a suffix chosen by the post type. A type not listed
        // in the switch leaves the chip visible with empty text.
        String tagOne = "";
        //约局类型
        switch (postInfo.getPt()){
            case PT_NonFriends:
                tagOne = postInfo.getCategory() + "·陌生局";
                break;
            case PT_Friends:
                tagOne = postInfo.getCategory() + "·好友局";
                break;
            case PT_NoOne:
                tagOne = postInfo.getCategory() + "·私密局";
                break;
            case PT_All:
               tagOne = postInfo.getCategory() + "·公开局";
               break;
        }
        tagOneView.setVisibility(VISIBLE);
        tagOneView.setText(tagOne);
        // Both bounds are reduced by one before display. For example, nmin 3 and nmax 5 give
        // "2-4", while nmin and nmax both 4 give a single count of 3.
        int minInt = postInfo.getNmin() - 1;
        int maxInt = postInfo.getNmax() - 1;
        int dis = maxInt - minInt;
        String tagTwo = "";
        switch (postInfo.getGender()){
            case GT_Female:
                tagTwo = dis == 0 ? "限女生" + String.valueOf(maxInt) + "人" : "限女生" + String.valueOf(minInt) + "-" + String.valueOf(maxInt) + "人";
                break;
            case GT_Male:
                tagTwo = dis == 0 ? "限男生" + String.valueOf(maxInt) + "人" : "限男生" + String.valueOf(minInt) + "-" + String.valueOf(maxInt) + "人";
                break;
            case GT_All:
                tagTwo = dis == 0 ? "不限男女" + String.valueOf(maxInt) + "人" : "不限男女" + String.valueOf(minInt) + "-" + String.valueOf(maxInt) + "人";
               break;
        }
        tagTwoView.setVisibility(VISIBLE);
        tagTwoView.setText(tagTwo);
        // The companion chip appears only when the post allows more than zero companions.
        if(postInfo.getCompanion() > 0){
            tagThreeView.setText("可携带朋友");
            tagThreeView.setVisibility(VISIBLE);
        }else{
            tagThreeView.setVisibility(GONE);
        }
        // A pay flag of "0" selects the AA-split style. Any other value selects the host-pays
        // style with its own colour and background.
        if(result.getPay().equals("0")){
            tagFourView.setText("AA制");
            tagFourView.setTextColor(ContextCompat.getColor(getContext(),R.color.color_007efa));
            tagFourView.setBackgroundResource(R.drawable.wy_tag_play_aa_background);
        }else{
            tagFourView.setText("我请客");
            tagFourView.setTextColor(ContextCompat.getColor(getContext(),R.color.color_14962a));
            tagFourView.setBackgroundResource(R.drawable.wy_tag_play_background);
        }
        tagFourView.setVisibility(VISIBLE);
        // When shuttle is "0", the fifth chip is hidden. Otherwise the shuttle label moves to
        // shuttleView if the companion chip is showing, and to tagFiveView if it is not.
        if(result.getShuttle().equals("0")){
            tagFiveView.setVisibility(GONE);
        }else{
            //判断是否可携带朋友时，隐藏或显示接送标签按需
            if(postInfo.getCompanion() > 0){
                tagFiveView.setVisibility(GONE);
                shuttleView.setVisibility(VISIBLE);
                shuttleView.setText("我接送");
            }else{
                shuttleView.setVisibility(GONE);
                tagFiveView.setVisibility(VISIBLE);
                tagFiveView.setText("我接送");
            }
        }
    }
    /**
     * bind PostInfo author info  whit DBUser
     * 如果本地没有则从服务器请求
     */
    private void bindAuthorInfo() {
        // If the app or its user DAO is unavailable, nothing is bound and no server fallback is
        // tried.
        APP app = APP.Companion.getInstance();
        if (app == null) return;
        UserDao<DBUser> userDao = app.getUserDao();
        if (userDao == null) return;
        Long authorUid = postInfo.getUid();
        DBUser info = userDao.load(authorUid);
        // A cached user row wins over the server. Its alias takes precedence over the name when it
        // is non-empty, and an empty avatar leaves the current image in place.
        if (info != null) {
            if (!TextUtils.isEmpty(info.getAvatar())) {
                setAuthorAvatar(info.getAvatar());
            }
            if (!TextUtils.isEmpty(info.getAlias())) {
                setAuthorName(info.getAlias());
            } else
                setAuthorName(info.getName());
            setAuthorGenderAndAge(info.getGender(), info.getBirthday());
        } else {
            // Only when no local row exists is the author profile fetched remotely.
            loadAuthorFromServer();
        }
    }
    /**
     * 从服务器获取用户信任分.
     */
    private void loadAuthorCreditFromServer() {
        List<Long> uids = new ArrayList<>();
        uids.add(postInfo.getUid());
        // Captured so the reply can be matched against the post bound at reply time. Comparison is
        // by reference.
        final Pbwy.WyPostInfo requestedPost = postInfo;
        ChatPresenter.getInstance().queryWyUserInfoByUids((ArrayList<Long>) uids, new ProtoSendCallback<Pbwy.WyQueryUserInfoResponse>() {

            @Override
            public void onSucceeded(long sequence, Pbwy.WyQueryUserInfoResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                // The reply is applied only if the sequence matches Constants.sequenceA, the
                // status is None, and the view still shows the same post object.
                if (sequence == Constants.sequenceA && rsp.getStatus() == Pbct.Errors.None && requestedPost == postInfo) {
                    if (rsp.getUsersCount() > 0) {
                        // Only the first user in the reply is used, because the request carried a
                        // single uid.
                        Pbwy.WyUserInfo user = rsp.getUsers(0);
                        // Stored as well as displayed, so the next item click reports this score.
                        userScore = user.getScore();
                        setAuthorCredit(user.getScore());
                    }
                }
            }

            @Override
            public void onError(int result, String errorStr) {
                super.onError(result, errorStr);
            }
        });
    }

    /**
     * 从服务器获取用户信息
     */
    private void loadAuthorFromServer() {
        // Same stale-reply guard as the credit query: the reply is dropped if the view was rebound
        // meanwhile.
        final Pbwy.WyPostInfo requestedPost = postInfo;
        ChatPresenter.getInstance().queryUserInfo(postInfo.getUid(), new ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {

            @Override
            public void onSucceeded(long sequence, Pbuser.UserQueryInfoResponse rsp) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, rsp);
                if (sequence == Constants.sequenceA && rsp.getStatus() == Pbct.Errors.None && requestedPost == postInfo) {
                    Pbct.UserInfo user = rsp.getUser();
                    if (!TextUtils.isEmpty(user.getAvatar())) {
                        setAuthorAvatar(user.getAvatar());
                    }
                    setAuthorName(user.getName());
                    // The birthday stays 0 when the profile has no birthday entry, which makes
                    // setAuthorGenderAndAge show an age of "0".
                    int birthday = 0;
                    if(user.getBirthdayCount()>0){
                        birthday = user.getBirthday(0);
                    }
                    setAuthorGenderAndAge(user.getGender(), birthday);
                }
            }

            @Override
            public void onError(int result, String errorStr) {
                super.onError(result, errorStr);
            }
        });
    }

    /**
     * bind PostInfo author avatar
     */
    private void setAuthorAvatar(String avatar) {
        // The avatar path is resolved to a full URL, and Glide shows the default avatar until the
        // image loads.
        Glide.with(getContext()).load(MediaFileUtils.resolveUrl(avatar)).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar)).into(avatarView);
    }

    /**
     * bind PostInfo author name
     */
    private void setAuthorName(String name) {
        nameView.setText(name);
    }

    /**
     * bind PostInfo author gender and age
     */
    private void setAuthorGenderAndAge(int gender, int birthday) {
        // Gender values above 1 show the female icon. The values 0 and 1, and negatives, all show
        // the male icon.
        if (gender > 1) {
            sexView.setImageResource(R.mipmap.icon_main_woman);
        } else {
            sexView.setImageResource(R.mipmap.icon_main_man);
        }
        // A zero birthday is treated as unknown and shown as age "0" rather than passed to getAge.
        if(birthday != 0){
            int age = DateUtils.getAge(Long.parseLong(String.valueOf(birthday)));
            ageView.setText(String.valueOf(age));
        }else{
            ageView.setText("0");
        }

    }

    /**
     * bind PostInfo author credit
     */
    private void setAuthorCredit(int value) {
        String credit = "信任值" + String.valueOf(value) + "分";
        creditView.setText(credit);
    }


    //计算距离
    private void updateDistanceText(){
        // The viewer's last location is read from preferences keyed by uid. If either value is
        // empty, the fixed zero-distance text is shown instead.
        String latitude = (String) AppPrefs.INSTANCE.getValue("amp_latitude_" + String.valueOf(currentUid),"");
        String longitude = (String) AppPrefs.INSTANCE.getValue("amp_longitude_" + String.valueOf(currentUid),"");
        String distance = "";
        if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){
            // This is the straight-line distance in metres between the viewer and the post's geo
            // point.
            float distanceFloat = AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude)),new LatLng(Double.parseDouble(String.valueOf(postInfo.getGeom().getLatitude())),Double.parseDouble(String.valueOf(postInfo.getGeom().getLongitude()))));
            // For example, 2345.6 m gives "2.3km" and 456.7 m gives "456m".
            if(distanceFloat >= 1000){
                float km = distanceFloat/1000;
                String kmStr = String.format("(距离:%.1fkm)",km);
                distance = kmStr;
            }else if(distanceFloat >= 100){
                float fDis = distanceFloat;
                int dis = (int)fDis;
                distance = "(距离:" + String.valueOf(dis) + "m)";
            }else if(distanceFloat > 0){
                distance = "(距离:100m)";
            }
        }else{
            distance = "(距离:0.0)";
        }
        distanceView.setText(distance);
    }


    /**
     * 更新约局按钮的状态
     */
    private void updateStatusButton(){
        // etm is compared in seconds, so the current time is divided down from milliseconds.
        long currTime = System.currentTimeMillis() / 1000;
        long endTime = Long.parseLong(String.valueOf(postInfo.getEtm()));
        // While the end time is still ahead, the button shows formed or ongoing, depending on
        // whether the member entry count has reached nmin, and evaluation is disallowed.
        if(endTime > currTime){
            //结束时间大于当前的时间
            if(postInfo.getMemsCount() >= postInfo.getNmin()){
                statusView.setText("已成局");
            }else{
                statusView.setText("进行中");
            }
            statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.color_007efa));
            statusView.setBackgroundResource(R.drawable.wy_ok_btn_background);
            canEvaluate = false;
        }else{
            // After the end time, a formed post shows either the evaluate or the completed style
            // depending on evaluateOpen. canEvaluate is true in both cases.
            if(postInfo.getMemsCount() >= postInfo.getNmin()){
                //成局了
                if(evaluateOpen){
                    statusView.setText("去评价");
                    statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    statusView.setBackgroundResource(R.drawable.evaluate_btn_background);
                }else{
                    statusView.setText("已完成");
                    statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.color_007efa));
                    statusView.setBackgroundResource(R.drawable.wy_ok_btn_background);
                }
                canEvaluate = true;
            }else{
                //未成局了
                statusView.setText("已失效");
                statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.color_c7c7cc));
                statusView.setBackgroundResource(R.drawable.wy_old_btn_background);
                canEvaluate = false;
            }
        }
    }


    /**
     * 监听ITemView的点击事件
     */
    public interface OnItemClickListener{
        void onItemClick(int score);
    }

    /**
     * Null until setOnItemClickListener is called. Clicks are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    /**
     * 监听评价按钮的点击事件
     */
    public interface OnItemEvaluateClickListener{
        void onEvaluateClick(Boolean canEvaluate);
    }
    /**
     * Null until setOnItemEvaluateClickListener is called. Clicks on the status button are ignored
     * while it is null.
     */
    private OnItemEvaluateClickListener evaluateClickListener;
}
