/*
 * Base for sender-side chat rows. It binds the shared status, avatar, burn, countdown and
 * read-count views and keeps the row's ChatContent, whose md JSON and need-send, upload and failed
 * flags drive sending. Subclasses inflate their own layout, call bindViews here for the shared
 * views, and override checkNeedSend to run their own send. Tapping the failed label opens a resend
 * dialog whose confirm resets the flags and calls checkNeedSend again. Avatar and read count show
 * only in group chats, which setOwnerInfo switches on.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.send;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatContent;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.selreno.hyt.wedate.view.custom.chat.item.ItemView;
import com.selreno.hyt.wedate.view.dialog.ConfirmResendDialog;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ItemSendView extends ItemView {

    /**
     * Values accepted by setBubbleStyle; any other value leaves the background unchanged.
     */
    public final int styleWhite = 1;
    public final int styleBlue = 2;

    protected ConstraintLayout itemRoot;
    protected AppCompatTextView timeText;

    protected RoundImageView avatarImage;
    protected AppCompatTextView nickText;
    protected AppCompatTextView ownerText;

    protected ConstraintLayout bubbleLayout;
    protected AppCompatImageView burnIcon;

    protected AppCompatTextView countdownText;
    protected ProgressBar progressBar;
    protected AppCompatTextView failedText;
    protected AppCompatTextView readNumberText;
    protected AppCompatImageView readIcon;

    /**
     * The message this row shows; set by setContent and read by every send and status method.
     */
    protected ChatContent chatContent;
    protected ConfirmResendDialog resendDialog;

    protected String avatarUrl;

    private Disposable subscription;

    public ItemSendView(Context context) {
        super(context);
    }

    public ItemSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every send layout must contain these ids; failedText and avatarImage get listeners right
     * away.
     */
    @Override
    protected void bindViews() {
        itemRoot = (ConstraintLayout) findViewById(R.id.item_root);
        timeText = (AppCompatTextView) findViewById(R.id.tv_time);
        avatarImage = (RoundImageView) findViewById(R.id.img_avatar);
        nickText = (AppCompatTextView) findViewById(R.id.tv_nick);
        ownerText = (AppCompatTextView) findViewById(R.id.tv_owner);
        bubbleLayout = (ConstraintLayout) findViewById(R.id.pop);
        burnIcon = (AppCompatImageView) findViewById(R.id.icon_burn);
        countdownText = (AppCompatTextView) findViewById(R.id.tv_countdown);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        failedText = (AppCompatTextView) findViewById(R.id.failed);
        readNumberText = (AppCompatTextView) findViewById(R.id.read_number);
        readIcon = (AppCompatImageView) findViewById(R.id.icon_read);

        // The dialog is built once and reused, and a tap while it is showing is ignored.
        failedText.setOnClickListener(view -> {
            if (null == resendDialog) {
                resendDialog = new ConfirmResendDialog(context);
                resendDialog.setCancelable(true);
                resendDialog.setCanceledOnTouchOutside(true);
            }
            if (!resendDialog.isShowing()) {
                // Confirming in the dialog calls resend.
                resendDialog.showDialog(view1 -> resend());
            }
        });

        avatarImage.setOnClickListener(view -> {
            if (null != avatarClickListener) {
                avatarClickListener.onAvatarClick(view);
            }
        });

        avatarImage.setOnLongClickListener(view -> {
            if (null != avatarClickListener) {
                avatarClickListener.onAvatarLongClick(view);
            }
            return true;
        });
    }

    public void setTimeText(boolean visible, String time) {
        if (visible) {
            timeText.setVisibility(VISIBLE);
            timeText.setText(time);
        } else {
            timeText.setVisibility(GONE);
        }
    }

    @Override
    public ChatContent getContent() {
        return this.chatContent;
    }

    public void setBubbleBackground(boolean reverseStyle) {
        if (reverseStyle) {
            bubbleLayout.setBackgroundResource(R.drawable.shape_chat_me_item_bg_blue);
        } else {
            bubbleLayout.setBackground(null);
        }
    }

    /**
     * Reapplies setAvatar with the stored URL so the group or non-group choice takes effect;
     * before any URL is set, nothing loads.
     */
    public void setOwnerInfo(boolean isGroup, long userId, int userType) {
        this.isGroup = isGroup;
        this.userId = userId;
        this.chatType = userType;
        setAvatar(avatarUrl);
    }

    @Override
    public void setUid(long uid) {
        this.targetId = uid;
    }

    @Override
    public void setBurn(boolean isBurn) {
        if (isBurn) {
            burnIcon.setVisibility(VISIBLE);
        } else {
            burnIcon.setVisibility(GONE);
        }
    }

    /**
     * Reads isFire the same way setContent does, but invalid JSON hides the burn icon instead of
     * leaving it as it was.
     */
    protected void updateBurnState() {
        boolean isBurn = false;

        try {
            JSONObject object = new JSONObject(chatContent.getContent().getMd());
            isBurn = object.optBoolean("isFire", false);
            if (isBurn) {
                burnIcon.setVisibility(VISIBLE);
            } else {
                burnIcon.setVisibility(GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            burnIcon.setVisibility(GONE);
            return;
        }
    }

    /**
     * Stores the content and shows the burn icon from md's isFire flag; a missing key counts as
     * false, and invalid JSON leaves the icon unchanged.
     */
    @Override
    public void setContent(ChatContent chatContent) {
        this.chatContent = chatContent;

        boolean isBurn = false;

        try {
            JSONObject object = new JSONObject(chatContent.getContent().getMd());
            isBurn = object.optBoolean("isFire", false);
            setBurn(isBurn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the row is not flagged for sending; ItemSendVideo calls this before its
     * own upload.
     */
    public void checkNeedSend() {
        if (!chatContent.isNeedSend()) {
            return;
        }

        if (null == chatContent) {
            throw new NullPointerException("message content must not be null.");
        }
    }

    /**
     * Flags the row again (needs sending, uploading, not failed) and restarts the send through the
     * subclass's checkNeedSend.
     */
    public void resend() {
        chatContent.setNeedSend(true).setUpload(true).setFailed(false);
        checkNeedSend();
    }

    public void setBubbleStyle(int style) {
        if (style == styleWhite) {
            bubbleLayout.setBackgroundResource(R.drawable.shape_chat_me_item_bg_white);
        } else if (style == styleBlue) {
            bubbleLayout.setBackgroundResource(R.drawable.shape_chat_me_item_bg_blue);
        }
    }

    public void setAvatar(String url) {
        if (url == null) {
            return;
        }

        // The converted URL is stored even in non-group rows, so a later setOwnerInfo that
        // switches to group can load it.
        this.avatarUrl = CommonUtils.Companion.toDownloadUrl(url);

        if (isGroup) {
            avatarImage.setVisibility(VISIBLE);
            Glide.with(context)
                    .load(avatarUrl)
                    .apply(new RequestOptions().placeholder(defaultAvatarRes).error(defaultAvatarRes).centerCrop())
                    .into(avatarImage);
        } else {
            avatarImage.setVisibility(GONE);
            avatarImage.setBackground(null);
        }
    }

    public void setReadNumber(int number) {
        if (isGroup) {
            readNumberText.setVisibility(VISIBLE);
            readNumberText.setText(String.format(Locale.getDefault(), "%d", number));
        } else {
            readNumberText.setVisibility(GONE);
        }

        // The read icon uses the read state for any count above zero, and the unread state for
        // zero or less, in group and one-to-one rows alike.
        if (number > 0) {
            readIcon.setBackgroundResource(R.mipmap.icon_char_readed);
        } else {
            readIcon.setBackgroundResource(R.mipmap.icon_char_read);
        }
    }

    /**
     * Three status states: uploading shows the spinner, sent hides both views, and failed shows
     * the tappable failed label.
     */
    public void showUploading() {
        progressBar.setVisibility(View.VISIBLE);
        failedText.setVisibility(View.GONE);
    }

    public void showSent() {
        progressBar.setVisibility(View.GONE);
        failedText.setVisibility(View.GONE);
    }

    public void showFailed() {
        progressBar.setVisibility(View.GONE);
        failedText.setVisibility(View.VISIBLE);
    }

    public void updateCountdown() {
        if (isGroup) {
            countdownText.setVisibility(View.GONE);
            return;
        }

        // The countdown shows only in one-to-one rows with a positive time; zero or a negative
        // time hides it.
        if (chatContent.getCountdownTime() <= 0) {
            countdownText.setVisibility(View.GONE);
        } else {
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(String.format(Locale.getDefault(), "%d", chatContent.getCountdownTime()));
        }
    }

    @Override
    public void setOnItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setOnItemLongClickListener(OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public Disposable getSubscribe() {
        return subscription;
    }
}
