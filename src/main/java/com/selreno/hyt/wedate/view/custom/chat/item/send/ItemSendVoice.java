/*
 * Renders an outgoing voice-message bubble in a chat list, and uploads, sends, downloads and plays
 * its clip. The clip data is kept as JSON in the message's md field and is parsed into an
 * AudioItemBean each time it is needed. checkNeedSend uploads the local file, then
 * sendVoiceMessage sends the returned file id. A click either plays a local copy or calls
 * downloadVoice, which saves the file, plays it and writes the local path back into md and the
 * history store. startAnimation and stopAnimation swap the speaker icon around each playback, and
 * a completion listener resets the icon when playback ends.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.send;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.EasyHttp;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.UploadFileResult;
import com.selreno.hyt.wedate.bean.chatitem.AudioItemBean;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.tools.DisplayUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.custom.recorder.AudioPlayer;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.callback.ProgressDialogCallBack;

import java.io.File;
import java.util.Locale;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

public class ItemSendVoice extends ItemSendView {
    /**
     * Set only by setVoiceContent and read only by getVoicePath; the click handler, upload and
     * download reparse md instead of using it.
     */
    private AudioItemBean audioBean;

    private ConstraintLayout voiceLayout;

    private AppCompatImageView iconView;
    private AppCompatTextView lengthText;
    /**
     * Half the screen width, set in bindViews; setVoiceContent scales the bubble width between the
     * layout's min width and this value.
     */
    private int maxWidth;

    public ItemSendVoice(Context context) {
        super(context);
    }

    public ItemSendVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSendVoice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_send_voice, this);
    }

    @Override
    protected void bindViews(){
        super.bindViews();
        maxWidth=DisplayUtils.INSTANCE.getScreenWidth(context)/2;
        voiceLayout=findViewById(R.id.voice);
        iconView=findViewById(R.id.icon_voice);
        lengthText=findViewById(R.id.voice_length);
        setBubbleStyle(2);
        // Each click reparses md, so a local path written back by downloadVoice is used on the
        // next click. Every branch plays the same way: tapping the clip that is playing stops it,
        // and any other case stops the player, restarts the icon animation and plays.
        voiceLayout.setOnClickListener(v -> {
            String pathAndLength = JSON.parseObject(chatContent.getContent().getMd(), AudioItemBean.class).getFile();
            if(pathAndLength.startsWith("http://")||pathAndLength.startsWith("https://")){
                // A remote clip plays only if a copy named by buildFileName of the same URL is
                // already in the voice dir. Otherwise it is downloaded.
                String localPath = MediaFileUtils.getVoiceDir(context) + File.separator + MediaFileUtils.buildFileName(pathAndLength);
                if (new File(localPath).exists()) {
                    String source=AudioPlayer.getCurrentSource();
                    // A matching source that is still playing means this is a second tap on the
                    // active clip, so the tap only stops it.
                    if(source!=null&&source.equals(localPath)&&AudioPlayer.isPlaying()){
                        AudioPlayer.stop();
                    }else{
                        // AudioPlayer exposes a single current source, so stopping first ends
                        // whatever clip was playing before this one starts.
                        AudioPlayer.stop();
                        stopAnimation();
                        startAnimation();
                        AudioPlayer.playSource(localPath, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopAnimation();
                            }
                        });
                    }

                }else{
                    downloadVoice(pathAndLength);
                }

            }else if(pathAndLength.startsWith(MediaFileUtils.getVideoDir(context))){
                if (new File(pathAndLength).exists()) {
                    String source=AudioPlayer.getCurrentSource();
                    if(source!=null&&source.equals(pathAndLength)&&AudioPlayer.isPlaying()){
                        AudioPlayer.stop();
                    }else{
                        AudioPlayer.stop();
                        stopAnimation();
                        startAnimation();
                        AudioPlayer.playSource(pathAndLength, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopAnimation();
                            }
                        });
                    }

                }
            }else{
                // Any other value is treated as a local path or a server file id; when no such
                // file exists, it is resolved to a URL and downloaded.
                if(!new File(pathAndLength).exists()){
                    downloadVoice(MediaFileUtils.resolveUrl(pathAndLength));
                }else{
                    String source=AudioPlayer.getCurrentSource();
                    if(source!=null&&source.equals(pathAndLength)&&AudioPlayer.isPlaying()){
                        AudioPlayer.stop();
                    }else{
                        AudioPlayer.stop();
                        stopAnimation();
                        startAnimation();
                        AudioPlayer.playSource(pathAndLength, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopAnimation();
                            }
                        });
                    }

                }
            }
        });

        // Long clicks go to the shared listener and are always consumed, so no click fires after
        // them.
        voiceLayout.setOnLongClickListener(v -> {
            if(itemLongClickListener!=null){
                itemLongClickListener.onLongClick(v);
            }
            return true;
        });

    }

    @Override
    public void checkNeedSend(){
        super.checkNeedSend();
        // needSend is cleared before any check, so a row whose file is empty or missing still ends
        // with needSend false and no status change.
        chatContent.setNeedSend(false);
        AudioItemBean audioItemBean= JSON.parseObject(chatContent.getContent().getMd(),AudioItemBean.class);
        if(TextUtils.isEmpty(audioItemBean.getFile()))return;
        File file=new File((audioItemBean.getFile()));
        if(!file.exists())return;
        showUploading();
        updateBurnState();
        // Uploads the file as multipart "file" with an access token and timestamp; success hands
        // off to sendVoiceMessage, and failure marks the row failed.
        EasyHttp.post(Constants.fileDirName)
                .params("file", file, file.getName(), null)//
                .accessToken(true)//
                .timeStamp(true).execute(new ProgressDialogCallBack<String>(null,true,true) {
            @Override
            public void onSuccess(String fileContent) {
                UploadFileResult uploadFileResult= JSON.parseObject(fileContent,UploadFileResult.class);
                // An empty files list marks the row failed.
                if(uploadFileResult.getFiles().size()>0){
                    // Only the first entry of the files list is used; its fid replaces the local
                    // path in the bean before the message is sent.
                    String serverPath=uploadFileResult.getFiles().get(0).getFid();
                    audioItemBean.setFile(serverPath);
                    sendVoiceMessage(audioItemBean);

                } else {
                    showFailed();
                    chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                }
            }

            @Override
            public void onError(ApiException e) {
                // Upload errors mark the row failed and not uploading, the same as an empty
                // result.
                super.onError(e);
                showFailed();
                chatContent.setFailed(true).setUpload(false).setNeedSend(false);
            }
        });
    }

    /**
     * Sends the bean as Gson JSON through ChatPresenter with the row's current mid. Only a
     * callback whose sequence id equals Constants.sequenceA and that has a response changes the
     * row. On status None, mid takes the server's value and md takes the sent JSON, so md then
     * holds the server file id rather than the local path.
     */
    private void sendVoiceMessage(AudioItemBean audioBeanTemp){
        String contentStr =new Gson().toJson(audioBeanTemp);
        ChatPresenter.getInstance().sendMessage(isGroup,userId, targetId, 0,4,chatContent.getContent().getMid(),
                contentStr,"",new ProtoSendCallback<Pbmsg.MessageToResponse>(){
                    @Override
                    public void onSucceeded(long mSequenceId, Pbmsg.MessageToResponse response) throws InvalidProtocolBufferException {
                        super.onSucceeded(mSequenceId, response);
                        if(mSequenceId==Constants.sequenceA&&response!=null){
                            if(response.getStatus()== Pbct.Errors.None){
                                chatContent.getContent().setMid(response.getMid()).setMd(contentStr);
                                chatContent.setFailed(false).setUpload(false).setNeedSend(false);
                                showSent();
                            }else{
                                // On a non-None status, mid becomes ChatActivity's last mid plus
                                // one when that activity is on the stack (last mid 41 gives 42);
                                // otherwise the mid is left as it was.
                                ChatActivity chatActivity=ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                                if(chatActivity!=null){
                                    chatContent.getContent().setMid(chatActivity.getLastMid()+1);
                                }
                                chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                                showFailed();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        // Same failure handling as a non-None status, except that the failed view
                        // is shown before the mid is reassigned.
                        showFailed();
                        ChatActivity chatActivity=ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                        if(chatActivity!=null){
                            chatContent.getContent().setMid(chatActivity.getLastMid()+1);
                        }
                        chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                    }
                });

    }

    /**
     * Null or empty content, a null parse or a JSON error leave the label and width unchanged.
     */
    public void setVoiceContent(String content) {
        if (content != null && !content.isEmpty()) {
            try {
                audioBean = JSON.parseObject(content, AudioItemBean.class);
                if (audioBean == null) {
                    return;
                }
                // %02d pads to two digits: tid 7 shows 07" and tid 75 shows 75".
                lengthText.setText(String.format(Locale.getDefault(), "%02d\"", audioBean.getTid()));
                //语音长度区间为：minWidth to maxWidth
                int minWidth=voiceLayout.getMinWidth();
                int diffWidth=maxWidth-minWidth;
                // Example: with maxWidth 540 and minWidth 200, diffWidth is 340, and tid 30 gives
                // 200 + 0.5 * 340 = 370. The float division keeps short clips from rounding down
                // to minWidth.
                int newWidth=minWidth+(int)((float)audioBean.getTid()/60*diffWidth);
                ViewGroup.LayoutParams layoutParams= voiceLayout.getLayoutParams();
                layoutParams.width=newWidth;
                voiceLayout.setLayoutParams(layoutParams);
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null until setVoiceContent has parsed a bean.
     */
    public String getVoicePath() {
        if (audioBean == null) {
            return null;
        }
        return audioBean.getFile();
    }

    /**
     * The cast requires chat_me_voice_anim to be an AnimationDrawable; its frames run until
     * stopAnimation replaces the background.
     */
    public void startAnimation() {
        iconView.setBackgroundResource(R.drawable.chat_me_voice_anim);

        // 播放帧动画
        AnimationDrawable animation = (AnimationDrawable) iconView.getBackground();
        animation.start();
    }

    /**
     * Saves the clip in the voice dir under buildFileName of the URL, which is the same name the
     * click handler checks, so later taps on a URL-based row find the copy.
     */
    public void downloadVoice(String voiceUrl) {
        // A non-URL value is resolved to a URL only when no local file by that name exists.
        if (!voiceUrl.startsWith("http://") && !voiceUrl.startsWith("https://")) {
            if (!new File(voiceUrl).exists()) {
                voiceUrl = MediaFileUtils.resolveUrl(voiceUrl);
            }
        }
        EasyHttp.downLoad(voiceUrl)
                .savePath(MediaFileUtils.getVoiceDir(context))
                .saveName(MediaFileUtils.buildFileName(voiceUrl))
                .execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void onComplete(String path) {
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        // The ".octet-stream" text is removed from the returned path before that
                        // path is played and stored.
                        path = path.replace(".octet-stream", "");
                        String source = AudioPlayer.getCurrentSource();
                        // If this path is already playing, the tap only stops it and returns,
                        // which skips the write-back below.
                        if (source != null && source.equals(path) && AudioPlayer.isPlaying()) {
                            AudioPlayer.stop();
                            return;
                        } else {
                            AudioPlayer.stop();
                            stopAnimation();
                            startAnimation();
                            AudioPlayer.playSource(path, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    stopAnimation();
                                }
                            });
                        }

                        // After playback starts, md is reparsed and its file is set to the local
                        // path, then saved to the history row found by mid. A null APP, store or
                        // row leaves the stored history unchanged.
                        AudioItemBean audioBean = JSON.parseObject(chatContent.getContent().getMd(), AudioItemBean.class);
                        audioBean.setFile(path);
                        APP instance=APP.Companion.getInstance();
                        if(instance==null)return;
                        if(isGroup){
                            // Group chats store the JSON in the Contact's alias field through
                            // getMomentDao.
                            GroupChatHistoryStore<Contact> groupChatHistoryStore=instance.getMomentDao();
                            if(groupChatHistoryStore==null)return;
                            Contact member=groupChatHistoryStore.findById(chatContent.getContent().getMid());
                            if(member!=null){
                                String goodContent=new Gson().toJson(audioBean);
                                chatContent.getContent().setMd(goodContent);
                                member.setAlias(goodContent);
                                groupChatHistoryStore.updateInTx(member);
                            }
                        }else{
                            // One-to-one chats store the JSON in the DBChatHistory digest field.
                            ChatHistoryStore<DBChatHistory> chatHistoryStore=instance.getChatDao();
                            if(chatHistoryStore==null)return;
                            DBChatHistory item=chatHistoryStore.findById(chatContent.getContent().getMid());
                            if(item!=null){
                                String goodContent=new Gson().toJson(audioBean);
                                chatContent.getContent().setMd(goodContent);
                                item.setDigest(goodContent);
                                chatHistoryStore.updateInTx(item);
                            }
                        }

                    }

                    @Override
                    public void onError(ApiException e) {
                        // Download errors only show a toast; the row and the icon stay as they
                        // were.
                        Toast.makeText(getContext(),R.string.download_failed,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {

                    }

                    @Override
                    public void onStart() {

                    }


                });
    }
    /**
     * Puts the static icon back in place of the animated background.
     */
    public void stopAnimation() {
        iconView.setBackgroundResource(R.drawable.icon_tapeme4);
    }
}
