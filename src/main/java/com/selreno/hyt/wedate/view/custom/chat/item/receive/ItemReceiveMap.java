package com.selreno.hyt.wedate.view.custom.chat.item.receive;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.json.parser.JsonUtils;
import com.bumptech.glide.Glide;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.chatitem.ShareLocationBean;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.io.File;

/**
 * 地图位置接收视图类
 * 用于显示接收到的地图位置消息
 * Map location receive view class
 * Used to display received map location messages
 */
public class ItemReceiveMap extends ItemReceiveView {
    /**
     * 位置容器
     * Location container
     */
    private ConstraintLayout locationLayout;
    
    /**
     * 地图图片
     * Map image
     */
    private RoundImageView mapImage;
    
    /**
     * 标题文本
     * Title text
     */
    private AppCompatTextView titleText;
    
    /**
     * 地址文本
     * Address text
     */
    private AppCompatTextView addressText;

    /**
     * 构造函数
     * Constructor
     * 
     * @param context 上下文
     * Context
     */
    public ItemReceiveMap(Context context) {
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
    public ItemReceiveMap(Context context, AttributeSet attrs) {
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
    public ItemReceiveMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 充气布局
     * Inflate layout
     */
    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_receive_map, this);
    }

    /**
     * 绑定视图
     * Bind views
     */
    @Override
    protected void bindViews() {
        // The parent binds its shared views first; the location views below come from
        // item_receive_map.
        super.bindViews();
        locationLayout = findViewById(R.id.share_location);
        mapImage = findViewById(R.id.img_map);
        titleText = findViewById(R.id.map_title);
        addressText = findViewById(R.id.tv_location);
        setPopupHighlight(false);
        locationLayout.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        });
        // Returning true consumes the long press, so the location container's click listener does
        // not also fire.
        locationLayout.setOnLongClickListener(view -> {
            if (itemLongClickListener != null) {
                itemLongClickListener.onLongClick(view);
            }
            return true;
        });
    }

    /**
     * 设置分享位置
     * Set share location
     * 
     * @param locationText 位置文本（JSON格式）
     * Location text (JSON format)
     */
    public void setShareLocation(String locationText) {
        // Empty or unparseable JSON returns early and leaves title, address, burn state and map
        // image as they were.
        if (TextUtils.isEmpty(locationText)) {
            return;
        }
        ShareLocationBean location = JsonUtils.fromJson(locationText, ShareLocationBean.class);
        if (location == null) {
            return;
        }
        titleText.setText(location.getAddrName());
        addressText.setText(location.getAddress());
        String pic = location.getPic();
        // URLs are loaded as they are. A local path that is missing on disk is resolved to a
        // remote address before loading.
        boolean isUrl = pic.startsWith("http://") || pic.startsWith("https://");
        if (!isUrl) {
            File imageFile = new File(pic);
            if (!imageFile.exists()) {
                pic = MediaFileUtils.resolveUrl(pic);
            }
        }
        setBurn(location.isIsFire());
        Glide
                .with(context)
                .load(pic)
                .into(mapImage);
    }
}
