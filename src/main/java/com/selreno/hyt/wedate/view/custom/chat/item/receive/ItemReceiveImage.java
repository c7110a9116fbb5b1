/*
 * Shows a received picture in a chat row. The picture is sized from the width and height stored in
 * the message's md JSON and loaded with Glide. bindViews computes the size bounds once, and
 * setImage later uses them with the bound content, so content must be set before setImage is
 * called. Taps do not go through itemClickListener; they post a PicClick event on the default
 * EventBus, while long presses go to itemLongClickListener. Non-GIF images are center-cropped in
 * the request; GIFs load as animations and show a badge.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.receive;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.json.parser.JsonUtils;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.bus.PicClick;
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean;
import com.selreno.hyt.wedate.tools.DisplayUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片接收视图类
 * 用于显示接收到的图片消息
 * Image receive view class
 * Used to display received image messages
 */
public class ItemReceiveImage extends ItemReceiveView {

    /**
     * 图片宽度
     * Image width
     */
    private int imageWidth;
    
    /**
     * 图片高度
     * Image height
     */
    private int imageHeight;
    
    /**
     * 图片视图
     * Image view
     */
    private AppCompatImageView imageView;
    
    /**
     * GIF图标视图
     * GIF icon view
     */
    private AppCompatImageView gifIcon;

    /**
     * 构造函数
     * Constructor
     * 
     * @param context 上下文
     * Context
     */
    public ItemReceiveImage(Context context) {
        super(context);
    }

    /**
     * 构造函数
     * Constructor
     * 
     * @param context 上下文
     * Context
     * @param attrs 属性集
     * Attribute set
     */
    public ItemReceiveImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     * Constructor
     * 
     * @param context 上下文
     * Context
     * @param attrs 属性集
     * Attribute set
     * @param defStyleAttr 默认样式属性
     * Default style attribute
     */
    public ItemReceiveImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 充气布局
     * Inflate layout
     */
    @Override
    protected void inflateLayout() {
        // Inflation has to happen before bindViews, because findViewById only finds views already
        // inflated into this layout.
        LayoutInflater.from(context).inflate(R.layout.item_receive_image, this);
    }

    /**
     * 绑定视图
     * Bind views
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        // These are the bounds for the picture box: half the screen width for wide images and a
        // quarter of the screen height for tall ones, e.g. 540 and 480 on a 1080x1920 screen. The
        // fields have no initializer, so values set here are not reset after construction.
        imageWidth = DisplayUtils.INSTANCE.getScreenWidth(context) / 2;
        imageHeight = DisplayUtils.INSTANCE.getScreenHeight(context) / 4;
        imageView = findViewById(R.id.img_image);
        gifIcon = findViewById(R.id.icon_gif);
        setPopupHighlight(false);
        imageView.setOnClickListener(view -> {
            // The md JSON is read at tap time, so the event carries the parsed bean and message id
            // of whatever content is bound when the tap happens.
            ChatPicBean chatPicBean = JsonUtils.fromJson(content.getContent().getMd(), ChatPicBean.class);
            EventBus.getDefault().post(new PicClick(chatPicBean, content.getContent().getMid()));
        });
        imageView.setOnLongClickListener(view -> {
            if (itemLongClickListener != null) {
                itemLongClickListener.onLongClick(view);
            }
            // Returning true consumes the long press whether or not a listener is set, so no tap
            // fires after it.
            return true;
        });
    }

    /**
     * 设置图片
     * Set image
     * 
     * @param image 图片路径或URL
     * Image path or URL
     */
    public void setImage(String image) {
        // Empty or null input leaves the view as it was, with no size, placeholder or badge
        // change.
        if (TextUtils.isEmpty(image)) {
            return;
        }
        boolean isUrl = image.startsWith("http://") || image.startsWith("https://");
        if (!isUrl) {
            File imageFile = new File(image);
            if (!imageFile.exists()) {
                image = MediaFileUtils.resolveUrl(image);
            }
        }
        // The box size comes from content's md, not from the image argument; with no parsable md,
        // both bounds are used as they are.
        ChatPicBean picBean = JsonUtils.fromJson(content.getContent().getMd(), ChatPicBean.class);
        int width, height;
        float scale;
        // Wide or square images fill the width bound and tall ones fill the height bound, keeping
        // the aspect ratio. With bounds 540 and 480: 2000x1000 gives a scale of about 3.70 and a
        // size of 540x270, and 600x1200 gives a scale of 2.5 and a size of 240x480. Small images
        // are scaled up, e.g. 270x100 gives 540x200.
        if (picBean == null) {
            width = imageWidth;
            height = imageHeight;
        } else if (picBean.getPw() >= picBean.getPh()) {
            width = imageWidth;
            scale = picBean.getPw() * 1f / width;
            height = (int) (picBean.getPh() / scale);
        } else {
            height = imageHeight;
            scale = picBean.getPh() * 1f / height;
            width = (int) (picBean.getPw() / scale);
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // When the view has no layout params, the computed size is not applied.
        if (params != null) {
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder replaces any earlier picture before the asynchronous Glide load, so a
        // reused row does not show a stale image meanwhile.
        imageView.setImageResource(R.mipmap.img_main_default);
        if (context == null) {
            return;
        }
        // GIF detection runs on the resolved path. GIFs skip centerCrop in the request and show
        // the badge; other images hide it, which matters when a row is reused.
        if (!MediaFileUtils.isGifFile(image)) {
            gifIcon.setVisibility(View.GONE);
            com.bumptech.glide.Glide
                    .with(context)
                    .load(image)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.img_main_default))
                    .into(imageView);
        } else {
            gifIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide
                    .with(context)
                    .asGif()
                    .load(image)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.img_main_default))
                    .into(imageView);
        }
    }
}
