package com.selreno.hyt.wedate.view.custom.chat.item.receive;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.json.parser.JsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.chatitem.ShareCardBean;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.Locale;

/**
 * 名片接收视图类
 * 用于显示接收到的名片消息
 * Card receive view class
 * Used to display received card messages
 */
public class ItemReceiveCard extends ItemReceiveView {
    /**
     * 头像图片
     * Avatar image
     */
    private RoundImageView avatarImage;
    
    /**
     * 昵称文本
     * Nickname text
     */
    private AppCompatTextView nicknameText;
    
    /**
     * ID文本
     * ID text
     */
    private AppCompatTextView idText;

    /**
     * 构造函数
     * Constructor
     * 
     * @param context 上下文
     * Context
     */
    public ItemReceiveCard(Context context) {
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
    public ItemReceiveCard(Context context, AttributeSet attrs) {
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
    public ItemReceiveCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 充气布局
     * Inflate layout
     */
    @Override
    protected void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.item_receive_card, this);
    }

    /**
     * 绑定视图
     * Bind views
     */
    @Override
    protected void bindViews() {
        // The parent class binds its own views first, then this layout's card views are looked up.
        super.bindViews();
        ConstraintLayout card = findViewById(R.id.share_card);
        avatarImage = findViewById(R.id.has_avatar);
        nicknameText = findViewById(R.id.tv_card_nick);
        idText = findViewById(R.id.tv_card_id);
        setPopupHighlight(true);
        // Taps on the card are forwarded only when an item click listener has been set.
        card.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        });
        // Returning true consumes the long press, so the card's click listener does not also fire.
        card.setOnLongClickListener(view -> {
            if (itemLongClickListener != null) {
                itemLongClickListener.onLongClick(view);
            }
            return true;
        });
    }

    /**
     * 设置分享名片
     * Set share card
     * 
     * @param shareCardText 名片文本（JSON格式）
     * Card text (JSON format)
     */
    public void setShareCard(String shareCardText) {
        // Empty or unparseable card text returns early and leaves nickname, ID, burn state and
        // avatar as they were.
        if (TextUtils.isEmpty(shareCardText)) {
            return;
        }
        ShareCardBean shareCard = JsonUtils.fromJson(shareCardText, ShareCardBean.class);
        if (shareCard == null) {
            return;
        }
        nicknameText.setText(shareCard.getUserName());
        // The ID is formatted with the default locale, so its digits follow the device's number
        // format.
        idText.setText(String.format(Locale.getDefault(), "%d", shareCard.getUserID()));
        setBurn(shareCard.isFire());
        Glide
                .with(context)
                .load(shareCard.getUserAvatar())
                .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar)
                        .centerCrop())
                .into(avatarImage);
    }
}
