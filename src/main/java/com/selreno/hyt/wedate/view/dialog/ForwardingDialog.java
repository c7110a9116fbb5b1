/*
 * Previews a chat message and forwards it to a user or group, optionally followed by a typed text
 * message. showForward shows the dialog, stores the message, target and display data, fills the
 * preview and binds clicks. Tapping send calls sendForward, which resends the message's type,
 * metadata and data through ChatPresenter. After a successful forward with non-blank input,
 * sendFollowUpText sends a second text message to the same target, and only its result closes the
 * dialog and notifies the callback. Failures show a toast and dismiss.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatContent;
import com.selreno.hyt.wedate.bean.chatitem.SingleText;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

public class ForwardingDialog extends AppCompatDialog {

    private RoundImageView avatarView;
    private TextView nickView;
    private TextView contentView;

    private EditText inputView;

    private TextView cancelView;
    private TextView sendView;

    /**
     * Message being forwarded; updateViews returns early while it is null, and sendForward
     * dereferences it, so showForward sets it before the send handler is bound.
     */
    private ChatContent chatContent;
    /**
     * Chooses group or single avatar rendering, and is the first argument to both sendMessage
     * calls.
     */
    private boolean isGroup;
    private long targetId;

    private String nick;
    private String avatarUrl;
    /**
     * Member avatar URLs used to compose a group avatar; when null, the default group image is
     * shown instead.
     */
    private String[] avatarUrls;

    private ForwardCallback callback;

    public interface ForwardCallback {
        void onForwarded();
    }

    public ForwardingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up here, which Dialog.show() triggers on the first show of each
        // instance.
        setContentView(R.layout.dialog_forwarding);
        avatarView = findViewById(R.id.img_avatar);
        nickView = findViewById(R.id.tv_nick);
        contentView = findViewById(R.id.show_content);
        inputView = findViewById(R.id.et_content);
        cancelView = findViewById(R.id.cancel);
        sendView = findViewById(R.id.send);
    }

    @Override
    public void dismiss() {
        // clearComposingText only ends any input-method composing state; it does not erase the
        // typed text.
        super.dismiss();
        if(inputView != null){
            inputView.clearComposingText();
        }
    }

    private void updateViews() {
        if (chatContent == null) return;
        // Group targets get a composite avatar, while single targets load avatarUrl with Glide,
        // showing the default avatar as a placeholder while loading.
        if (isGroup) {
            if (avatarUrls == null) {
                avatarView.setImageResource(R.mipmap.img_def_groups);
            } else {
                // Builds a composite from avatarUrls at the chat-item avatar dimension, with a gap
                // of 2 drawn in a light grey.
                AvatarLoader.with(getContext())
                        .size((int) getContext().getResources().getDimension(R.dimen.item_chat_avatar_width))
                        .gap(2)
                        .gapColor(Color.parseColor("#E8E8E8"))
                        .urls(avatarUrls)
                        .into(avatarView).load();
            }
        } else {
            Glide.with(getContext())
                    .load(avatarUrl)
                    .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar))
                    .into(avatarView);
        }
        nickView.setText(nick);
        // The preview depends only on the message type returned by getMt(); see getPreviewText.
        contentView.setText(getPreviewText(chatContent.getContent().getMt()));
    }

    /**
     * Type 1 yields the message data itself, and types 2, 3, 5, 6 and 9 each map to a fixed
     * bracketed label. Any other type, for example 4, yields an empty string, so the preview is
     * blank.
     */
    private String getPreviewText(int type) {
        if (type == 1) {
            return chatContent.getContent().getData();
        } else if (type == 2) {
            return "[图片]";
        } else if (type == 3) {
            return "[视频]";
        } else if (type == 5) {
            return "[位置]";
        } else if (type == 6) {
            return "[名片]";
        } else if (type == 9) {
            return "[约局名片]";
        } else {
            return "";
        }
    }

    /**
     * Called on every showForward; setting a listener replaces the previous one, so repeated shows
     * do not stack handlers.
     */
    private void bindClicks() {
        cancelView.setOnClickListener(v -> dismiss());
        // The input is read at tap time; a blank string later skips the follow-up text.
        sendView.setOnClickListener(v -> sendForward(inputView.getText().toString()));
    }

    private void sendForward(String text) {
        // targetId fills both target arguments, and type, metadata and data are copied straight
        // from the original message, so the forward keeps its content unchanged.
        ChatPresenter.getInstance().sendMessage(isGroup, targetId, targetId,
                0,
                chatContent.getContent().getMt(),
                0,
                chatContent.getContent().getMd(),
                chatContent.getContent().getData(),
                new ProtoSendCallback<Pbmsg.MessageToResponse>() {

                    @Override
                    public void onSucceeded(long sequence, Pbmsg.MessageToResponse response) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, response);
                        // Responses with a sequence other than Constants.sequenceA, or null
                        // responses, are ignored and leave the dialog open.
                        if (sequence != Constants.sequenceA || response == null) {
                            return;
                        }
                        if (response.getStatus() == Pbct.Errors.None) {
                            // Trimming treats whitespace-only input as empty: "  " forwards
                            // without a follow-up and closes at once, while real text defers
                            // closing to the follow-up's result.
                            if (!TextUtils.isEmpty(text.trim())) {
                                sendFollowUpText(text);
                            } else {
                                Toast.makeText(getContext(), "转发成功", Toast.LENGTH_SHORT).show();

                                dismiss();
                                if (callback != null) {
                                    callback.onForwarded();
                                }
                            }

                        } else {
                            // Any status other than None counts as failure; the callback still
                            // fires so the caller can react.
                            Toast.makeText(getContext(), "转发失败", Toast.LENGTH_SHORT).show();

                            dismiss();
                            if (callback != null) {
                                callback.onForwarded();
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        super.onError(errCode, msg);
                        Toast.makeText(getContext(), "转发失败", Toast.LENGTH_SHORT).show();

                        // On this path only the toast and dismiss run; the callback is not called.
                        dismiss();
                    }
                });
    }

    private void sendFollowUpText(String text) {
        // The follow-up carries the current user's name in its metadata, or an empty name when no
        // user info is available.
        Pbct.UserInfo info = APP.Companion.getUserInfo();
        String userName = info != null ? info.getName() : "";
        // Gson serializes a SingleText with fire set to false and that name into the metadata
        // string.
        String md = new Gson().toJson(
                new SingleText().setFire(false).setFname(userName)
        );
        // Sent as message type 1, the type getPreviewText shows as plain text, with the typed text
        // as its data.
        ChatPresenter.getInstance().sendMessage(
                isGroup, targetId, targetId,
                0, 1, 0, md,
                text,
                new ProtoSendCallback<Pbmsg.MessageToResponse>() {
                    @Override
                    public void onSucceeded(long sequence, Pbmsg.MessageToResponse response) throws InvalidProtocolBufferException {
                        super.onSucceeded(sequence, response);
                        if (sequence != Constants.sequenceA || response == null) {
                            return;
                        }
                        // Success and failure of the follow-up both close the dialog and notify
                        // the callback; only the toast differs.
                        if (response.getStatus() == Pbct.Errors.None) {

                            Toast.makeText(getContext(), "转发成功", Toast.LENGTH_SHORT).show();
                            dismiss();
                            if (callback != null) {
                                callback.onForwarded();
                            }
                        } else {
                            Toast.makeText(getContext(), "转发失败", Toast.LENGTH_SHORT).show();
                            dismiss();
                            if (callback != null) {
                                callback.onForwarded();
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        super.onError(errCode, msg);
                        Toast.makeText(getContext(), "转发失败", Toast.LENGTH_SHORT).show();
                        dismiss();
                        if (callback != null) {
                            callback.onForwarded();
                        }
                    }
                });
    }

    public void showForward(ChatContent content, boolean isGroup, long targetId,
                            String nick, String avatarUrl,
                            String[] avatarUrls, ForwardCallback callback) {
        // super.show() runs first because Dialog.show() calls onCreate on the first show, which
        // creates the views that updateViews and bindClicks use.
        super.show();
        if(inputView != null){
            inputView.clearComposingText();
        }
        this.chatContent = content;
        this.isGroup = isGroup;
        this.targetId = targetId;
        this.nick = nick;
        this.avatarUrl = avatarUrl;
        this.avatarUrls = avatarUrls;
        this.callback = callback;

        updateViews();
        bindClicks();
    }
}
