package com.selreno.hyt.wedate.view.custom.chat.item;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatContent;

/**
 * 聊天项基类
 * Base class for chat items
 */
public abstract class ItemView extends ConstraintLayout {
    
    /**
     * 头像点击监听器接口
     * Avatar click listener interface
     */
    public interface AvatarClickListener {
        /**
         * 头像点击事件
         * Avatar click event
         * 
         * @param v 视图
         * View
         */
        void onAvatarClick(View v);
        
        /**
         * 头像长按事件
         * Avatar long click event
         * 
         * @param v 视图
         * View
         */
        void onAvatarLongClick(View v);
    }

    /**
     * 上下文
     * Context
     */
    protected Context context;
    
    /**
     * 项点击监听器
     * Item click listener
     */
    protected OnClickListener itemClickListener;
    
    /**
     * 项长按监听器
     * Item long click listener
     */
    protected OnLongClickListener itemLongClickListener;
    
    /**
     * 头像点击监听器
     * Avatar click listener
     */
    protected AvatarClickListener avatarClickListener;

    /**
     * 聊天内容
     * Chat content
     */
    protected ChatContent content;
    
    /**
     * 是否为群聊
     * Whether it's a group chat
     */
    protected boolean isGroup = false;
    
    /**
     * 用户ID
     * User ID
     */
    protected long userId = 0;
    
    /**
     * 目标ID
     * Target ID
     */
    protected long targetId = 0;
    
    /**
     * 聊天类型
     * Chat type
     */
    protected int chatType = 1;
    
    /**
     * 所有者ID
     * Owner ID
     */
    protected long ownerId = 0;
    
    /**
     * 默认头像资源ID
     * Default avatar resource ID
     */
    protected int defaultAvatarRes = R.mipmap.img_def_avatar;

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
    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor ends up here, because the one- and two-argument forms chain in with
        // null attributes and style 0.
        super(context, attrs, defStyleAttr);
        // This is assigned before the abstract hooks run because subclasses inflate and look up
        // views through this field.
        this.context = context;
        // inflateLayout and bindViews run inside the superclass constructor, before any subclass
        // field initializer or constructor body. A field that a subclass sets in bindViews must
        // therefore have no initializer, or the initializer would overwrite the bound value
        // afterwards. Inflation comes first so that bindViews can find the child views.
        inflateLayout();
        bindViews();
    }

    /**
     * 构造函数
     * Constructor
     * 
     * @param context 上下文
     * Context
     */
    public ItemView(Context context) {
        this(context, null);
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
    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置所有者ID
     * Set owner ID
     * 
     * @param ownerId 所有者ID
     * Owner ID
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * 充气布局
     * Inflate layout
     */
    protected abstract void inflateLayout();
    
    /**
     * 绑定视图
     * Bind views
     */
    protected abstract void bindViews();
    
    /**
     * 获取内容
     * Get content
     * 
     * @return 内容 / Content
     */
    public abstract ChatContent getContent();
    
    /**
     * 设置内容
     * Set content
     * 
     * @param content 内容 / Content
     */
    public abstract void setContent(ChatContent content);
    
    /**
     * 设置用户ID
     * Set user ID
     * 
     * @param uid 用户ID / User ID
     */
    public abstract void setUid(long uid);
    
    /**
     * 设置阅后即焚
     * Set burn after reading
     * 
     * @param isBurn 是否阅后即焚 / Whether to burn after reading
     */
    public abstract void setBurn(boolean isBurn);
    
    /**
     * 设置头像点击监听器
     * Set avatar click listener
     * 
     * @param listener 监听器 / Listener
     */
    public abstract void setAvatarClickListener(AvatarClickListener listener);
    
    /**
     * 设置项点击监听器
     * Set item click listener
     * 
     * @param listener 监听器 / Listener
     */
    public abstract void setOnItemClickListener(OnClickListener listener);
    
    /**
     * 设置项长按监听器
     * Set item long click listener
     * 
     * @param listener 监听器 / Listener
     */
    public abstract void setOnItemLongClickListener(OnLongClickListener listener);
}
