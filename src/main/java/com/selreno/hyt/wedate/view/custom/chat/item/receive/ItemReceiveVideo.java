/*
 * Shows a received video as a sized cover with a duration label, and handles playback when the
 * play icon is tapped. A tap reads the file path from the bound content's md JSON. It then either
 * posts a VideoClick event at once, when a usable local file exists, or downloads the video into
 * the app's video directory. After a download, the new path is written back into content's md and
 * a read notice is posted. The stored chat record is then deleted for burn-after-reading messages,
 * or updated with the new JSON otherwise; isGroup picks the group or one-to-one store.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.receive;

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

import com.json.parser.JsonUtils;
import com.bumptech.glide.Glide;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.bus.HaveReadBus;
import com.selreno.hyt.wedate.bean.bus.VideoClick;
import com.selreno.hyt.wedate.bean.chatitem.VideoItemData;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DisplayUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.tools.ThreadUtils;
import com.selreno.hyt.wedate.view.custom.ProgressImageView;
import com.google.gson.Gson;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频类型接收到数据展示
 */
public class ItemReceiveVideo extends ItemReceiveView {

    /**
     * 封面图
     */
    private ProgressImageView coverImage;
    /**
     * 播放图标
     */
    private AppCompatImageView playIcon;
    /**
     * 视频长度
     */
    private AppCompatTextView durationText;
    /**
     * 父控件布局
     */
    private ConstraintLayout videoLayout;

    public ItemReceiveVideo(Context context) {
        super(context);
    }

    public ItemReceiveVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemReceiveVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_receive_video, this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        videoLayout = findViewById(R.id.video);
        //封面
        coverImage = findViewById(R.id.video_content);
        playIcon = findViewById(R.id.img_play);
        //长度
        durationText = findViewById(R.id.tv_length);
        setPopupHighlight(false);
        //采用防抖方式处理点击
        ThreadUtils.setThrottledClick(playIcon,2,view -> {
            //获取json数据
            VideoItemData data = JsonUtils.fromJson(content.getContent().getMd(), VideoItemData.class);
            // A missing md, an empty file field or an empty video directory each end in the error
            // toast.
            String path = data == null ? null : data.getFile();
            String videoDir = MediaFileUtils.getVideoDir(context);
            if(TextUtils.isEmpty(path) || TextUtils.isEmpty(videoDir)){
                CommonUtils.Companion.showToast(context,"视频出错，无法播放",Toast.LENGTH_SHORT);
                return;
            }
            // For a URL, the cached copy is looked for in the video directory under the name
            // MediaFileUtils.buildFileName derives. Playback starts if that file exists;
            // otherwise it is downloaded first.
            boolean isUrl = path.startsWith("http://") || path.startsWith("https://");
            if(isUrl){
                String videoFile = MediaFileUtils.buildFileName(path);
                File file = new File(videoDir + File.separator + videoFile);
                if(file.exists()){
                    postVideoClick();
                }else{
                    downloadVideo(path);
                }
                return;
            }
            //判断是否存在对应本地路径
            boolean isLocal = path.startsWith(videoDir);
            // Paths inside the video directory count as already downloaded. An existing file
            // plays, and a missing one leaves the tap with no effect: no download and no toast.
            if(isLocal){
                File local = new File(path);
                if(local.exists()){
                    postVideoClick();
                }
            }else{
                File remove = new File(path);
                //原路径文件不存在时下载
                if(!remove.exists()){
                    downloadVideo(CommonUtils.Companion.toDownloadUrl(path));
                }else{
                    postVideoClick();
                }
            }
        });
        videoLayout.setOnLongClickListener(view -> {
            if (itemLongClickListener != null) {
                itemLongClickListener.onLongClick(view);
            }
            return true;
        });
    }

    /**
     * Only the message id travels in the event, so the subscriber has to find the video from it.
     */
    private void postVideoClick(){
        EventBus.getDefault().post(new VideoClick(content.getContent().getMid()));
    }

    /**
     * 设置视频内容
     */
    public void setVideoContent(String json) {
        // Null or empty JSON, a null parse result or an empty cover path all return before any
        // size, cover or duration change.
        if(json == null || json.isEmpty()){
            return;
        }
        VideoItemData data = JsonUtils.fromJson(json, VideoItemData.class);
        if(data == null){
            return;
        }
        String pic = data.getPic();
        if(TextUtils.isEmpty(pic)){
            return;
        }
        // Cover paths follow the same rule as images: non-http strings are file paths, and a path
        // with no file behind it passes through MediaFileUtils.resolveUrl.
        boolean isUrl = pic.startsWith("http://") || pic.startsWith("https://");
        if(!isUrl){
            File file = new File(pic);
            if(!file.exists()){
                pic = MediaFileUtils.resolveUrl(pic);
            }
        }

        // The dimensions come from content's md, while the cover and duration come from the json
        // argument, so both must describe the same video. Sizing matches the image item: on a
        // 1080x1920 screen, a 1920x1080 video becomes 540x303 and a 720x1280 video becomes
        // 270x480.
        VideoItemData videoItem = JsonUtils.fromJson(content.getContent().getMd(), VideoItemData.class);
        int width;
        int height;
        float proportions;
        if(videoItem.getPw() >= videoItem.getPh()){ //宽图
            width = DisplayUtils.INSTANCE.getScreenWidth(context) / 2;
            proportions = videoItem.getPw() * 1f / width;
            height = (int) (videoItem.getPh() / proportions);
        }else{
            height = DisplayUtils.INSTANCE.getScreenHeight(context) / 4;
            proportions = videoItem.getPh() * 1f / height;
            width = (int) (videoItem.getPw() / proportions);
        }
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        if(params != null){
            params.width = width;
            params.height = height;
            coverImage.setLayoutParams(params);
        }
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder clears any previous cover before Glide loads the new one.
        coverImage.setImageResource(R.mipmap.img_main_default);
        Glide
                .with(context)
                .load(pic)
                .into(coverImage);
        if(context == null){
            return;
        }
        //设置播放时长
        ViewGroup.LayoutParams durationParams = durationText.getLayoutParams();
        // The duration label is given the cover's computed width, so the two line up.
        durationParams.width = width;
        durationText.setLayoutParams(durationParams);
        // tid is printed with at least two digits and a trailing double quote, e.g. 7 becomes 07"
        // and 125 becomes 125".
        durationText.setText(String.format(Locale.getDefault(),"%02d\"",data.getTid()));
    }
    /**
     * 下载视频
     * @param url 视频地址或路径
     */
    public void downloadVideo(String url){
        // Same path rule as the cover: a non-http string with no file behind it goes through
        // MediaFileUtils.resolveUrl before the request.
        boolean isUrl = url.startsWith("http://") || url.startsWith("https://");
        if(!isUrl){
            File file = new File(url);
            if(!file.exists()){
                url = MediaFileUtils.resolveUrl(url);
            }
        }
        // The play icon stays hidden while the download runs, so a second tap cannot start another
        // download; onError shows it again, and so does a completion that delivers a path.
        playIcon.setVisibility(View.GONE);
        // The file is saved in the video directory under MediaFileUtils.buildFileName of the URL.
        // This is the same name the tap handler checks for http(s) paths, so a later tap on a
        // downloaded URL video plays the saved file.
        EasyHttp.downLoad(url)//
                .savePath(MediaFileUtils.getVideoDir(context))//
                .saveName(MediaFileUtils.buildFileName(url))//
                .execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void onStart() {
                        coverImage.setProgress(0);
                    }

                    @Override
                    public void update(long currentSize, long totalSize, boolean done) {
                        // The percentage is computed from byte counts, multiplying before dividing
                        // so integer division does not truncate early, e.g. 512000 of 2048000
                        // bytes gives 25; done forces 100.
                        int progress = (int) (currentSize * 100 / totalSize);
                        coverImage.setProgress(progress);
                        if(done){
                            coverImage.setProgress(100);
                        }
                    }

                    @Override
                    public void onComplete(String s) {
                        if(TextUtils.isEmpty(s)){
                            return;
                        }
                        //去除不必要的字符
                        String path = s.replace(".octet-stream","");
                        playIcon.setVisibility(View.VISIBLE);
                        // The read notice carries the message id and fid, and is posted as soon as
                        // a path arrives, before the local record changes.
                        EventBus.getDefault().post(new HaveReadBus(content.getContent().getMid(),content.getContent().getFid()));
                        //修改数据，把下载的路径保存
                        VideoItemData item = JsonUtils.fromJson(content.getContent().getMd(), VideoItemData.class);
                        setBurn(item.isIsFire());
                        item.setFile(path);
                        content.getContent().setMd(new Gson().toJson(item));
                        // Playback is requested before the stored record is touched, so it starts
                        // even when the app or a store is unavailable.
                        postVideoClick();
                        // Burn-after-reading messages have their stored record removed by message
                        // id right after playback is requested; other messages keep their record,
                        // updated with the new JSON.
                        if(item.isIsFire()){
                            APP app = APP.Companion.getInstance();
                            if(app == null){
                                return;
                            }
                            // isGroup picks the store: getMomentDao for group chats, getChatDao
                            // otherwise.
                            if(isGroup){
                                GroupChatHistoryStore<Contact> momentDao = app.getMomentDao();
                                if(momentDao == null){
                                    return;
                                }

                                momentDao.deleteById(content.getContent().getMid());
                            }else{
                                ChatHistoryStore<DBChatHistory> chatDao = app.getChatDao();
                                if(chatDao == null){
                                    return;
                                }
                                chatDao.deleteById(content.getContent().getMid());
                            }
                        }else{
                            APP app = APP.Companion.getInstance();
                            if(app == null){
                                return;
                            }
                            if(isGroup){
                                GroupChatHistoryStore<Contact> momentDao = app.getMomentDao();
                                if(momentDao == null){
                                    return;
                                }
                                // For group records, the new JSON goes into the contact's remark,
                                // and another read notice is sent when the contact is not blocked,
                                // before updateInTx saves it.
                                Contact contact = momentDao.findById(content.getContent().getMid());
                                if(contact != null){
                                    //回传并保存本地路径
                                    contact.setRemark(new Gson().toJson(item));
                                    if(!contact.isBlocked()){
                                        EventBus.getDefault().post(new HaveReadBus(content.getContent().getMid(),content.getContent().getFid()));
                                    }
                                    momentDao.updateInTx(contact);
                                }
                            }else{
                                ChatHistoryStore<DBChatHistory> chatDao = app.getChatDao();
                                if(chatDao == null){
                                    return;
                                }
                                // For one-to-one records, the JSON replaces the stored data, and a
                                // read notice is sent only while the record is still unread.
                                DBChatHistory dbChatHistory = chatDao.findById(content.getContent().getMid());
                                if(dbChatHistory != null){
                                    //回传并保存本地路径
                                    dbChatHistory.setData(new Gson().toJson(item));
                                    //未读时发送已读通知
                                    if(!dbChatHistory.isRead()){
                                        EventBus.getDefault().post(new HaveReadBus(content.getContent().getMid(),content.getContent().getFid()));
                                    }
                                    chatDao.updateInTx(dbChatHistory);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException zyError) {
                        //标记错误，错误修改图标，提供点击重新下载
                        coverImage.setProgress(100);
                        Toast.makeText(getContext(), R.string.download_failed,Toast.LENGTH_SHORT).show();
                        playIcon.setVisibility(View.VISIBLE);
                    }
                });
    }
}
