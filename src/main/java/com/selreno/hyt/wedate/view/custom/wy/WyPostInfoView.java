/*
 * Shows one meetup post as a card. setDataContent stores the protobuf post and runs bindContent,
 * which fills in the date, time, address, distance, trust score and tags, then the author row,
 * then up to three member avatars. Author details come from the local user DAO when a record
 * exists, and otherwise from an asynchronous ChatPresenter query. Member avatars come only from a
 * server query. Both server callbacks compare the post they were issued for with the postInfo
 * field by reference, so a response that arrives after another post was bound is dropped. The
 * distance uses coordinates saved in AppPrefs under keys built from the current user's uid.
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
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.Constants;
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

/**
 * 约的信息视图
 */
public class WyPostInfoView extends ConstraintLayout {

    //帖子的主题
    private TextView themeTitle;
    //报名用户头像容器
    private ConstraintLayout avatarContainer;
    //开始时间
    private TextView dayText;
    //当前时间
    private TextView currentDayText;
    //时间
    private TextView timeText;
    //地点
    private TextView addressText;
    //距离
    private TextView distanceText;
    //更详细的地点
    private TextView detailAddressText;
    //发布时间
    private TextView releaseTimeText;
    //第一个标签
    private TextView tagOne;
    private TextView tagTwo;
    private TextView tagThree;
    private TextView tagFour;
    private TextView tagFive;
    private ConstraintLayout wyItemLayout;
    private TextView shuttleText;
    //头像
    private RoundImageView avatarOne;
    private RoundImageView avatarTwo;
    private RoundImageView avatarThree;
    //作者头像
    private RoundImageView authorAvatar;
    //作者昵称
    private TextView authorNameText;
    //作者性别
    private ImageView sexIcon;
    //作者年龄
    private TextView ageText;
    //信任值
    private TextView certText;
    //已电话认证
    private ImageView certTeledIcon;
    // 身份认证
    private ImageView certIdCardIcon;
    //视频认证
    private ImageView certVideoIcon;
    /**
     * Post currently bound. It is set by setDataContent and compared by reference in both server
     * callbacks to detect that the view has since been rebound.
     */
    private Pbwy.WyPostInfo postInfo;
    /**
     * Holds the uid from APP.Companion.getUserInfo(), not the post's uid. updateDistance builds
     * its AppPrefs keys from this value.
     */
    private long authorUid;
    /**
     * Trust score copied from the post on each bind and shown in certText.
     */
    private int score = 0;

    /**
     * Read at click time by the avatar listener, so it may be set before or after setDataContent.
     * While it is null, avatar clicks do nothing.
     */
    private View.OnClickListener clickListener;

    public WyPostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout with this view as root, so each findViewById below searches the
        // inflated children. An id missing from custom_wy_post_info_view would leave its field
        // null.
        LayoutInflater.from(context).inflate(R.layout.custom_wy_post_info_view, this);
        wyItemLayout = (ConstraintLayout) findViewById(R.id.wy_item);
        themeTitle= (TextView) findViewById(R.id.theme_title);
        avatarContainer= (ConstraintLayout) findViewById(R.id.avatar_contianer);
        dayText= (TextView) findViewById(R.id.tv_day);
        currentDayText= (TextView) findViewById(R.id.current_day);
        timeText= (TextView) findViewById(R.id.wy_time);
        addressText= (TextView) findViewById(R.id.wy_address);
        distanceText= (TextView) findViewById(R.id.wy_distance);
        detailAddressText= (TextView) findViewById(R.id.wy_detail_address);
        releaseTimeText= (TextView) findViewById(R.id.release_time);
        tagOne= (TextView) findViewById(R.id.tag_one);
        tagTwo= (TextView) findViewById(R.id.tag_two);
        tagThree= (TextView) findViewById(R.id.tag_three);
        tagFour= (TextView) findViewById(R.id.tag_four);
        tagFive= (TextView) findViewById(R.id.tag_five);
        shuttleText= (TextView) findViewById(R.id.tv_shuttle);
        avatarOne= (RoundImageView) findViewById(R.id.avatar_one);
        avatarTwo= (RoundImageView) findViewById(R.id.avatar_two);
        avatarThree= (RoundImageView) findViewById(R.id.avatar_three);
        authorAvatar= (RoundImageView) findViewById(R.id.avatar);
        authorNameText= (TextView) findViewById(R.id.name);
        sexIcon= (ImageView) findViewById(R.id.sex);
        ageText= (TextView) findViewById(R.id.age);
        certText= (TextView) findViewById(R.id.cert);
        certTeledIcon= (ImageView) findViewById(R.id.cert_teled);
        certIdCardIcon= (ImageView) findViewById(R.id.cert_sfzed);
        certVideoIcon= (ImageView) findViewById(R.id.cert_video);
    }

    public void setBtnOnClickListener(OnClickListener onClickListener){
        this.clickListener=onClickListener;
    }


    /**
     * Rejects null before touching any state, then binds synchronously. The avatar listener is
     * installed again on every call, replacing the previous one.
     */
    public void setDataContent(Pbwy.WyPostInfo postInfo){
        if (postInfo==null){
            throw new IllegalArgumentException("the 'Pbwy.WyPostInfo object' must be not null.");
        }
        this.postInfo=postInfo;
        bindContent();
        authorAvatar.setOnClickListener(v -> {
            if (clickListener!=null){
                clickListener.onClick(v);
            }
        });
    }
    /**
     * 绑定数据
     */
    private void bindContent() {
        //绑定开始时间内容
        bindPostDetails();
        //绑定作者信息
        bindAuthor();
        //绑定约的用户头像
        bindMemberAvatars();
    }

    /**
     * 绑定开始时间内容
     */
    private void bindPostDetails() {
        //主题内容
        themeTitle.setText(postInfo.getSubject());

        //日期
        String day = DateUtils.formatTime(Long.parseLong(String.valueOf(postInfo.getTm())), "MM月dd日");
        dayText.setText(day);
        // One tm value drives the day label, the badge and the time. A post for today shows 今天
        // with one background, and any other day shows its weekday with a different background.
        if (DateUtils.isToday(Long.parseLong(String.valueOf(postInfo.getTm())))){
            currentDayText.setText("今天");
            currentDayText.setBackgroundResource(R.drawable.woyue_day_background);
        }else {
            // The Date constructor takes milliseconds, so tm is multiplied by 1000 here. For
            // example, tm 1000 becomes 1,000,000 ms.
            Date date = new Date(Long.parseLong(String.valueOf(postInfo.getTm())) * 1000);
            String currentDay = DateUtils.getWeekDay(date);
            currentDayText.setText(currentDay);
            currentDayText.setBackgroundResource(R.drawable.wy_week_background);
        }

        //时间
        String time = DateUtils.formatTime(Long.parseLong(String.valueOf(postInfo.getTm())), "HH:mm");
        timeText.setText(time);


        //地址与更详细的地址
        WpiDataResult dataResult = new Gson().fromJson(postInfo.getData().toStringUtf8(), WpiDataResult.class);
        addressText.setText(dataResult.getAddrArea());
        // The short area comes from the JSON, while the detailed address line is the post's geon
        // field.
        detailAddressText.setText(postInfo.getGeon());

        Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
        // Without user info, updateDistance is skipped and distanceText keeps whatever it showed
        // from a previous bind.
        if (userInfo != null) {
            authorUid = userInfo.getUid();
            updateDistance();

        }

        //发布日期
        String startDate = DateUtils.formatTime(Long.parseLong(String.valueOf(postInfo.getCtm())), "MM月dd日 HH:mm");
        releaseTimeText.setText(startDate);

        score = postInfo.getScore();
        // For example, a score of 85 gives 信任值85分.
        String s = "信任值"+String.valueOf(score)+"分";
        certText.setText(s);

        //标签
        setWyPostTag(dataResult);

    }

    /**
     * 更新距离
     */
    private void updateDistance() {
        // Coordinates are stored as strings under amp_longitude_<uid> and amp_latitude_<uid>, and
        // the empty-string default stands for a value that was never saved.
        String amp_longitude_str = (String) AppPrefs.INSTANCE.get("amp_longitude_"+String.valueOf(authorUid),"");
        String amp_latitude_str = (String) AppPrefs.INSTANCE.get("amp_latitude_"+ String.valueOf(authorUid),"");
        String distance="";
        // Both values must be present. If either is missing, the label becomes (距离:0.0) and no
        // distance is computed.
        if (!TextUtils.isEmpty(amp_longitude_str)&&!TextUtils.isEmpty(amp_latitude_str)){
            // AMapUtils returns the straight-line distance in metres between the saved point and
            // the post's geom point.
            float distance2=AMapUtils.calculateLineDistance(
                    new LatLng(Double.parseDouble(amp_latitude_str), Double.parseDouble(amp_longitude_str)),
                    new LatLng(Double.parseDouble(String.valueOf(postInfo.getGeom().getLatitude())), Double.parseDouble(String.valueOf(postInfo.getGeom().getLongitude())))
            );
            // Worked cases: 2345 m shows (距离:2.3km); 456.7 m is truncated to (距离:456m); 37 m is
            // raised to (距离:100m); 0 matches no branch, so the label is left empty. String.format
            // uses the default locale for the decimal separator.
            if (distance2 >= 1000) {
                distance = String.format("(距离:%.1fkm)", (distance2 / 1000));
            } else if (distance2 >= 100) {
                distance = "(距离:"+String.valueOf(((int) distance2))+"m)";
            } else if (distance2 > 0) {
                distance = "(距离:100m)";
            }
        }else {
            distance="(距离:0.0)";
        }

        distanceText.setText(distance);
    }

    /**
     * 绑定作者的信息
     */
    private void bindAuthor() {
        // If the APP instance or its user DAO is null, nothing is bound and the author views keep
        // their previous content.
        DBUser user =null;
        APP app = APP.Companion.getInstance();
        if (app!=null){
            UserDao<DBUser> userDao=app.getUserDao();
            if (userDao!=null){
                // The lookup uses the post's uid. A non-empty local note is shown in place of the
                // user's name.
                user=userDao.load(postInfo.getUid());
                if (user !=null){
                    setAuthorAvatar(user.getAvatar());
                    if (!TextUtils.isEmpty(user.getNote())){
                        setAuthorName(user.getNote());
                    }else {
                        setAuthorName(user.getName());
                    }
                    // The DBUser birthday is passed as the second argument, which bindGenderAndAge
                    // turns into an age.
                    bindGenderAndAge(user.getGender(),user.getBirthday());
                    updateCertBadges();
                }else {
                    //数据库没有查到对应的用户资料 则从服务器查询
                    loadAuthorFromServer();
                }
            }
        }
    }

    /**
     * 设置作者头像
     */
    private void setAuthorAvatar(String url) {
        // Glide shows the default avatar while loading and on failure. Unlike loadAvatar, this
        // call applies no centerCrop.
        Glide.with(getContext()).load(MediaFileUtils.resolveUrl(url)).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar)).into(authorAvatar);
    }

    /**
     * 设置作者昵称
     */
    private void setAuthorName(String name) {
        authorNameText.setText(name);
    }

    /**
     * 设置作者性别与年龄
     */
    private void bindGenderAndAge(int gender,int age) {
        // Any gender value above 1 shows the woman icon. Values of 0, 1 or below show the man
        // icon.
        if (gender>1){
            sexIcon.setImageResource(R.mipmap.icon_main_woman);
        }else {
            sexIcon.setImageResource(R.mipmap.icon_main_man);
        }
        // The second argument is a birthday value from both callers. A value of 0 is shown as age
        // 0 without calling DateUtils.getAge.
        if (age!=0){
            age= DateUtils.getAge(Long.parseLong(String.valueOf(age)));
            ageText.setText(String.valueOf(age));
        }else {
            ageText.setText("0");
        }
    }

    /**
     * 更新认证状态
     */
    private void updateCertBadges() {
        // The phone badge is always shown. The video and id-card badges depend on the post's own
        // state fields equalling 8, not on the author record.
        certTeledIcon.setVisibility(VISIBLE);
        if (postInfo.getVideoState()==8){
            certVideoIcon.setVisibility(VISIBLE);
        }else {
            certVideoIcon.setVisibility(GONE);
        }
        if (postInfo.getIdcardState()==8){
            certIdCardIcon.setVisibility(VISIBLE);
        }else {
            certIdCardIcon.setVisibility(GONE);
        }

    }

    /**
     * 从服务器查询作者的信息
     */
    private void loadAuthorFromServer() {
        // Captured so the callback can tell whether the view still shows this post when the
        // response arrives.
        final Pbwy.WyPostInfo requestedPost = postInfo;
        ChatPresenter.getInstance().queryUserInfo(postInfo.getUid(), new ProtoSendCallback<Pbuser.UserQueryInfoResponse>(){
            @Override
            public void onSucceeded(long sequence, Pbuser.UserQueryInfoResponse body) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, body);

                // Only a response whose sequence equals Constants.sequenceA and whose status is
                // None, for the post still bound, is applied. Any other response leaves the author
                // views untouched.
                if (requestedPost==postInfo&&sequence==Constants.sequenceA&&body.getStatus()== Pbct.Errors.None){
                    // There is no local DBUser on this path, so no note is consulted and the
                    // server name is shown directly.
                    Pbct.UserInfo user = body.getUser();
                    setAuthorAvatar(user.getAvatar());
                    setAuthorName(user.getName());
                    int birthday=0;
                    // Birthday is a repeated field. The first entry is used, or 0 when the list is
                    // empty, which shows as age 0.
                    if (user.getBirthdayCount()>0) {
                        birthday = user.getBirthday(0);
                    }
                    bindGenderAndAge(user.getGender(),birthday);
                    // updateCertBadges reads the postInfo field when the callback runs, which is
                    // still the post this query was made for.
                    updateCertBadges();
                }
            }

            @Override
            public void onError(int status, String error) {
                super.onError(status, error);
            }
        });
    }

    /**
     * 设置标签
     */
    private void setWyPostTag(WpiDataResult dataResult) {
        String title="";
        // The title is the category plus a suffix chosen by the post type pt; for example,
        // category 电影 with PT_Friends gives 电影·好友局. A pt value not listed leaves the title empty,
        // but tagOne is still shown.
        switch (postInfo.getPt()){
            case PT_NonFriends:
                title=postInfo.getCategory()+"·陌生局";
                break;
            case PT_Friends:
                title=postInfo.getCategory()+"·好友局";
                break;
            case PT_NoOne:
                title=postInfo.getCategory()+"·私密局";
                break;
            case PT_All:
                title=postInfo.getCategory()+"·公开局";
                break;
        }
        //标签一类型
        tagOne.setVisibility(VISIBLE);
        tagOne.setText(title);
        //标签二 几男几女
        int minAge=postInfo.getNmin()-1;

        int maxAge=postInfo.getNmax()-1;

        int num=maxAge-minAge;
        String gender="";
        // A gender type not listed leaves tagTwo visible but with empty text.
        switch (postInfo.getGender()){
            case GT_Female:
                if (num==0){
                    gender="限女生"+String.valueOf(maxAge)+"人";
                }else {
                    gender="限女生"+String.valueOf(minAge)+"-"+String.valueOf(maxAge)+"人";
                }
                break;
            case GT_Male:
                if (num==0){
                    gender="限男生"+String.valueOf(maxAge)+"人";
                }else {
                    gender="限男生"+String.valueOf(minAge)+"-"+String.valueOf(maxAge)+"人";
                }
                break;
            case GT_All:
                if (num==0){
                    gender="不限男女"+String.valueOf(maxAge)+"人";
                }else {
                    gender="不限男女"+String.valueOf(minAge)+"-"+String.valueOf(maxAge)+"人";
                }
                break;
        }
        tagTwo.setVisibility(VISIBLE);
        tagTwo.setText(gender);

        //标签三 是否可带朋友
       if (postInfo.getCompanion()>0){
           tagThree.setText("可携带朋友");
           tagThree.setVisibility(VISIBLE);
       }else {
           tagThree.setVisibility(GONE);
       }

        //标签四 AA制或我请客
        if (dataResult.getPay().equals("0")){
            tagFour.setText("AA制");
            tagFour.setTextColor(ContextCompat.getColor(getContext(), R.color.color_007efa));
            tagFour.setBackgroundResource(R.drawable.wy_tag_play_aa_background);
        }else {
            tagFour.setText("我请客");
            tagFour.setTextColor(ContextCompat.getColor(getContext(), R.color.color_14962a));
            tagFour.setBackgroundResource(R.drawable.wy_tag_play_background);
        }
        tagFour.setVisibility(VISIBLE);

        //标签五 我接送
        if (dataResult.getShuttle().equals("0")){
            tagFive.setVisibility(GONE);
        }else {
            // When companions are allowed, the shuttle label goes to shuttleText and tagFive is
            // hidden. Otherwise tagFive carries it and shuttleText is hidden.
            if (postInfo.getCompanion()>0){
                tagFive.setVisibility(GONE);
                shuttleText.setVisibility(VISIBLE);
                shuttleText.setText("我接送");
            }else {
                shuttleText.setVisibility(GONE);
                tagFive.setVisibility(VISIBLE);
                tagFive.setText("我接送");
            }

        }
    }

    /**
     * 绑定用户头像
     */
    private void bindMemberAvatars() {
        // The post's own uid is filtered out of the member list. For example, members [author, 7,
        // 9] give [7, 9].
        if (postInfo.getMemsCount()>0){
            List<Pbwy.WyPostUidCountInviter> membersList = postInfo.getMemsList();
            List<Long> postUsers=new ArrayList<>();
            for (int i = 0; i < membersList.size() ; i++) {
                Pbwy.WyPostUidCountInviter wyPostInviter = membersList.get(i);
                if (wyPostInviter.getUid()!=postInfo.getUid()){
                    postUsers.add(wyPostInviter.getUid());
                }
            }
            if (postUsers.size()>0){
                final Pbwy.WyPostInfo requestedPost = postInfo;
                // The avatars change only when this response is applied. Until then, the slots
                // keep whatever the previous bind left in them.
                ChatPresenter.getInstance().queryUserInfoByUids(postUsers, new ProtoSendCallback<Pbuser.UserQueryInfo2Response>(){
                    @Override
                    public void onSucceeded(long sequence, Pbuser.UserQueryInfo2Response body) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, body);
                        if (requestedPost==postInfo&&sequence==Constants.sequenceA&&body.getStatus()== Pbct.Errors.None){
                            // An empty user list leaves the slots unchanged. Otherwise the avatars
                            // of the first three users are collected, and later entries are
                            // skipped although the loop still visits them.
                            if (body.getUsersCount()>0) {
                                List<String> strings =new ArrayList<>();
                                List<Pbct.UserInfo> usersList = body.getUsersList();
                                for (int i = 0; i <usersList.size() ; i++) {
                                    if (strings.size()<3) {
                                        Pbct.UserInfo userInfo = usersList.get(i);
                                        String avatar = userInfo.getAvatar();
                                        strings.add(avatar);
                                    }
                                }
                                if (strings.size()>0) {
                                    setApplyWyPostUserAvatar(strings);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int status, String error) {
                        // Errors go only to the base callback, and the avatar slots keep their
                        // earlier content.
                        super.onError(status, error);
                    }
                });
            }else {
                // INVISIBLE keeps the avatar slots' space in the layout. When there are no members
                // at all, the container is hidden instead.
                avatarOne.setVisibility(INVISIBLE);
                avatarTwo.setVisibility(INVISIBLE);
                avatarThree.setVisibility(INVISIBLE);
            }

        }else {
            avatarContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置报名用户的头像
     */
    private void setApplyWyPostUserAvatar(List<String> avatarUrls){
        // The container is made visible here and hidden when a post without members is bound.
        avatarContainer.setVisibility(VISIBLE);
        // The caller passes one to three URLs. A list of any other size would only make the
        // container visible. Unused slots are INVISIBLE so the filled ones keep their positions.
        switch (avatarUrls.size()){
            case 1:
                avatarOne.setVisibility(VISIBLE);
                avatarTwo.setVisibility(INVISIBLE);
                avatarThree.setVisibility(INVISIBLE);
                loadAvatar(avatarUrls.get(0),avatarOne);
                break;
            case 2:
                avatarOne.setVisibility(VISIBLE);
                avatarTwo.setVisibility(VISIBLE);
                avatarThree.setVisibility(INVISIBLE);
                loadAvatar(avatarUrls.get(0),avatarOne);
                loadAvatar(avatarUrls.get(1),avatarTwo);
                break;
            case 3:
                avatarOne.setVisibility(VISIBLE);
                avatarTwo.setVisibility(VISIBLE);
                avatarThree.setVisibility(VISIBLE);
                loadAvatar(avatarUrls.get(0),avatarOne);
                loadAvatar(avatarUrls.get(1),avatarTwo);
                loadAvatar(avatarUrls.get(2),avatarThree);
                break;
        }
    }

    /**
     * 加载用户头像
     */
    private void loadAvatar(String url ,RoundImageView imageView){
        // centerCrop fills the round view, and the default avatar shows while loading and if the
        // load fails.
        Glide.with(getContext()).load(MediaFileUtils.resolveUrl(url)).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop()).into(imageView);
    }
}
