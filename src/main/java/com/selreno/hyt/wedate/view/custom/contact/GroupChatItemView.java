/*
 * One row in the group chat list. setDataContent binds a CroupChatData's GroupInfo to the name,
 * the mute icon, the pinned-top button and the avatar. Clicks on the row and on the top button go
 * to one listener. A group with its own avatar is drawn by AvatarLoader from the group id and the
 * GroupStore. A group without one and with more than one member has its members' profiles fetched
 * through ChatPresenter, and AvatarLoader turns their avatar URLs into a grid avatar. That grid is
 * set in the network callback, not during setDataContent.
 */
package com.selreno.hyt.wedate.view.custom.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.bean.CroupChatData;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;

public class GroupChatItemView extends ConstraintLayout {

    /**
     * This field initializer runs after the ConstraintLayout constructor, so getContext is already
     * available; the dimension is truncated to whole pixels.
     */
    private int avatarWidth = (int) getContext().getResources().getDimension(R.dimen.item_chat_avatar_width);
    private ConstraintLayout itemLayout;
    private ConstraintLayout topLayout;
    private RoundImageView avatarView;
    private TextView nameView;
    private ImageView muteView;
    private TextView memberView;
    private View.OnClickListener btnClickListener;

    private CroupChatData chatData;

    public void setBtnOnClickListener(View.OnClickListener listener){
        this.btnClickListener = listener;
    }

    public GroupChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.custom_group_chat_item_view,this);
        itemLayout = findViewById(R.id.cl_itemBtn);
        topLayout = findViewById(R.id.cl_topBtn);
        avatarView = findViewById(R.id.rv_avatar);
        nameView = findViewById(R.id.tv_name);
        muteView = findViewById(R.id.img_mute);
        memberView = findViewById(R.id.tv_member);
    }

    public void setDataContent(CroupChatData chatData){
        // A null chatData leaves the row showing its previous group, but the row click is still
        // wired.
        if(chatData != null){
            this.chatData = chatData;
            bindGroup();
        }
        itemLayout.setOnClickListener(view -> {
            if(btnClickListener != null) btnClickListener.onClick(view);
        });
    }

    private void bindGroup(){
        GroupInfo info = chatData.getGroup();
        if(info != null){
            setName(info.getName());
            setMute(info.isMute());
            // The switch flag from CroupChatData decides whether the top button is shown and
            // clickable.
            setTop(chatData.getSwitch());
            if(TextUtils.isEmpty(info.getAvatar())){
                // With no own avatar and only zero or one member, nothing is loaded, so the avatar
                // view keeps its previous image.
                if(info.getMembers().size() > 1){
                    loadMemberAvatars(info.getMembers(),info.getGid());
                }
            }else {
                // No URLs are passed; the loader works from the group id and the store alone.
                setGroupAvatar(info.getGid());
            }
        }
    }

    private void setName(String name){
        if(!TextUtils.isEmpty(name)){
            // An empty name leaves the previous text, so a reused row can keep another group's
            // name.
            nameView.setText(name);
        }
    }

    private void setMute(boolean mute){
        if(mute){
            muteView.setVisibility(VISIBLE);
        }else{
            muteView.setVisibility(GONE);
        }
    }

    private void setTop(boolean top){
        if(top){
            topLayout.setVisibility(VISIBLE);
            // The top button shares the row's listener, so the handler must use the view argument
            // to tell them apart.
            topLayout.setOnClickListener(view -> {
                if(btnClickListener != null) btnClickListener.onClick(view);
            });
        }else{
            topLayout.setVisibility(GONE);
        }
    }

    private void loadMemberAvatars(List<Long> members, long gid){
        ChatPresenter.getInstance().queryUserInfoByUids(members, new ProtoSendCallback<Pbuser.UserQueryInfo2Response>() {
            @Override
            public void onSucceeded(long sequence, Pbuser.UserQueryInfo2Response response) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, response);

                // A response is used only if its sequence equals Constants.REQUEST_SEQUENCE, its
                // status is None and it has at least one user.
                if(sequence == Constants.REQUEST_SEQUENCE
                        && response != null
                        && response.getStatus() == Pbct.Errors.None
                        && response.getUsersCount() > 0){
                    ArrayList<String> avatarArray = new ArrayList<>();
                    for (int index = 0; index < response.getUsersList().size(); index++) {
                        // The size is checked before adding, so the list can reach ten entries;
                        // for example, at size 9 one more is added and every later user is
                        // skipped.
                        if(avatarArray.size() > 9) continue;
                        if(!TextUtils.isEmpty(response.getUsersList().get(index).getAvatar())){
                            avatarArray.add(MediaFileUtils.resolveUrl(response.getUsersList().get(index).getAvatar()));
                        }else {
                            // A member without an avatar still takes a slot, as an empty string.
                            avatarArray.add("");
                        }
                    }

                    // Fewer than two URLs produce no grid, so a reply with one user leaves the
                    // avatar unchanged.
                    if(avatarArray.size() > 1){
                        String[] array = avatarArray.toArray(new String[0]);
                        APP app = APP.Companion.getInstance();
                        if(app != null){
                            GroupStore<GroupInfo> groupStore = app.getFollowDao();
                            // The grid uses the row's avatar width, 3-pixel light-grey gaps and
                            // the default avatar as placeholder, and is tied to the group id and
                            // store.
                            AvatarLoader.with(GroupChatItemView.this.getContext())
                                    .size(avatarWidth)
                                    .gap(3)
                                    .placeholder(R.mipmap.img_def_avatar)
                                    .gapColor(Color.parseColor("#E8E8E8"))
                                    .urls(array)
                                    .groupId(gid)
                                    .store(groupStore)
                                    .into(GroupChatItemView.this.avatarView)
                                    .load();
                        }
                    }
                }
            }

            @Override
            public void onError(int id, String messages) {
                // Errors only reach the base callback, so a failed lookup leaves the avatar as it
                // was.
                super.onError(id, messages);
            }
        });
    }

    private void setGroupAvatar(long gid){
        APP app = APP.Companion.getInstance();
        if(app != null){
            GroupStore<GroupInfo> groupStore = app.getFollowDao();
            AvatarLoader.with(GroupChatItemView.this.getContext())
                    .size(avatarWidth)
                    .gap(3)
                    .placeholder(R.mipmap.img_def_avatar)
                    .gapColor(Color.parseColor("#E8E8E8"))
                    .groupId(gid)
                    .store(groupStore)
                    .into(GroupChatItemView.this.avatarView)
                    .load();
        }
    }
}
