/*
 * Shared base for chat rows that show a message received from another user. It binds the common
 * header views (time, avatar, nickname, owner badge, burn icon, countdown) and fills them from a
 * ChatContent. setContent first looks up the sender in the local user store and falls back to a
 * network query. That query's callback saves the user to the message and the store, and redraws
 * only if the row still holds that message. Nickname and avatar visibility depend on isGroup, so
 * setMessageInfo should run before setAvatar and setNickname.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.receive;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatContent;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.selreno.hyt.wedate.view.custom.chat.item.ItemView;
import com.selreno.hyt.wedate.view.model.NetworkModel;
import com.selreno.hyt.wedate.view.model.UserDaoHolder;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import www.dittor.chat.Pbct;

public abstract class ItemReceiveView extends ItemView {

    protected ConstraintLayout itemRoot;
    protected AppCompatTextView timeView;
    protected RoundImageView avatarView;
    protected AppCompatTextView nicknameView;
    protected AppCompatTextView ownerView;
    protected ConstraintLayout popupLayout;
    protected AppCompatImageView burnIcon;
    protected AppCompatTextView countdownView;
    protected String avatarUrl;

    public ItemReceiveView(Context context) {
        super(context);
    }

    public ItemReceiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemReceiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void bindViews() {
        itemRoot = findViewById(R.id.item_root);
        timeView = findViewById(R.id.tv_time);
        avatarView = findViewById(R.id.img_avatar);
        nicknameView = findViewById(R.id.tv_nick);
        ownerView = findViewById(R.id.tv_owner);
        popupLayout = findViewById(R.id.pop);
        burnIcon = findViewById(R.id.icon_burn);
        countdownView = findViewById(R.id.tv_countdown);

        // A tap is forwarded only when an avatar listener has been set; otherwise it does nothing.
        avatarView.setOnClickListener(v -> {
            if (avatarClickListener != null) avatarClickListener.onAvatarClick(v);
        });
        // Returning true even without a listener consumes the long press, so no ordinary click
        // fires after it.
        avatarView.setOnLongClickListener(v -> {
            if (avatarClickListener != null) avatarClickListener.onAvatarLongClick(v);
            return true;
        });
    }

    public void setTime(boolean isShow, String text) {
        if (isShow) {
            timeView.setVisibility(VISIBLE);
            timeView.setText(text);
        } else {
            timeView.setVisibility(GONE);
        }
    }

    @Override
    public void setContent(ChatContent content) {
        this.content = content;
        // The fallback lookup uses targetId, so setUid must be called before setContent or the
        // wrong sender is fetched.
        if (content.getUser() == null) {
            DBUser user = UserDaoHolder.instance.getUser(targetId);
            if (user != null) content.setUser(user);
            else fetchUser();
        }
        // The owner badge shows only in group rows with chatType 2 whose sender id equals ownerId;
        // every other case hides it.
        if (isGroup && chatType == 2 && ownerId == targetId) {
            ownerView.setVisibility(VISIBLE);
        } else {
            ownerView.setVisibility(GONE);
        }
        // When md has no "isFire" key the message is not burn-after-reading. If parsing fails, the
        // burn icon is hidden.
        try {
            JSONObject json = new JSONObject(content.getContent().getMd());
            setBurn(json.optBoolean("isFire", false));
        } catch (JSONException e) {
            setBurn(false);
            e.printStackTrace();
        }
    }

    protected void fetchUser() {
        NetworkModel netUtil = new NetworkModel();
        // The message is captured at request time, so a late response still attaches the user to
        // the message it was fetched for, even if the row has been given another message
        // meanwhile.
        final ChatContent requested = content;
        netUtil.queryUserByUid(targetId, (result, errCode, msg) -> {
            if (result) {
                // A failed request, an error code or a null reply leaves the message without a
                // user, and nothing is retried.
                if (errCode == Pbct.Errors.None && msg != null) {
                    DBUser user = DataConverter.toDBUser(msg);
                    requested.setUser(user);
                    UserDaoHolder.instance.saveUser(user);
                    // This is an identity check, so the avatar and nickname are drawn only when
                    // this row still shows the requested message.
                    if (content != requested) return;
                    setAvatar(MediaFileUtils.resolveUrl(user.getAvatar()));
                    setNickname(user.getName());
                }
            }
        });
    }

    @Override
    public ChatContent getContent() {
        return content;
    }

    public void setPopupHighlight(boolean highlight) {
        if (highlight) {
            popupLayout.setBackgroundResource(R.drawable.shape_chat_other_item_bg_white);
        } else {
            popupLayout.setBackground(null);
        }
    }

    public void setMessageInfo(boolean isGroup, long userId, int chatType) {
        this.isGroup = isGroup;
        this.userId = userId;
        this.chatType = chatType;
        // Visibility of the avatar depends on isGroup, so the last known URL is applied again
        // after the flags change.
        setAvatar(avatarUrl);
    }

    @Override
    public void setUid(long targetId) {
        this.targetId = targetId;
    }

    @Override
    public void setBurn(boolean burn) {
        if (burn) burnIcon.setVisibility(VISIBLE);
        else burnIcon.setVisibility(GONE);
    }

    public void setNickname(String nick) {
        if (isGroup) {
            nicknameView.setVisibility(VISIBLE);
            nicknameView.setText(nick);
        } else {
            nicknameView.setVisibility(GONE);
        }
    }

    public void setAvatar(String avatarUrl) {
        // A null URL keeps both the previous image and the stored URL unchanged.
        if (avatarUrl == null) return;
        this.avatarUrl = CommonUtils.Companion.toDownloadUrl(avatarUrl);
        if (isGroup) {
            avatarView.setVisibility(VISIBLE);
            // The default avatar appears while loading and again if loading fails, cropped to fill
            // the round view.
            Glide.with(context)
                    .load(this.avatarUrl)
                    .apply(new RequestOptions()
                            .placeholder(defaultAvatarRes)
                            .error(defaultAvatarRes)
                            .centerCrop())
                    .into(avatarView);
        } else {
            // One-to-one rows hide the avatar and clear its background.
            avatarView.setVisibility(GONE);
            avatarView.setBackground(null);
        }
    }

    public void updateCountdown() {
        // A countdown of zero or less hides the label; 5, for example, shows as "5".
        if (content.getCountdownTime() <= 0) {
            countdownView.setVisibility(GONE);
        } else {
            countdownView.setVisibility(VISIBLE);
            countdownView.setText(String.format(Locale.getDefault(), "%d", content.getCountdownTime()));
        }
    }

    @Override
    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public void setAvatarClickListener(AvatarClickListener listener) {
        this.avatarClickListener = listener;
    }
}
