/*
 * Shows a received text message and, before display, rewrites @mentions of other users to the note
 * name saved for them in the local user store. The raw text comes in through setTextContent, while
 * the md JSON of the bound content decides both the mention handling and the flag passed to
 * setBurn. Tap and long press on the text are forwarded to the item listeners inherited from
 * ItemView.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.receive;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.google.gson.JsonParseException;
import com.json.parser.JsonUtils;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.chatitem.SingleText;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.dittor.chat.Pbct;

/**
 * 文本接收视图类
 * 用于显示接收到的文本消息
 * Text receive view class
 * Used to display received text messages
 */
public class ItemReceiveText extends ItemReceiveView {
    /**
     * 文本视图
     * Text view
     */
    private AppCompatTextView contentText;

    /**
     * 构造函数
     * Constructor
     * 
     * @param context 上下文
     * Context
     */
    public ItemReceiveText(Context context) {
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
    public ItemReceiveText(Context context, AttributeSet attrs) {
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
    public ItemReceiveText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 充气布局
     * Inflate layout
     */
    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_receive_text, this);
    }

    /**
     * 绑定视图
     * Bind views
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        contentText = findViewById(R.id.tv_text);
        setPopupHighlight(true);
        // a tap opens the message (a burning one is read, then counts down)
        contentText.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        });
        // 长按监听
        contentText.setOnLongClickListener(view -> {
            if (itemLongClickListener != null) {
                itemLongClickListener.onLongClick(view);
            }
            // Consuming the long press keeps the tap listener from firing after it.
            return true;
        });
    }

    /**
     * 设置文本内容
     * Set text content
     * 
     * @param text 显示文本
     * Display text
     */
    public void setTextContent(String text) {
        // Without md there is nothing to parse: the text is shown unchanged and setBurn is not
        // called, so the burn state stays as it was.
        if (TextUtils.isEmpty(content.getContent().getMd())) {
            contentText.setText(text);
            return;
        }
        try {
            SingleText singleText = JsonUtils.fromJson(content.getContent().getMd(), SingleText.class);
            // A null parse result shows the text as a non-burning message.
            if (singleText == null) {
                contentText.setText(text);
                setBurn(false);
                return;
            }
            List<SingleText.Appoint> appoints = singleText.getAppoint();
            // With no mention list there is nothing to rewrite, but the burn flag still comes from
            // md.
            if (appoints == null || appoints.isEmpty()) {
                contentText.setText(text);
                setBurn(singleText.isFire());
                return;
            }
            for (SingleText.Appoint appoint : appoints) {
                Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
                // A missing current user also skips the entry, so mentions stay as written while
                // APP has no user info.
                if (userInfo == null || appoint.getUid() == userInfo.getUid()) { //自己没必要替换
                    continue;
                }
                //@的名字若有本地备注名，则替换为备注名
                APP app = APP.Companion.getInstance();
                if (app == null) {
                    continue;
                }
                UserDao<DBUser> userUserDao = app.getUserDao();
                if (userUserDao == null) {
                    continue;
                }
                // The user is looked up by uid in the local user store; a user who is not stored,
                // or whose note is empty, keeps the name they were mentioned by.
                DBUser dbUserInfo = userUserDao.load(Long.valueOf(appoint.getUid()));
                if (dbUserInfo == null) {
                    continue;
                }
                if (TextUtils.isEmpty(dbUserInfo.getNote())) {
                    continue;
                }
                // Pattern.quote makes the stored name match literally even if it holds regex
                // characters. The trailing space is part of the match, so a mention at the very
                // end of the text with no space after it is not rewritten.
                Pattern pattern = Pattern.compile(String.format(Locale.getDefault(), "@%s ",
                        Pattern.quote(String.valueOf(dbUserInfo.getName()))));
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    // The first match fixes the literal string, and String.replace then swaps
                    // every occurrence of it. Example: with name Tom and note Boss, the text "@Tom
                    // hi @Tom " becomes "@Boss hi @Boss ".
                    String finder = text.substring(matcher.start(), matcher.end());
                    text = text.replace(finder, String.format("@%s ", dbUserInfo.getNote()));
                }
            }
            contentText.setText(text);
            setBurn(singleText.isFire());
        } catch (JsonParseException e) {
            contentText.setText(text);
            setBurn(false);
        }
    }
}
