/*
 * Renders an outgoing shared-contact card row and sends it as a chat message. After bindViews
 * wires the card's click and long press to the inherited listeners, checkNeedSend sends the row's
 * stored md through ChatPresenter.sendMessage with no upload step. Its callback writes the outcome
 * back into the shared chatContent and switches the bubble between uploading, sent and failed.
 * setShareCard is the display path: it parses the same md JSON into a ShareCardBean and fills the
 * avatar, name and id views.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.send;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.chatitem.ShareCardBean;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Locale;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

public class ItemSendCard extends ItemSendView {
    public ItemSendCard(Context context) {
        super(context);
    }

    public ItemSendCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSendCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by bindViews and read by setShareCard, so setShareCard has to run after the views are
     * bound or these are still null.
     */
    private RoundImageView avatarView;
    private AppCompatTextView nickView;
    private AppCompatTextView idView;

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_send_card, this);
        addView(new View(context));
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        ConstraintLayout cardLayout = findViewById(R.id.share_card);
        avatarView = findViewById(R.id.has_avatar);
        nickView = findViewById(R.id.tv_card_nick);
        idView = findViewById(R.id.tv_card_id);

        setBubbleStyle(1);
        cardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });

        // Returning true consumes the long press, so Android does not also deliver a click for the
        // same touch, even when no long-click listener is set.
        cardLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onLongClick(v);
                }
                return true;
            }
        });
    }

    @Override
    public void checkNeedSend() {
        super.checkNeedSend();

        // The flag is cleared before the request goes out, so while the send is pending the
        // content already reads as not needing a send.
        chatContent.setNeedSend(false);
        showUploading();
        updateBurnState();

        // A card needs no upload, so the stored md goes out as it is, with an empty data string
        // and the row's current mid.
        ChatPresenter.getInstance().sendMessage(isGroup, userId, targetId, 0, 6, chatContent.getContent().getMid(), chatContent.getContent().getMd(), "", new ProtoSendCallback<Pbmsg.MessageToResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbmsg.MessageToResponse messageToResponse) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, messageToResponse);
                // A reply with another sequence value or no body returns early and leaves the row
                // showing as uploading with its flags untouched.
                if (sequence != com.selreno.hyt.wedate.Constants.sequenceA || messageToResponse == null) {
                    return;
                }

                if (messageToResponse.getStatus() == Pbct.Errors.None) {
                    // On success the server's mid replaces the local one and md is left as it was.
                    chatContent.getContent().setMid(messageToResponse.getMid());
                    chatContent.setFailed(false).setUpload(false).setNeedSend(false);
                    showSent();
                } else {
                    // A non-None status is handled like a transport error: if a ChatActivity is on
                    // the stack the mid becomes its last mid plus one, so 41 becomes 42; with no
                    // such activity the mid stays as it was.
                    ChatActivity activity = ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                    if (activity != null) {
                        chatContent.getContent().setMid(activity.getLastMid() + 1);
                    }

                    chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                    showFailed();
                }
            }

            @Override
            public void onError(int errorCode, String md) {
                super.onError(errorCode, md);

                // Here the bubble switches to failed before the flags are written; both failure
                // paths end with failed true, upload false and needSend false.
                showFailed();
                ChatActivity activity = ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                if (activity != null) {
                    chatContent.getContent().setMid(activity.getLastMid() + 1);
                }

                chatContent.setFailed(true).setUpload(false).setNeedSend(false);
            }
        });
    }

    public void setShareCard(String md) {
        if (TextUtils.isEmpty(md)) {
            return;
        }

        // A null result leaves the views showing whatever they held before.
        ShareCardBean bean = JSON.parseObject(md, ShareCardBean.class);
        if (bean == null) {
            return;
        }

        nickView.setText(bean.getUserName());
        // The user id is written as a plain decimal number formatted in the default locale.
        idView.setText(String.format(Locale.getDefault(), "%d", bean.getUserID()));

        // The default avatar shows while the picture loads and also when the load fails.
        Glide.with(context)
                .load(bean.getUserAvatar())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar)
                        .centerCrop())
                .into(avatarView);
    }
}
