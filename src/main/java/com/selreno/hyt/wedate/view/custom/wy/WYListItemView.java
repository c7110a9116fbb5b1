/*
 * Renders one activity post card from a Pbwy.WyPostInfo. The card shows the title, date, weekday
 * and time, the area and detailed address, the distance, the publish time, a trust score, up to
 * five tags, the author's profile and up to three member avatars. setDataContent stores the post
 * and calls bindPostInfo, bindAuthor and bindMembers in that order. The post's data bytes are
 * UTF-8 JSON decoded into WpiDataResult, which supplies the area and the pay and shuttle tags.
 * Author and member details come from the local DAO or from ChatPresenter queries, and replies
 * that arrive after another post was bound are dropped.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

public class WYListItemView extends ConstraintLayout {

    private ConstraintLayout wyItem;
    private TextView themeTitle;

    private TextView day;
    private TextView currentDay;
    private TextView wyTime;
    private TextView wyAddress;
    private TextView wyDistance;
    private TextView wyDetailAddress;
    private TextView releaseTime;

    private ConstraintLayout avatarContainer;
    private RoundImageView avatarOne;
    private RoundImageView avatarTwo;
    private RoundImageView avatarThree;

    private RoundImageView avatar;
    private TextView nameText;
    private ImageView sexIcon;
    private TextView ageText;
    private TextView certText;
    private ImageView certTeledIcon;
    private ImageView certSfzedIcon;
    private ImageView certVideoIcon;

    private TextView tagOne;
    private TextView tagTwo;
    private TextView tagThree;
    private TextView tagFour;
    private TextView tagFive;
    /**
     * Fired for a click anywhere on the card. It is looked up at click time, so it may be set
     * after binding.
     */
    private BtnClickListener btnClickListener;

    /**
     * Fired only for clicks on the author avatar view.
     */
    private UserInfoClickListener userInfoClickListener;
    /**
     * The post currently bound. The asynchronous callbacks compare their captured post with this
     * reference by identity to discard replies meant for an earlier post.
     */
    private Pbwy.WyPostInfo postInfo;
    /**
     * The logged-in user's uid, used only to build the AppPrefs keys for the saved coordinates.
     */
    private long myUid;
    /**
     * Copied from the post on each bind and shown in the trust label. It keeps the last post's
     * value until the next bind.
     */
    private int score = 0;

    public WYListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.woyue_man_list_item_view,
                this);
        wyItem = findViewById(R.id.wy_item);
        themeTitle = findViewById(R.id.theme_title);
        // woyue time and address
        avatarContainer = findViewById(R.id.avatar_contianer);
        day = findViewById(R.id.day);
        currentDay = findViewById(R.id.current_day);
        wyTime = findViewById(R.id.wy_time);
        wyAddress = findViewById(R.id.wy_address);
        wyDistance = findViewById(R.id.wy_distance);
        wyDetailAddress = findViewById(R.id.wy_detail_address);
        releaseTime = findViewById(R.id.release_time);

        tagOne = findViewById(R.id.tag_one);
        tagTwo = findViewById(R.id.tag_two);
        tagThree = findViewById(R.id.tag_three);
        tagFour = findViewById(R.id.tag_four);
        tagFive = findViewById(R.id.tag_five);

        avatarOne = findViewById(R.id.avatar_one);
        avatarTwo = findViewById(R.id.avatar_two);
        avatarThree = findViewById(R.id.avatar_three);
        // user info
        avatar = findViewById(R.id.avatar);
        nameText = findViewById(R.id.name);
        sexIcon = findViewById(R.id.sex);
        ageText = findViewById(R.id.age);
        certText = findViewById(R.id.cert);
        certTeledIcon = findViewById(R.id.cert_teled);
        certSfzedIcon = findViewById(R.id.cert_sfzed);
        certVideoIcon = findViewById(R.id.cert_video);
    }
    public void setBtnClickListener(BtnClickListener listener){
        btnClickListener = listener;
    }
    public void setUserInfoClickListener(UserInfoClickListener listener){userInfoClickListener = listener;}

    /**
     * Each call replaces the post, rebinds every section and reinstalls both click wrappers. A
     * null post throws IllegalArgumentException before any view is touched.
     */
    public void setDataContent(Pbwy.WyPostInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("the 'Pbwy.WyPostInfo object' must be not null.");
        }
        this.postInfo = info;
        bindAll();
        wyItem.setOnClickListener((v)->{
            if(btnClickListener != null){
                btnClickListener.onClick();
            }
        });
        avatar.setOnClickListener((v)->{
            if(userInfoClickListener != null){
                userInfoClickListener.onClick();
            }
        });
    }
    // bind ui
    private void bindAll() {
        // All three steps read the same postInfo. bindAuthor and bindMembers may finish later
        // through network replies, so the post fields can appear before the profile and member
        // avatars.
        bindPostInfo();
        bindAuthor();
        bindMembers();
    }

    /**
     * The timestamp tm goes unchanged to DateUtils.formatDate and isToday. For the weekday it is
     * multiplied by 1000 first, because the java.util.Date constructor takes milliseconds, so tm
     * is treated as seconds there. Today's posts get a fixed label with the highlighted
     * background, and other days get the weekday name with the week background.
     */
    private void bindPostInfo() {
        themeTitle.setText(this.postInfo.getSubject());
        String dayString = DateUtils.formatDate(Long.parseLong(String.valueOf(this.postInfo.getTm())), "MM月dd日");
        day.setText(dayString);
        if (DateUtils.isToday(Long.parseLong(String.valueOf(this.postInfo.getTm())))) {
            currentDay.setText("今天");
            currentDay.setBackgroundResource(R.drawable.woyue_day_background);
        } else {
            String week = DateUtils.getWeek(new Date(Long.parseLong(String.valueOf(this.postInfo.getTm()))*1000));
            currentDay.setText(week);
            currentDay.setBackgroundResource(R.drawable.wy_week_background);
        }
        String timeString = DateUtils.formatDate(Long.parseLong(String.valueOf(this.postInfo.getTm())), "HH:mm");
        wyTime.setText(timeString);

        // Decoded on every bind. The same object feeds the area label here and setWyPostTag at the
        // end, so the JSON is expected to carry the area, pay and shuttle fields.
        WpiDataResult wpiDataResult = new Gson().fromJson(
                this.postInfo.getData().toStringUtf8(), WpiDataResult.class);

        wyAddress.setText(wpiDataResult.getAddrArea());
        wyDetailAddress.setText(this.postInfo.getGeon());
        // Distance is computed only while a logged-in user is known. Otherwise the distance text
        // keeps whatever it showed before.
        Pbct.UserInfo i = APP.Companion.getUserInfo();
        if(i != null){
            myUid = i.getUid();
            updateDistance();
        }
        String releaseTimeString = DateUtils.formatRelativeTime(
                Long.parseLong(String.valueOf(this.postInfo.getCtm())));
        releaseTime.setText(releaseTimeString);

        score = this.postInfo.getScore();
        String certString = "信任值"+String.valueOf(score)+"分";
        certText.setText(certString);

        setWyPostTag(wpiDataResult);
    }

    /**
     * If either saved coordinate string is empty, the fixed zero label is shown. Otherwise the
     * straight-line metre distance to the post's geom chooses the text. For example, 1500 becomes
     * 1.5km, 999.9 is truncated to 999m, and 50 is raised to 100m. Exactly 0 matches no branch and
     * leaves the text empty.
     */
    private void updateDistance(){
        String lat = (String)AppPrefs.INSTANCE.get("amp_latitude_"+String.valueOf(myUid),"");
        String lon = (String)AppPrefs.INSTANCE.get("amp_longitude_"+String.valueOf(myUid),"");
        String distance = "";
        if(TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)){
            distance = "(距离:0.0)";
        }else {
            LatLng A = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
            LatLng B = new LatLng(
                    Double.parseDouble(String.valueOf(this.postInfo.getGeom().getLatitude())),
                    Double.parseDouble(String.valueOf(this.postInfo.getGeom().getLongitude())));
            float d = AMapUtils.calculateLineDistance(A, B);

            if (d>=1000){
                distance = String.format("(距离:%.1fkm)",d/1000F);
            }else if(d>=100){
                distance = "(距离:"+String.valueOf((int) d)+"m)";
            }else if(d>0){
                distance = "(距离:100m)";
            }
        }
        wyDistance.setText(distance);
    }

    /**
     * A local DBUser row is preferred, with a non-empty note used over the name, followed by sex,
     * age and the certification icons. The avatar is loaded even when the stored value is empty.
     * Only a missing row triggers fetchAuthor, and a missing application or DAO means no author
     * binding at all.
     */
    private void bindAuthor() {
        APP application = APP.Companion.getInstance();
        if (application != null) {
            UserDao<DBUser> userDao = application.getUserDao();
            if (userDao != null) {
                DBUser dbUser = userDao.load((Long) this.postInfo.getUid());
                if (dbUser != null) {
                    setAuthorAvatar(dbUser.getAvatar());
                    if(!TextUtils.isEmpty(dbUser.getNote())){
                        setAuthorName(dbUser.getNote());
                    }else {
                        setAuthorName(dbUser.getName());
                    }
                    setSexAndAge(dbUser.getGender(), dbUser.getBirthday());
                    showCertIcons();
                } else {
                    // not in the local database, query the user information
                    fetchAuthor();
                }
            }
        }
    }
    /**
     * The default avatar is used both as the placeholder and as the error image, so a failed load
     * still shows it.
     */
    private void setAuthorAvatar(String url) {
        Glide.with(getContext())
                .load(MediaFileUtils.resolveUrl(url))
                .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar))
                .into(avatar);
    }

    private void setAuthorName(String text) {
        nameText.setText(text);
    }
    /**
     * Any gender above 1 selects the female icon, and every other value selects the male icon. A
     * zero birthday shows age 0. Otherwise the int is widened to long and passed to
     * DateUtils.getAge.
     */
    private void setSexAndAge(int gender, int birthday){
        if (gender > 1) {
            // female
            sexIcon.setImageResource(R.mipmap.icon_main_woman);
        } else {
            sexIcon.setImageResource(R.mipmap.icon_main_man);
        }
        if (birthday != 0) {
            int age = DateUtils.getAge(Long.parseLong(String.valueOf(birthday)));
            ageText.setText(String.valueOf(age));
        } else {
            ageText.setText("0");
        }
    }

    /**
     * certTeledIcon is always made visible. The video and ID icons are shown only when their state
     * equals 8 and are hidden otherwise. Both states are read from the post, not from the author's
     * user record, so they apply on both the local and the network path.
     */
    private void showCertIcons(){
        certTeledIcon.setVisibility(VISIBLE);
        if(this.postInfo.getVideoState()==8){
            certVideoIcon.setVisibility(VISIBLE);
        }else{
            certVideoIcon.setVisibility(GONE);
        }
        if(this.postInfo.getIdcardState()==8){
            certSfzedIcon.setVisibility(VISIBLE);
        }else{
            certSfzedIcon.setVisibility(GONE);
        }
    }

    private void fetchAuthor() {
        // Captured so the reply can check by identity that the card still shows this post.
        final Pbwy.WyPostInfo requested = this.postInfo;
        ChatPresenter.getInstance().queryUserInfo(this.postInfo.getUid(),
                new ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {
                    @Override
                    public void onSucceeded(long seqNum, Pbuser.UserQueryInfoResponse msgObj) throws InvalidProtocolBufferException {
                        super.onSucceeded(seqNum, msgObj);
                        // A reply is applied only when its sequence number equals
                        // Constants.sequenceA, its status is None and the row still shows the
                        // post it was asked for. Errors leave the author fields unchanged.
                        if (requested == postInfo && seqNum == Constants.sequenceA &&
                                msgObj.getStatus() == Pbct.Errors.None) {
                            Pbct.UserInfo user = msgObj.getUser();
                            setAuthorAvatar(user.getAvatar());
                            setAuthorName(user.getName());
                            // Only the first birthday entry is used, and an empty list gives age
                            // 0.
                            int birthday = user.getBirthdayCount() > 0 ? user.getBirthday(0) : 0;
                            setSexAndAge(user.getGender(), birthday);
                            showCertIcons();
                        }
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        super.onError(errCode, errDesc);
                    }
                });
    }
    /**
     * Tag one joins the post category with a suffix chosen by the visibility type pt. A pt outside
     * the four cases leaves the text empty, but the tag is still made visible.
     */
    private void setWyPostTag(WpiDataResult data){
        String content = "";
        switch (this.postInfo.getPt()){
            case PT_NonFriends:content = this.postInfo.getCategory()+"·陌生局";break;
            case PT_Friends:content = this.postInfo.getCategory()+"·好友局";break;
            case PT_All:content = this.postInfo.getCategory()+"·公开局";break;
            case PT_NoOne:content = this.postInfo.getCategory()+"·私密局";break;
        }
        tagOne.setVisibility(VISIBLE);
        tagOne.setText(content);

        // Both bounds are shown reduced by one. For example, nmin 3 and nmax 5 give the range 2-4,
        // while nmin and nmax both 4 give the single count 3. A gender type outside the three
        // cases leaves tag two empty but visible.
        int n1 = this.postInfo.getNmin() - 1;
        int n2 = this.postInfo.getNmax() - 1;
        int sub = n2-n1;
        content = "";
        switch (this.postInfo.getGender()){
            case GT_All:content = sub != 0? "不限男女"+String.valueOf(n1)+"-"+String.valueOf(n2)+"人":"不限男女"+String.valueOf(n2)+"人";break;
            case GT_Male:content = sub != 0? "限男生"+String.valueOf(n1)+"-"+String.valueOf(n2)+"人":"限男生"+String.valueOf(n2)+"人";break;
            case GT_Female:content = sub != 0? "限女生"+String.valueOf(n1)+"-"+String.valueOf(n2)+"人":"限女生"+String.valueOf(n2)+"人";break;
        }
        tagTwo.setVisibility(VISIBLE);
        tagTwo.setText(content);

        // Any positive companion count shows the bring-a-friend tag. Zero or a negative count
        // hides it.
        if(this.postInfo.getCompanion()>0){
            tagThree.setText("可携带朋友");
            tagThree.setVisibility(VISIBLE);
        }else {
            tagThree.setVisibility(GONE);
        }

        // A pay value of "0" selects the AA label with blue text and its background. Any other
        // value selects the treat label with green text and the other background. The tag is
        // always visible.
        if (data.getPay().equals("0")) {
            tagFour.setText("AA制");
            tagFour.setTextColor(ContextCompat.getColor(getContext(), R.color.color_007efa));
            tagFour.setBackgroundResource(R.drawable.wy_tag_play_aa_background);
        } else {
            tagFour.setText("我请客");
            tagFour.setTextColor(ContextCompat.getColor(getContext(), R.color.color_14962a));
            tagFour.setBackgroundResource(R.drawable.wy_tag_play_background);
        }
        tagFour.setVisibility(VISIBLE);

        // Tag five appears only when shuttle is not "0" and the companion count is not positive. A
        // post with companions hides it even when a shuttle is offered.
        if (data.getShuttle().equals("0")) {
            tagFive.setVisibility(GONE);
        } else {
            if(this.postInfo.getCompanion()>0){
                tagFive.setVisibility(GONE);
            }else {
                tagFive.setVisibility(VISIBLE);
                tagFive.setText("我接送");
            }
        }
    }

    /**
     * Collects every member uid except the author's and fetches their profiles in one batched
     * query. When only the author is listed, all three avatar slots are hidden. When the post has
     * no members at all, the avatar views are left as they were.
     */
    private void bindMembers(){
        if(this.postInfo.getMemsCount() > 0){
            List<Pbwy.WyPostUidCountInviter> mems = this.postInfo.getMemsList();
            List<Long> uids = new ArrayList<>();
            for (int i=0;i<mems.size();i++){
                Pbwy.WyPostUidCountInviter m = mems.get(i);
                if(m.getUid()!=this.postInfo.getUid()){
                    uids.add(m.getUid());
                }
            }
            if(uids.size()>0){
                // The reply uses the same acceptance rule as the author query: the sequence must
                // equal Constants.sequenceA and the status must be None. Errors or an empty user
                // list change nothing, and so does a reply for a post the row no longer shows.
                final Pbwy.WyPostInfo requested = this.postInfo;
                ChatPresenter.getInstance().queryUserInfoByUids(uids, new ProtoSendCallback<Pbuser.UserQueryInfo2Response>(){
                    @Override
                    public void onSucceeded(long seqNum, Pbuser.UserQueryInfo2Response msgObj) throws InvalidProtocolBufferException {
                        super.onSucceeded(seqNum, msgObj);
                        if (requested == postInfo && seqNum == Constants.sequenceA &&
                                msgObj.getStatus() == Pbct.Errors.None) {
                            if(msgObj.getUsersCount()>0){
                                List<String> avatars = new ArrayList<>();
                                List<Pbct.UserInfo> userInfos = msgObj.getUsersList();
                                // Only the first three returned users are kept, in reply order, so
                                // setApplyWyPostUserAvatar always receives 1 to 3 entries. An
                                // empty avatar string is still kept and takes a slot.
                                for(int j=0;j<userInfos.size();j++){
                                    if(avatars.size()<3){
                                        avatars.add(userInfos.get(j).getAvatar());
                                    }
                                }
                                if(avatars.size()>0){
                                    setApplyWyPostUserAvatar(avatars);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        super.onError(errCode, errDesc);
                    }
                });
            }else {
                avatarOne.setVisibility(GONE);
                avatarTwo.setVisibility(GONE);
                avatarThree.setVisibility(GONE);
            }
        }
    }
    /**
     * Shows the container and as many slots as there are avatars, filling them left to right. A
     * size outside 1 to 3 matches no case, so only the container becomes visible.
     */
    private void setApplyWyPostUserAvatar(List<String> avatars) {
        avatarContainer.setVisibility(View.VISIBLE);
        switch (avatars.size()) {
            case 1: {
                avatarOne.setVisibility(View.VISIBLE);
                avatarTwo.setVisibility(View.GONE);
                avatarThree.setVisibility(View.GONE);

                loadAvatar(avatars.get(0), avatarOne);
            }
                break;
            case 2: {
                avatarOne.setVisibility(View.VISIBLE);
                avatarTwo.setVisibility(View.VISIBLE);
                avatarThree.setVisibility(View.GONE);

                loadAvatar(avatars.get(0), avatarOne);
                loadAvatar(avatars.get(1), avatarTwo);
            }
                break;
            case 3: {
                avatarOne.setVisibility(View.VISIBLE);
                avatarTwo.setVisibility(View.VISIBLE);
                avatarThree.setVisibility(View.VISIBLE);

                loadAvatar(avatars.get(0), avatarOne);
                loadAvatar(avatars.get(1), avatarTwo);
                loadAvatar(avatars.get(2), avatarThree);
            }
                break;
        }
    }
    /**
     * Member avatars are center-cropped and use the default image both while loading and on
     * failure.
     */
    private void loadAvatar(String url, RoundImageView image) {
        Glide.with(getContext())
                .load(MediaFileUtils.resolveUrl(url))
                .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar)
                        .centerCrop())
                .into(image);
    }
    /**
     * Carries no arguments, so neither the clicked View nor the post is passed to the listener.
     */
    public interface BtnClickListener{
        void onClick();
    }
    /**
     * Same shape as BtnClickListener, but it fires only from the author avatar.
     */
    public interface UserInfoClickListener{
        void onClick();
    }
}
