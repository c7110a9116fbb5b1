/*
 * Renders a received voice message as a bubble whose width grows with clip length, with an unread
 * dot, a duration label and an animated speaker icon. A tap re-reads the audio JSON from the
 * message and finds the audio as a cached download, a local file or a server path. It then either
 * toggles playback through the shared AudioPlayer or downloads the file first. After a download
 * starts playing, the message is marked read and a HaveReadBus event is posted. The stored record
 * then gets the local path, or is deleted when the message is burn-after-reading.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.receive;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSON;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.bus.HaveReadBus;
import com.selreno.hyt.wedate.bean.chatitem.AudioItemBean;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.tools.DisplayUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.recorder.AudioPlayer;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;

public class ItemReceiveVoice extends ItemReceiveView {

    /**
     * Half the screen width, set in bindViews and used by setVoiceContent as the widest the bubble
     * may grow.
     */
    private int maxBubbleWidth;

    private ConstraintLayout voiceLayout;
    private View unreadIcon;
    private AppCompatImageView voiceIcon;
    private AppCompatTextView voiceLengthView;
    /**
     * Filled by setVoiceContent; getVoicePath returns null until a parse there succeeds.
     */
    private AudioItemBean audioBean;

    public ItemReceiveVoice(Context context) {
        super(context);
    }

    public ItemReceiveVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemReceiveVoice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_receive_voice, this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Set here because the context is needed; setVoiceContent relies on it, so bindViews must
        // run first.
        maxBubbleWidth = DisplayUtils.INSTANCE.getScreenWidth(context) / 2;
        voiceLayout = findViewById(R.id.voice);
        unreadIcon = findViewById(R.id.unread_icon);
        voiceIcon = findViewById(R.id.icon_voice);
        voiceLengthView = findViewById(R.id.voice_length);

        setPopupHighlight(true);
        voiceLayout.setOnClickListener(v -> {
            // The item click listener acts only as a switch here: without one a tap does nothing,
            // and the listener itself is not called.
            if (itemClickListener != null) {

                // The md is parsed again on every tap rather than read from audioBean, so a local
                // path written back by downloadAndPlay is used on later taps.
                AudioItemBean bean = JSON.parseObject(content.getContent().getMd(), AudioItemBean.class);
                String source = bean.getFile();
                if (TextUtils.isEmpty(source)) return;

                // A remote source plays the cached file when it exists, and is downloaded
                // otherwise.
                if (source.startsWith("http://") || source.startsWith("https://")) {
                    // Network source: check local cache
                    File localFile = new File(MediaFileUtils.getVoiceDir(context) + File.separator + MediaFileUtils.buildFileName(source));
                    // The cache name comes from buildFileName of the same URL that downloadAndPlay
                    // uses as its save name, so a finished download is found here on the next tap.
                    if (!localFile.exists()) {
                        downloadAndPlay(source);
                    } else {
                        source = localFile.getAbsolutePath();
                        String currentSource = AudioPlayer.getCurrentSource();
                        // Tapping the clip that is already playing stops it. Any other case stops
                        // the current clip, resets and restarts the icon animation, and plays this
                        // source, and the completion callback resets the icon.
                        if (currentSource != null && currentSource.equals(source) && AudioPlayer.isPlaying()) {
                            AudioPlayer.stop();
                        } else {
                            AudioPlayer.stop();
                            stopAnimation();
                            startAnimation();
                            AudioPlayer.playSource(source, mp -> stopAnimation());
                        }
                    }
                } else if (source.startsWith(MediaFileUtils.getVideoDir(context))) {
                    File file = new File(source);
                    if (file.exists()) {
                        String currentSource = AudioPlayer.getCurrentSource();
                        if (currentSource != null && currentSource.equals(source) && AudioPlayer.isPlaying()) {
                            AudioPlayer.stop();
                        } else {
                            AudioPlayer.stop();
                            stopAnimation();
                            startAnimation();
                            AudioPlayer.playSource(source, mp -> stopAnimation());
                        }
                    }
                } else {
                    // Local file
                    File file = new File(source);
                    // A local path that no longer exists is treated as a server path and resolved
                    // to a URL before downloading.
                    if (!file.exists()) {
                        // Try resolving as server URL
                        downloadAndPlay(MediaFileUtils.resolveUrl(source));
                    } else {
                        String currentSource = AudioPlayer.getCurrentSource();
                        if (currentSource != null && currentSource.equals(source) && AudioPlayer.isPlaying()) {
                            AudioPlayer.stop();
                        } else {
                            AudioPlayer.stop();
                            stopAnimation();
                            startAnimation();
                            AudioPlayer.playSource(source, mp -> stopAnimation());
                        }
                    }
                }
            }
        });

        voiceLayout.setOnLongClickListener(v -> {
            if (itemLongClickListener != null) itemLongClickListener.onLongClick(v);
            return true;
        });
    }

    public void setVoiceContent(String json) {
        // The unread dot follows content.isRead() even when the JSON is empty, so setContent must
        // have run first.
        if (content.isRead()) {
            unreadIcon.setVisibility(GONE);
        } else {
            unreadIcon.setVisibility(VISIBLE);
        }
        if (json == null || json.isEmpty()) return;
        try {
            audioBean = JSON.parseObject(json, AudioItemBean.class);
            if (audioBean == null) return;
            // The length is padded to two digits and followed by a double quote; tid 7 shows as
            // 07".
            voiceLengthView.setText(String.format(Locale.getDefault(), "%02d\"", audioBean.getTid()));
            // Bubble grows with the voice length, reaching the maximum width at 60 seconds
            int min = voiceLayout.getMinWidth();
            int delta = maxBubbleWidth - min;
            // Example: min 100 px and max 540 px give delta 440, so tid 15 gives 100 + 0.25 * 440
            // = 210 px. Clips longer than 60 seconds are held at the maximum width.
            int width = min + (int) (Math.min(audioBean.getTid(), 60) / 60f * delta);
            // The same params object is changed and set back so that the new width takes effect.
            ViewGroup.LayoutParams params = voiceLayout.getLayoutParams();
            params.width = width;
            voiceLayout.setLayoutParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getVoicePath() {
        if (audioBean == null) return null;
        return audioBean.getFile();
    }

    public void startAnimation() {
        voiceIcon.setBackgroundResource(R.drawable.chat_other_voice_anim);
        // The background is replaced each time, then the animation is started only if it is not
        // already running.
        AnimationDrawable background = (AnimationDrawable) voiceIcon.getBackground();
        if (background != null && !background.isRunning()) background.start();
    }

    public void downloadAndPlay(String url) {
        // Full http or https URLs and existing local paths are kept as they are; anything else
        // goes through resolveUrl first.
        if (url.startsWith("http://") || url.startsWith("https://") || new File(url).exists()) {
            // already resolved or local
        } else {
            url = MediaFileUtils.resolveUrl(url);
        }
        // The file is saved in the voice directory under buildFileName(url), the same name the tap
        // handler checks before downloading again.
        EasyHttp.downLoad(url)
                .savePath(MediaFileUtils.getVoiceDir(context))
                .saveName(MediaFileUtils.buildFileName(url))
                .execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void update(long current, long total, boolean done) {}

                    @Override
                    public void onComplete(String t) {
                        // An empty result path ends the callback without playing or changing any
                        // state.
                        if (TextUtils.isEmpty(t)) return;
                        // The saved path may carry an ".octet-stream" suffix
                        String source = t.replace(".octet-stream", "");
                        String currentSource = AudioPlayer.getCurrentSource();
                        if (currentSource != null && currentSource.equals(source) && AudioPlayer.isPlaying()) {
                            AudioPlayer.stop();
                        } else {
                            AudioPlayer.stop();
                            stopAnimation();
                            startAnimation();
                            AudioPlayer.playSource(source, mp -> stopAnimation());
                            // Read state, the hidden dot and the HaveReadBus event are set only
                            // here, after a download. Playing an existing file from a tap does not
                            // mark the message read.
                            content.setRead(true);
                            unreadIcon.setVisibility(GONE);
                            EventBus.getDefault().post(new HaveReadBus(content.getContent().getMid(), content.getContent().getFid()));
                            // The md is parsed from the message again to read isFire, and the
                            // local path is written into it. Later taps then play the saved file
                            // instead of downloading it.
                            AudioItemBean bean = JSON.parseObject(content.getContent().getMd(), AudioItemBean.class);
                            setBurn(bean.isIsFire());
                            bean.setFile(source);
                            String digest = new Gson().toJson(bean);
                            content.getContent().setMd(digest);

                            // A burn-after-reading message is deleted by mid from the group or
                            // one-to-one history store. Other messages have their stored record
                            // updated with the new JSON. If the app instance, the store or the
                            // record is null, only the in-memory message changes.
                            if (bean.isIsFire()) {
                                APP app = APP.Companion.getInstance();
                                if (app != null) {
                                    if (isGroup) {
                                        GroupChatHistoryStore<Contact> momentDao = app.getMomentDao();
                                        if (momentDao != null) {
                                            momentDao.deleteById(content.getContent().getMid());
                                        }
                                    } else {
                                        ChatHistoryStore<DBChatHistory> chatDao = app.getChatDao();
                                        if (chatDao != null) {
                                            chatDao.deleteById(content.getContent().getMid());
                                        }
                                    }
                                }
                            } else {
                                APP app = APP.Companion.getInstance();
                                if (app != null) {
                                    if (isGroup) {
                                        GroupChatHistoryStore<Contact> momentDao = app.getMomentDao();
                                        if (momentDao != null) {
                                            Contact snsItem = momentDao.findById(content.getContent().getMid());
                                            if (snsItem != null) {
                                                String alias = new Gson().toJson(bean);
                                                content.getContent().setMd(alias);
                                                content.setRead(true);
                                                // Group records keep the updated JSON in the alias
                                                // and are flagged blocked; one-to-one records below
                                                // keep it in the digest and are flagged read.
                                                snsItem.setAlias(alias).setBlocked(true);
                                                momentDao.updateInTx(snsItem);
                                            }
                                        }
                                    } else {
                                        ChatHistoryStore<DBChatHistory> chatDao = app.getChatDao();
                                        if (chatDao != null) {
                                            DBChatHistory chatRecord = chatDao.findById(content.getContent().getMid());
                                            if (chatRecord != null) {
                                                String digest2 = new Gson().toJson(bean);
                                                content.getContent().setMd(digest2);
                                                content.setRead(true);
                                                chatRecord.setDigest(digest2).setRead(true);
                                                chatDao.updateInTx(chatRecord);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed download only shows a toast; the unread dot and the stored
                        // record stay as they were.
                        Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void stopAnimation() {
        // The static icon replaces the animated background, which also ends the animation.
        voiceIcon.setBackgroundResource(R.mipmap.icon_tape4);
    }
}
