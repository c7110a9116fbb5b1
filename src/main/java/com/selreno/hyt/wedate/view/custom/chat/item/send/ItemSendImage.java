/*
 * Shows an outgoing picture row and sends it in two stages. checkNeedSend reads a ChatPicBean from
 * the row's md, uploads the local file named by its file field with EasyHttp while drawing percent
 * progress on the image, then hands the bean, now carrying the returned fid, to sendImageMessage.
 * That method sends it through ChatPresenter and stores the new JSON as the row's md on success.
 * setImage sizes the view from the bean's pw and ph within bounds fixed in bindViews and loads the
 * picture with Glide, as a GIF when the path says so. Tapping the image posts a PicClick on the
 * default EventBus rather than calling the item click listener.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.send;

import com.zhouyou.http.body.UIProgressResponseCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.EasyHttp;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.alibaba.fastjson.JSON;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.UploadFileResult;
import com.selreno.hyt.wedate.bean.bus.PicClick;
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.tools.DisplayUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.custom.ProgressImageView;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zhouyou.http.callback.ProgressDialogCallBack;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

public class ItemSendImage extends ItemSendView {
    public ItemSendImage(Context context) {
        super(context);
    }

    public ItemSendImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSendImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows both the picture and the upload percentage set by the progress listener in
     * checkNeedSend.
     */
    private ProgressImageView imageView;
    private AppCompatImageView gifIcon;
    /**
     * Half the screen width and a quarter of the screen height, set in bindViews; setImage fits
     * one side of the picture to one of these, so it has to run after bindViews.
     */
    private int maxWidth;
    private int maxHeight;

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_send_image, this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        maxWidth = DisplayUtils.INSTANCE.getScreenWidth(context) / 2;
        maxHeight = DisplayUtils.INSTANCE.getScreenHeight(context) / 4;

        imageView = findViewById(R.id.img_image);
        gifIcon = findViewById(R.id.icon_gif);

        setBubbleBackground(false);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap re-parses md at click time, so after a successful send the event carries
                // the fid-based bean and the server's mid.
                ChatPicBean bean = JSON.parseObject(chatContent.getContent().getMd(), ChatPicBean.class);
                PicClick picClick = new PicClick(bean, chatContent.getContent().getMid());
                EventBus.getDefault().post(picClick);
            }
        });

        // Returning true consumes the long press, so no click, and so no PicClick event, follows
        // it.
        imageView.setOnLongClickListener(new OnLongClickListener() {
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

        // The flag is cleared before any check, so the early returns below still leave the content
        // marked as not needing a send.
        chatContent.setNeedSend(false);
        // At this point the file field still holds a local path; when it is empty or the file is
        // gone the method returns with no status shown, so the row is neither uploaded nor marked
        // failed.
        ChatPicBean bean = JSON.parseObject(chatContent.getContent().getMd(), ChatPicBean.class);
        if (TextUtils.isEmpty(bean.getFile())) {
            return;
        }

        File file = new File(bean.getFile());
        if (!file.exists()) {
            return;
        }

        // Burn state is updated only once the file is known to exist, unlike the map row, which
        // updates it before its checks.
        updateBurnState();
        UIProgressResponseCallBack listener = new UIProgressResponseCallBack() {
            @Override
            public void onUIResponseProgress(long current, long total, boolean done) {
                // Integer percent of bytes written: 512 of 2048 gives 25. The multiplication is
                // done in long before the division, and done pins the bar at 100.
                int progress = (int) (100 * current / total);
                imageView.setProgress(progress);
                if (done) {
                    imageView.setProgress(100);
                }
            }
        };

        showUploading();
        // The file goes up as the multipart field "file" under its own name, to the endpoint held
        // in Constants.fileDirName, with the access token and timestamp options switched on.
        EasyHttp.post(com.selreno.hyt.wedate.Constants.fileDirName)
                .params("file", file, file.getName(), listener)
                .accessToken(true)
                .timeStamp(true)
                .execute(new ProgressDialogCallBack<String>(null, true, true) {

                    @Override
                    public void onSuccess(String result) {
                        UploadFileResult response = JSON.parseObject(result, UploadFileResult.class);
                        // Only the first returned file is used, and its fid replaces the local
                        // path in the bean before the message is built. An empty list marks
                        // the row failed.
                        if (response.getFiles().size() > 0) {
                            String fid = response.getFiles().get(0).getFid();
                            bean.setFile(fid);
                            sendImageMessage(bean);
                        } else {
                            showFailed();
                            chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // An upload failure marks the row failed directly; sendImageMessage is
                        // never reached, so the mid is not changed on this path.
                        super.onError(e);
                        showFailed();
                        chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                    }
                });
    }

    private void sendImageMessage(final ChatPicBean bean) {
        final String json = new Gson().toJson(bean);
        // Type 2 is the value this row sends. The JSON carries the fid, not the local path; once
        // sent, the row's md carries it too, so a forward passes the fid.
        ChatPresenter.getInstance().sendMessage(isGroup, userId, targetId, 0, 2, chatContent.getContent().getMid(), json, "", new ProtoSendCallback<Pbmsg.MessageToResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbmsg.MessageToResponse messageToResponse) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, messageToResponse);
                // A reply with another sequence value or no body returns early and leaves the row
                // showing as uploading.
                if (sequence != com.selreno.hyt.wedate.Constants.sequenceA || messageToResponse == null) {
                    return;
                }

                if (messageToResponse.getStatus() == Pbct.Errors.None) {
                    // Only this branch writes the new JSON into md. Every failure branch keeps the
                    // old md, which still names the local file, because the fid was set only on a
                    // parsed copy of the bean.
                    chatContent.getContent().setMid(messageToResponse.getMid()).setMd(json);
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
                showFailed();

                ChatActivity activity = ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                if (activity != null) {
                    chatContent.getContent().setMid(activity.getLastMid() + 1);
                }

                chatContent.setFailed(true).setUpload(false).setNeedSend(false);
            }
        });
    }

    public void setImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Only non-URL paths are checked on disk. A local path whose file no longer exists is
        // swapped for what MediaFileUtils.resolveUrl returns, and http or https paths are loaded
        // as given.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            //本地图片
            if (!new File(path).exists()) {
                //图片不存在
                path = MediaFileUtils.resolveUrl(path);
            }
        }

        // The view size comes from pw and ph in md, not from the loaded picture, so md has to hold
        // them before this is called.
        ChatPicBean bean = JSON.parseObject(chatContent.getContent().getMd(), ChatPicBean.class);

        //计算图片宽高
        float scale;
        int width;
        int height;
        // Wide or square pictures take the full maxWidth and scale the height to match: on a
        // 1080-pixel-wide screen maxWidth is 540, so a 2000x1000 picture gets scale 3.70 and
        // height 270. Smaller pictures are enlarged the same way, since scale then drops below 1.
        if (bean.getPw() >= bean.getPh()) {
            width = maxWidth;
            scale = bean.getPw() * 1.0f / width;
            height = (int) (bean.getPh() / scale);
        } else {
            // Tall pictures take maxHeight instead: on a 1920-pixel-high screen that is 480, so a
            // 600x1200 picture gets scale 2.5 and width 240.
            height = maxHeight;
            scale = bean.getPh() * 1.0f / height;
            width = (int) (bean.getPw() / scale);
        }

        // Without layout params the computed size is dropped and the view keeps the size from its
        // layout.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;

            imageView.setLayoutParams(params);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (context == null) return;
        // GIF detection runs on the final path, after any resolveUrl swap.
        boolean isGif = MediaFileUtils.isGifFile(path);
        DebugLog.error("-->> mid:"+chatContent.getContent().getMid() + ", url:" + path);
        if (!isGif) { //非gif
            gifIcon.setVisibility(View.GONE);
            // Still pictures load center-cropped with no placeholder or error image.
            com.bumptech.glide.Glide.with(context)
                    .load(path)
                    .apply(new RequestOptions().centerCrop())
                    .into(imageView);

        } else {
            //gif
            gifIcon.setVisibility(View.VISIBLE);
            // GIFs load with a default placeholder and error image at high priority and skip
            // Glide's disk cache; the memory cache still applies.
            com.bumptech.glide.Glide.with(context)
                    .asGif()
                    .load(path)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.img_main_default)
                            .error(R.mipmap.img_main_default)
                            .priority(com.bumptech.glide.Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(imageView);
        }
    }
}
