/*
 * Renders an outgoing video message row and runs its send in three steps: the cover image is
 * uploaded, then the video file, then a message carrying both server file ids is sent through
 * ChatPresenter. The row's state lives in chatContent, whose md string holds the VideoItemData
 * JSON, and each step re-reads or rewrites that JSON while switching the uploading, sent and
 * failed indicators inherited from ItemSendView. Tapping the play icon either posts a VideoClick
 * event for a local copy or first downloads the video into the video dir. After a download, the
 * new local path is written back into md and into the matching stored history row.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.send;

import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.EasyHttp;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.json.parser.JsonUtils;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.UploadFileResult;
import com.selreno.hyt.wedate.bean.bus.VideoClick;
import com.selreno.hyt.wedate.bean.chatitem.VideoItemData;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ThreadUtils;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.tools.DisplayUtils;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.custom.ProgressImageView;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zhouyou.http.body.UIProgressResponseCallBack;
import com.zhouyou.http.callback.ProgressDialogCallBack;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

public class ItemSendVideo extends ItemSendView {

    /**
     * Cover thumbnail that also draws upload and download progress through setProgress, as a
     * percent from 0 to 100.
     */
    private ProgressImageView videoContent;
    private AppCompatTextView durationText;
    private AppCompatImageView playIcon;

    public ItemSendVideo(Context context) {
        super(context);
    }

    public ItemSendVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSendVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        // Inflates into this view itself, so the ids looked up in bindViews resolve on this view.
        LayoutInflater.from(context).inflate(R.layout.item_send_video, this);
    }

    @Override
    protected void bindViews() {
        // The parent looks up the shared bubble, status and avatar views first;
        // setBubbleBackground below needs bubbleLayout from it.
        super.bindViews();

        ConstraintLayout videoLayout = (ConstraintLayout) findViewById(R.id.video);
        videoContent = (ProgressImageView) findViewById(R.id.video_content);
        playIcon = (AppCompatImageView) findViewById(R.id.img_play);
        durationText = (AppCompatTextView) findViewById(R.id.tv_length);

        // false clears the bubble background, so the thumbnail shows without a bubble shape.
        setBubbleBackground(false);

        // Clicks go through ThreadUtils' throttle. The md JSON is parsed at tap time, so it sees
        // any path written by a finished download or send.
        ThreadUtils.setThrottledClick(playIcon, 2, view -> {
            VideoItemData videoItemData;
            String content = chatContent.getContent().getMd();

            videoItemData = JsonUtils.fromJson(content, VideoItemData.class);
            String videoUrl = videoItemData.getFile();

            String videoDir = MediaFileUtils.getVideoDir(context);
            // Without a file value or a video dir there is nothing to open or save to, so only a
            // toast is shown.
            if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(videoDir)) {
                CommonUtils.Companion.showToast(context, "视频出错，无法播放", Toast.LENGTH_SHORT);
                return;
            }

            // Remote URL: opens the cached copy in the video dir under the name built from this
            // URL, or downloads it there first.
            if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
                // downloadVideo saves under buildFileName of the same URL, so the cached copy is
                // looked for under that name.
                String localFilePath = videoDir + File.separator + MediaFileUtils.buildFileName(videoUrl);
                File localFile = new File(localFilePath);
                if (localFile.exists()) {
                    openVideo();
                } else {
                    downloadVideo(videoUrl);
                }
            } else if (videoUrl.startsWith(videoDir)) {
                File localFile = new File(videoUrl);
                if (localFile.exists()) {
                    openVideo();
                }
            } else {
                File localFile = new File(videoUrl);
                if (!localFile.exists()) {
                    String downloadUrl = CommonUtils.Companion.toDownloadUrl(videoUrl);
                    downloadVideo(downloadUrl);
                } else {
                    openVideo();
                }
            }
        });

        // A long press on the video area goes to the item long-click listener and always consumes
        // the event.
        videoLayout.setOnLongClickListener(view -> {
            if (null != itemLongClickListener) {
                itemLongClickListener.onLongClick(view);
            }
            return true;
        });

    }

    /**
     * Starts the send chain for a new video row. The need-send flag is cleared at once; resend
     * sets it again before calling this. When the cover path is empty or the cover file is gone,
     * nothing is uploaded and the status views are not changed.
     */
    @Override
    public void checkNeedSend() {
        super.checkNeedSend();

        chatContent.setNeedSend(false);

        // check content upload file.
        VideoItemData itemData = JsonUtils.fromJson(chatContent.getContent().getMd(), VideoItemData.class);

        // check video image.
        if (TextUtils.isEmpty(itemData.getPic())) {
            return;
        }

        File videoImageFile = null;
        videoImageFile = new File(itemData.getPic());
        if (!videoImageFile.exists()) {
            return;
        }

        // Shows uploading and hides the play icon until a result arrives; updateBurnState re-reads
        // isFire from md.
        showUploading();
        updateBurnState();
        playIcon.setVisibility(View.GONE);
        // Step one uploads the cover. Its fid replaces the local path in itemData before the video
        // upload starts. If the response lists no files, the row is marked failed.
        EasyHttp.post(Constants.fileDirName)
                .params("file", videoImageFile, videoImageFile.getName(), null)
                .accessToken(true).timeStamp(true).execute(new ProgressDialogCallBack<String>(null, true, true) {
            @Override
            public void onSuccess(String response) {
                UploadFileResult fileResult = JsonUtils.fromJson(response, UploadFileResult.class);
                if (fileResult.getFiles().size() > 0) {
                    UploadFileResult.FilesBean file = fileResult.getFiles().get(0);
                    String picFileId = file.getFid();
                    itemData.setPic(picFileId);
                    uploadVideo(itemData);
                } else {
                    showFailed();
                    playIcon.setVisibility(View.VISIBLE);
                    chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                showFailed();
                playIcon.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Second step: uploads the video with a progress callback and, on success, replaces the local
     * path in itemData with the server fid before sending. The local path is passed on separately
     * so sendVideoMessage can move the file to a name built from the fid. An empty file value
     * returns without touching the view.
     */
    private void uploadVideo(final VideoItemData itemData) {
        if (TextUtils.isEmpty(itemData.getFile())) {
            return;
        }

        File videoFile = null;
        videoFile = new File(itemData.getFile());
        // A missing local video marks the view failed and brings the play icon back.
        if (!videoFile.exists()) {
            showFailed();
            playIcon.setVisibility(View.VISIBLE);
            return;
        }

        UIProgressResponseCallBack callBack = new UIProgressResponseCallBack() {
            @Override
            public void onUIResponseProgress(long progress, long total, boolean done) {
                // Example: 2,500,000 of 10,000,000 bytes gives 2,500,000*100/10,000,000 = 25. The
                // multiply is done in long, so large files do not overflow int; done pins the bar
                // to 100 whatever the last ratio was.
                int percent = (int) (progress * 100 / total);
                videoContent.setProgress(percent);
                if (done) {
                    videoContent.setProgress(100);
                }
            }
        };

        EasyHttp.post(Constants.fileDirName)
                .params("file", videoFile, videoFile.getName(), callBack)
                .accessToken(true).timeStamp(true).execute(new ProgressDialogCallBack<String>(null, true, true) {
            @Override
            public void onSuccess(String response) {
                UploadFileResult fileResult = JsonUtils.fromJson(response, UploadFileResult.class);
                if (fileResult.getFiles().size() > 0) {
                    UploadFileResult.FilesBean file = fileResult.getFiles().get(0);
                    String fileId = file.getFid();
                    // The local path is read before setFile overwrites it with the fid.
                    String filePath = itemData.getFile();
                    itemData.setFile(fileId);
                    sendVideoMessage(filePath, itemData);
                } else {
                    showFailed();
                    playIcon.setVisibility(View.VISIBLE);
                    chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                showFailed();
                // Setting failed and clearing upload and need-send leaves the row ready for the
                // resend dialog.
                chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                playIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends the serialized itemData, now holding both fids, as the digest with type 3 under the
     * row's current mid. On a response for Constants.sequenceA with status None, the local video
     * is renamed into the video dir under its fid, md gets the server mid and the new path, and
     * the row shows sent. Any other status, or an error, marks the row failed and sets its mid to
     * one past ChatActivity's last mid when that activity is on the stack.
     */
    private void sendVideoMessage(String videoFile, VideoItemData videoItemData) {
        String content = new Gson().toJson(videoItemData);
        int digestType = 3;
        String digest = content;
        ChatPresenter.getInstance().sendMessage(isGroup, userId, targetId, 0, digestType, chatContent.getContent().getMid(), digest, "", new ProtoSendCallback<Pbmsg.MessageToResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbmsg.MessageToResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, response);
                // Responses for any other sequence leave the status as it is.
                if (sequence == Constants.sequenceA && response != null) {
                    if (response.getStatus() == Pbct.Errors.None) {
                        File file1 = new File(videoFile);
                        String videoDir = MediaFileUtils.getVideoDir(context);
                        // Example: fid abc moves the local file to videoDir/abc; if renameTo
                        // returns false, the file field keeps the fid instead of a path.
                        File file2 = new File(videoDir + "/" + videoItemData.getFile());
                        boolean result = file1.renameTo(file2);
                        if (result) {
                            videoItemData.setFile(file2.getAbsolutePath());
                        }

                        DebugLog.error("--->> video path:" + videoItemData.getFile());

                        // md now stores the renamed path (or the fid), and mid becomes the one the
                        // server returned.
                        chatContent.getContent().setMid(response.getMid()).setMd(new Gson().toJson(videoItemData));
                        chatContent.setFailed(false).setUpload(false).setNeedSend(false);

                        showSent();
                    } else {
                        ActivityStack activityStack = ActivityStack.Companion.getInstance();
                        ChatActivity chatActivity = activityStack.getActivity(ChatActivity.class);
                        if (chatActivity != null) {
                            chatContent.getContent().setMid(chatActivity.getLastMid() + 1);
                        }
                        chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                        showFailed();
                    }
                }

                // Runs for every response, whether its sequence matched or not.
                playIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int rescode, String res) {
                super.onError(rescode, res);
                showFailed();
                ActivityStack activityStack = ActivityStack.Companion.getInstance();
                ChatActivity chatActivity = activityStack.getActivity(ChatActivity.class);
                if (chatActivity != null) {
                    chatContent.getContent().setMid(chatActivity.getLastMid() + 1);
                }
                chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                playIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sizes the cover and loads it from the given JSON. The cover source is used as is when it is
     * a URL or an existing local file; otherwise it goes through MediaFileUtils.resolveUrl. Size
     * comes from pw and ph in chatContent's md, not from the content argument, so setContent must
     * have run first.
     */
    public void setVideoContent(String content) {
        if (null == content || content.isEmpty()) {
            return;
        }

        VideoItemData itemData = JsonUtils.fromJson(content, VideoItemData.class);
        if (null == itemData) {
            return;
        }

        String picFileFullPath = itemData.getPic();
        if (!picFileFullPath.startsWith("http://") && !picFileFullPath.startsWith("https://")) {
            File picFile = new File(picFileFullPath);
            if (!picFile.exists()) {
                picFileFullPath = MediaFileUtils.resolveUrl(picFileFullPath);
            }
        }

        // set image size.
        VideoItemData videoItemData = JsonUtils.fromJson(chatContent.getContent().getMd(), VideoItemData.class);
        int maxImageWidth = 0;
        int maxImageHeight = 0;

        // Example: a 1280x720 video on a 1080-wide screen gets width 540 and ratio 1280/540 ≈
        // 2.37, so the height is 720/2.37 ≈ 303. Portrait videos instead fix the height at a
        // quarter of the screen height and scale the width the same way. Equal sides take the
        // landscape branch.
        if (videoItemData.getPw() >= videoItemData.getPh()) {
            maxImageWidth = DisplayUtils.INSTANCE.getScreenWidth(context) / 2;
            float scaleRatio = videoItemData.getPw() / (float) maxImageWidth;
            maxImageHeight = (int) (videoItemData.getPh() / scaleRatio);
        } else {
            maxImageHeight = DisplayUtils.INSTANCE.getScreenHeight(context) / 4;
            float scaleRatio = videoItemData.getPh() / (float) maxImageHeight;
            maxImageWidth = (int) (videoItemData.getPw() / scaleRatio);
        }

        ViewGroup.LayoutParams lp = videoContent.getLayoutParams();
        if (lp != null) {
            lp.width = maxImageWidth;
            lp.height = maxImageHeight;
            videoContent.setLayoutParams(lp);
        }

        videoContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Placeholder shown until Glide delivers the cover.
        videoContent.setImageResource(R.mipmap.img_main_default);

        Glide.with(context)
                .load(picFileFullPath)
                .into(videoContent);

        if (context == null)
            return;

        // The duration label is as wide as the cover. tid is shown with at least two digits and a
        // trailing double quote, so 7 becomes 07".
        ViewGroup.LayoutParams layoutParams = durationText.getLayoutParams();
        layoutParams.width = maxImageWidth;
        durationText.setLayoutParams(layoutParams);
        durationText.setText(String.format(Locale.getDefault(), "%02d\"", itemData.getTid()));
    }

    /**
     * Loads a cover from any path or URL without resizing; empty input is ignored.
     */
    public void setVideoImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Glide.with(context)
                .load(path)
                .into(videoContent);
    }

    private void openVideo() {
        // Playback is left to subscribers of VideoClick on the default EventBus; the event carries
        // only the row's mid.
        EventBus.getDefault().post(new VideoClick(chatContent.getContent().getMid()));
    }

    /**
     * Saves the video into the video dir under buildFileName of the final URL while showing
     * progress on the cover. It then stores the local path in md and in the stored history row and
     * opens the video. A value that is neither a URL nor an existing file is passed through
     * resolveUrl first; an existing local file is handed to downLoad unchanged.
     */
    public void downloadVideo(String fileFullPath) {
        if (!fileFullPath.startsWith("http://") && !fileFullPath.startsWith("https://")) {
            File picFile = new File(fileFullPath);
            if (!picFile.exists()) {
                fileFullPath = MediaFileUtils.resolveUrl(fileFullPath);
            }
        }

        // The play icon stays hidden for the whole download; onComplete and onError show it again.
        playIcon.setVisibility(View.GONE);
        EasyHttp.downLoad(fileFullPath)
                .savePath(MediaFileUtils.getVideoDir(context))
                .saveName(MediaFileUtils.buildFileName(fileFullPath))
                .execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void onStart() {
                        videoContent.setProgress(0);
                    }

                    @Override
                    public void update(long progress, long total, boolean done) {
                        int percent = (int) (progress * 100 / total);
                        videoContent.setProgress(percent);
                        if (done) {
                            videoContent.setProgress(100);
                        }
                    }

                    @Override
                    public void onComplete(String response) {
                        // With an empty saved path nothing is updated and the play icon stays
                        // hidden.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }

                        // The file on disk is renamed to drop ".octet-stream"; if that fails, the
                        // saved path is kept.
                        String filePath = response.replace(".octet-stream", "");
                        // Example: videoDir/abc.octet-stream becomes videoDir/abc; a name without
                        // that suffix skips the rename.
                        if (!filePath.equals(response) && !new File(response).renameTo(new File(filePath))) {
                            filePath = response;
                        }

                        playIcon.setVisibility(View.VISIBLE);

                        VideoItemData videoItemData;
                        String content = chatContent.getContent().getMd();
                        videoItemData = JsonUtils.fromJson(content, VideoItemData.class);
                        videoItemData.setFile(filePath);
                        String videoContent = new Gson().toJson(videoItemData);

                        ItemSendVideo.this.chatContent.getContent().setMd(videoContent);

                        // The video is opened before the store update, so the event fires even
                        // when the store lookups below return early.
                        openVideo();

                        // update new video's file name.
                        APP app = APP.Companion.getInstance();
                        if (null == app) return;

                        // Group rows are kept in the moment store as Contact, with the JSON in
                        // alias; one-to-one rows are kept in the chat store, with the JSON in
                        // digest. Both are looked up by the message mid cast to long.
                        if (isGroup) {
                            GroupChatHistoryStore<Contact> momentsStore = app.getMomentDao();
                            if (momentsStore == null) return;
                            Contact moments = momentsStore.findById((long) chatContent.getContent().getMid());
                            if (null != moments) {
                                String alias = new Gson().toJson(videoItemData);
                                moments.setAlias(alias);
                                momentsStore.updateInTx(moments);
                            }
                        } else {
                            ChatHistoryStore<DBChatHistory> chatHistoryStore = app.getChatDao();
                            if (chatHistoryStore == null) return;
                            DBChatHistory chatHistory = chatHistoryStore.findById((long) chatContent.getContent().getMid());
                            if (null != chatHistory) {
                                String digest = new Gson().toJson(videoItemData);
                                chatHistory.setDigest(digest);
                                chatHistoryStore.updateInTx(chatHistory);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure the bar is set to 100 and a toast is shown; md and the stores
                        // are left unchanged.
                        videoContent.setProgress(100);
                        Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                        playIcon.setVisibility(View.VISIBLE);
                    }
                });
    }
}
