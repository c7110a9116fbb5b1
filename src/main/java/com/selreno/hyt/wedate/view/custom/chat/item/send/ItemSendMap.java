/*
 * Shows an outgoing location row, a map picture with a place name and address, and sends it after
 * uploading the picture. checkNeedSend reads a ShareLocationBean from md, uploads the local file
 * named by its pic field with EasyHttp, swaps in the returned fid and passes the bean to
 * sendLocationMessage. That method sends it through ChatPresenter and keeps the new JSON as md on
 * success. Clicks and long presses on the whole location block go to the inherited listeners, and
 * setShareLocation fills the texts and loads the picture, resolving a missing local path first.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.send;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.EasyHttp;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.UploadFileResult;
import com.selreno.hyt.wedate.bean.chatitem.ShareLocationBean;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zhouyou.http.callback.ProgressDialogCallBack;

import java.io.File;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

public class ItemSendMap extends ItemSendView {
    public ItemSendMap(Context context) {
        super(context);
    }

    public ItemSendMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSendMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by bindViews and read by setShareLocation, so that method has to run after the views are
     * bound.
     */
    private RoundImageView mapView;
    private AppCompatTextView titleView;
    private AppCompatTextView locationView;

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_send_location, this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        ConstraintLayout locationLayout = findViewById(R.id.share_location);
        mapView = findViewById(R.id.img_map);
        titleView = findViewById(R.id.map_title);
        locationView = findViewById(R.id.tv_location);

        setBubbleBackground(false);
        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });

        locationLayout.setOnLongClickListener(new OnLongClickListener() {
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

        // The flag is cleared before any check, so an early return below still leaves the content
        // marked as not needing a send.
        chatContent.setNeedSend(false);
        // Burn state is updated before the picture checks, so it changes even when the method
        // returns early.
        updateBurnState();
        // Before upload pic holds a local path; an empty one or a file that no longer exists ends
        // the method with no status shown and no upload.
        ShareLocationBean bean = JSON.parseObject(chatContent.getContent().getMd(), ShareLocationBean.class);
        if (TextUtils.isEmpty(bean.getPic())) {
            return;
        }

        File file = new File(bean.getPic());
        if (!file.exists()) {
            return;
        }

        showUploading();
        // No progress listener is passed, so the map row shows no percentage while uploading.
        EasyHttp.post(com.selreno.hyt.wedate.Constants.fileDirName)
                .params("file", file, file.getName(), null)
                .accessToken(true)
                .timeStamp(true)
                .execute(new ProgressDialogCallBack<String>(null, true, true) {

                    @Override
                    public void onSuccess(String result) {
                        UploadFileResult response = JSON.parseObject(result, UploadFileResult.class);
                        // Only the first returned file is used, and its fid replaces the local pic
                        // path in the bean. An empty list marks the row failed.
                        if (response.getFiles().size() > 0) {
                            String fid = response.getFiles().get(0).getFid();
                            bean.setPic(fid);
                            sendLocationMessage(bean);
                        } else {
                            showFailed();
                            chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // An upload failure marks the row failed directly; sendLocationMessage is
                        // never reached, so the mid is not changed here.
                        super.onError(e);
                        showFailed();
                        chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                    }
                });
    }

    private void sendLocationMessage(final ShareLocationBean bean) {
        final String md = new Gson().toJson(bean);

        // The md sent is the fid-bearing JSON; the row's own md is replaced with it only if the
        // server accepts the message.
        ChatPresenter.getInstance().sendMessage(isGroup, userId, targetId, 0, 5, chatContent.getContent().getMid(), md, "", new ProtoSendCallback<Pbmsg.MessageToResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbmsg.MessageToResponse messageToResponse) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, messageToResponse);
                // A reply with another sequence value or no body returns early and leaves the row
                // showing as uploading.
                if (sequence != com.selreno.hyt.wedate.Constants.sequenceA || messageToResponse == null) {
                    return;
                }

                if (messageToResponse.getStatus() == Pbct.Errors.None) {
                    chatContent.getContent().setMid(messageToResponse.getMid()).setMd(md);
                    chatContent.setFailed(false).setUpload(false).setNeedSend(false);
                    showSent();
                } else {
                    // A non-None status is handled like a transport error: with a ChatActivity on
                    // the stack the mid becomes its last mid plus one, so 41 becomes 42.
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

                // On a transport error the bubble switches to failed before the mid and flags are
                // written.
                showFailed();

                ChatActivity activity = ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                if (activity != null) {
                    chatContent.getContent().setMid(activity.getLastMid() + 1);
                }

                chatContent.setFailed(true).setUpload(false).setNeedSend(false);
            }
        });
    }

    public void setShareLocation(String md) {
        if (TextUtils.isEmpty(md)) {
            return;
        }

        // A null result leaves the texts and map picture as they were.
        ShareLocationBean bean = JSON.parseObject(md, ShareLocationBean.class);
        if (bean == null) {
            return;
        }

        titleView.setText(bean.getAddrName());
        locationView.setText(bean.getAddress());

        String pic = bean.getPic();
        // A null pic skips the disk check and goes to Glide as it is; a non-URL path missing on
        // disk is swapped for what resolveUrl returns.
        if (pic != null && !pic.startsWith("http://") && !pic.startsWith("https://")) {
            //本地图片
            if (!new File(pic).exists()) {
                //图片不存在
                pic = MediaFileUtils.resolveUrl(pic);
            }
        }

        Glide.with(context)
                .load(pic)
                .into(mapView);
    }
}
