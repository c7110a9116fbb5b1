/*
 * One row of an alphabetized friend list. bindData stores the row's position, its
 * FriendsListResult and the item before it. It then fills the row from the embedded DBUser and
 * wires the row body and the state text to one click listener. A letter header shows at position
 * headType or when the row's letter differs from the previous row's. If the data holds no user,
 * the views are not rebound and keep what they last showed, but the click handlers are still set.
 */
package com.selreno.hyt.wedate.view.custom.contact;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.FriendsListResult;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

public class ContactFriendItemView extends ConstraintLayout {

    // the item at this position always shows its header
    private int headType = 1;
    private int position = 0;
    private ConstraintLayout headLayout;
    private TextView headText;

    private ConstraintLayout containerLayout;
    private RoundImageView avatarView;
    private ImageView onlineView;
    private TextView nameView;
    private TextView stateView;
    private ImageView muteView;

    private View.OnClickListener itemClickListener;

    /**
     * friendData and previousData are replaced on each bind; user is updated only when friendData
     * holds a user.
     */
    private FriendsListResult friendData;
    private FriendsListResult previousData;
    private DBUser user;

    public void setItemClickListener(View.OnClickListener listener){
        this.itemClickListener = listener;
    }

    public ContactFriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.custom_friend_list_item_view,this);

        headLayout = findViewById(R.id.cl_head);
        headText = findViewById(R.id.tv_head);
        containerLayout = findViewById(R.id.cl_container);
        avatarView = findViewById(R.id.rv_avatar);
        onlineView = findViewById(R.id.img_online);
        nameView = findViewById(R.id.tv_name);
        stateView = findViewById(R.id.tv_state);
        muteView = findViewById(R.id.img_mute);
    }

    public void bindData(int position,FriendsListResult data,FriendsListResult beforeData){
        // Null data is rejected outright, while a FriendsListResult whose user is null is accepted
        // and simply skipped.
        if(data == null) throw new IllegalArgumentException("the 'FriendsListResult object' must be not null.");
        this.friendData = data;
        this.position = position;
        // beforeData may be null only when position equals headType, because updateHeader reads
        // its user at every other position.
        this.previousData = beforeData;
        bindUser();

        // Row body and state text share one listener; the view argument tells the two taps apart.
        containerLayout.setOnClickListener(view -> {
            if(itemClickListener != null) itemClickListener.onClick(view);
        });

        stateView.setOnClickListener(view -> {
            if(itemClickListener != null) itemClickListener.onClick(view);
        });
    }

    private void bindUser(){
        if(friendData.getUser() != null){
            user = friendData.getUser();
            updateHeader();
            bindContent();
        }
    }

    private void updateHeader(){
        // Example: position 1 always shows its letter; at position 2 a user under B after a user
        // under A shows B, and after another user under B the header is hidden.
        if(position == headType){
            headLayout.setVisibility(VISIBLE);
            headText.setText(user.getLetter());
        }else {
            // If the previous item has no user, the header visibility is left untouched, so a
            // reused row keeps the header state from its last bind.
            if(previousData.getUser() != null){
                if(!TextUtils.equals(user.getLetter(),previousData.getUser().getLetter())){
                    headLayout.setVisibility(VISIBLE);
                    headText.setText(user.getLetter());
                }else{
                    headLayout.setVisibility(GONE);
                }
            }
        }
    }

    private void bindContent(){
        setAvatar(user.getAvatar());
        // A non-empty remark takes precedence over the nickname.
        if(TextUtils.isEmpty(user.getRemark())){
            setName(user.getNickname());
        }else {
            setName(user.getRemark());
        }
        setMute(user.isMute());
        setOnline(user.getOnline());
        setState(user.getState());
    }

    private void setAvatar(String url){
        // The stored avatar path is resolved to a full URL; the default avatar covers loading and
        // failures, and the image is centre-cropped.
        Glide.with(getContext())
                .load(MediaFileUtils.resolveUrl(url))
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar)
                        .centerCrop())
                .into(avatarView);
    }

    private void setName(String name){
        // An empty name clears the text.
        if(!TextUtils.isEmpty(name)){
            nameView.setText(name);
        }else{
            nameView.setText("");
        }
    }

    private void setMute(boolean mute){
        if(mute){
            muteView.setVisibility(VISIBLE);
        }else{
            muteView.setVisibility(GONE);
        }
    }

    private void setOnline(int online){
        // Any positive online value shows the indicator; zero or negative hides it.
        if(online > 0){
            onlineView.setVisibility(VISIBLE);
        }else{
            onlineView.setVisibility(GONE);
        }
    }

    private void setState(String state){
        // The state label is visible only while it has text, so an empty state also removes it as
        // a tap target.
        if(!TextUtils.isEmpty(state)){
            stateView.setText(state);
            stateView.setVisibility(VISIBLE);
        }else{
            stateView.setVisibility(GONE);
        }
    }
}
