/*
 * Fills one user row from a Pbwy.UserOfState with an avatar, display name, sex icon, age and a
 * distance label. setDataContent stores the state and binds it. Author fields come from the local
 * user DAO when it has a row, and otherwise from an asynchronous ChatPresenter query whose reply
 * is filtered before it touches the views. The distance runs from coordinates saved in AppPrefs
 * under the logged-in user's uid to the location carried in the state. Clicks on the item button
 * go to whatever listener is set at the moment of the click.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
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
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.DateUtil.DateUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.google.protobuf.InvalidProtocolBufferException;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;
import www.dittor.chat.Pbwy;

public class MarkItemView extends ConstraintLayout {

    private ConstraintLayout itemBtn;
    private RoundImageView avatar;
    private TextView nameText;
    private ImageView sexIcon;
    private TextView ageText;
    private TextView distanceText;

    /**
     * The state last passed to setDataContent. When fetchAuthor's reply arrives, it compares its
     * uid with this field to detect that the row was rebound in the meantime.
     */
    private Pbwy.UserOfState userOfState;
    /**
     * Holds the logged-in user's uid, not the shown user's. It is used only to build the AppPrefs
     * keys that updateDistance reads.
     */
    private long uid;

    /**
     * Read when the click happens, so this listener can be set before or after setDataContent.
     */
    private View.OnClickListener clickListener;

    public MarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wy_user_mark_item_view,
                this);
        itemBtn = findViewById(R.id.item_btn);
        avatar = findViewById(R.id.avatar);
        nameText = findViewById(R.id.new_name);
        sexIcon = findViewById(R.id.new_sex);
        ageText = findViewById(R.id.new_age);
        distanceText = findViewById(R.id.distance);
    }
    public void setBtnClickListener(OnClickListener listener){
        clickListener = listener;
    }

    /**
     * Every call replaces the state, rebinds all fields and reinstalls the click wrapper on the
     * item button. A null argument throws IllegalArgumentException before any view changes.
     */
    public void setDataContent(Pbwy.UserOfState info) {
        if (info == null) {
            throw new IllegalArgumentException("the 'Pbwy.WyPostInfo object' must be not null.");
        }
        this.userOfState = info;
        bindContent();
        itemBtn.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        });
    }

    private void bindContent() {
        bindAuthor();
    }

    /**
     * A local DBUser row wins over the network. A non-empty note replaces the name, and an empty
     * avatar leaves the current image as it is. Only a missing row triggers fetchAuthor, and a
     * missing application or DAO skips author binding without any effect. The distance step below
     * runs whenever a logged-in user is known, whatever happened above.
     */
    private void bindAuthor() {
        APP application = APP.Companion.getInstance();
        if (application != null) {
            UserDao<DBUser> userDao = application.getUserDao();
            if (userDao != null) {
                DBUser dbUser = userDao.load(userOfState.getUid());
                if (dbUser != null) {
                    if (!TextUtils.isEmpty(dbUser.getAvatar())) {
                        setAuthorAvatar(dbUser.getAvatar());
                    }
                    if(!TextUtils.isEmpty(dbUser.getNote())){
                        setAuthorName(dbUser.getNote());;
                    }else {
                        setAuthorName(dbUser.getName());
                    }
                    setSexAndAge(dbUser.getGender(), dbUser.getBirthday());
                } else {
                    // not in the local database, query the user information
                    fetchAuthor();
                }
            }
        }
        Pbct.UserInfo i = APP.Companion.getUserInfo();
        if(i != null){
            uid = i.getUid();
            updateDistance();
        }
    }

    /**
     * Resolves the stored value through MediaFileUtils and shows the default avatar while Glide
     * loads it.
     */
    private void setAuthorAvatar(String url) {
        Glide.with(getContext())
                .load(MediaFileUtils.resolveUrl(url))
                .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar))
                .into(avatar);
    }

    private void setAuthorName(String text) {
        nameText.setText(text);
    }
    /**
     * Any gender above 1 selects the female icon, so 0, 1 and negative values all get the male
     * icon. A zero birthday shows age 0 without calling DateUtils.getAge. A non-zero birthday is
     * only widened from int to long before it is passed on.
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

    private void fetchAuthor() {
        // Captured so the reply can tell whether setDataContent swapped the state before the
        // answer arrived.
        final Pbwy.UserOfState requested = userOfState;
        ChatPresenter.getInstance().queryUserInfo(userOfState.getUid(),
                new ProtoSendCallback<Pbuser.UserQueryInfoResponse>() {
                    @Override
                    public void onSucceeded(long seqNum, Pbuser.UserQueryInfoResponse msgObj) throws InvalidProtocolBufferException {
                        super.onSucceeded(seqNum, msgObj);
                        // A reply is applied only when its sequence number equals
                        // Constants.sequenceA, its status is None and the row still shows the
                        // requested user. Errors leave the row as it was.
                        if (seqNum == Constants.sequenceA &&
                                msgObj.getStatus() == Pbct.Errors.None &&
                                userOfState.getUid() == requested.getUid()) {
                            Pbct.UserInfo user = msgObj.getUser();
                            if (!TextUtils.isEmpty(user.getAvatar())) {
                                setAuthorAvatar(user.getAvatar());
                            }
                            setAuthorName(user.getName());
                            // Only the first birthday entry is used. An empty list maps to 0,
                            // which setSexAndAge shows as age 0.
                            int birthday = user.getBirthdayCount() > 0 ? user.getBirthday(0) : 0;
                            setSexAndAge(user.getGender(), birthday);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        super.onError(errCode, errDesc);
                    }
                });
    }
    /**
     * If either saved coordinate string is empty, the fixed zero label is shown. Otherwise the
     * straight-line distance in metres picks the label. For example, 2345.6 gives 2.3km, 456.7 is
     * truncated to 456m, and 42 is raised to 100m. Exactly 0 matches no branch, so the text is set
     * empty.
     */
    private void updateDistance(){
        String lat = (String) AppPrefs.INSTANCE.get("amp_latitude_"+String.valueOf(uid),"");
        String lon = (String)AppPrefs.INSTANCE.get("amp_longitude_"+String.valueOf(uid),"");
        String distance = "";
        if(TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)){
            distance = "(距离:0.0)";
        }else {
            LatLng A = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
            LatLng B = new LatLng(Double.parseDouble(String.valueOf(userOfState.getLoc().getLatitude())),
                    Double.parseDouble(String.valueOf(userOfState.getLoc().getLongitude())));

            float d = AMapUtils.calculateLineDistance(A, B);

            if (d>=1000){
                distance = String.format("(距离:%.1fkm)",d/1000F);
            }else if(d>=100){
                distance = "(距离:"+String.valueOf((int) d)+"m)";
            }else if(d>0){
                distance = "(距离:100m)";
            }
        }
        distanceText.setText(distance);
    }
}
