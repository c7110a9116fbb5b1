/*
 * Status overlay for contact lists, with a tip image and a tip text. updateState takes two codes.
 * type picks an empty-list image and stores tipText for one of four list kinds. state then shows
 * or hides the overlay and chooses its message. The empty and not-success states reuse the stored
 * tipText, so a matching type must have been passed in this call or an earlier one. Three states
 * make the text tappable and forward taps to the listener from setBtnonClickListener, which is
 * read at tap time.
 */
package com.selreno.hyt.wedate.view.custom.contact;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;

public class ContactErrorView extends ConstraintLayout {

    /**
     * State codes 1–6 and 11 and type codes 7–10 go in separate parameters of updateState; callers
     * must pass the raw numbers because these are private.
     */
    private static final int TYPE_REQUEST_SUCCESS = 1;
    private static final int TYPE_DISCONNECTED = 2;
    private static final int TYPE_REQUESTING = 3;
    private static final int TYPE_REQUEST_EMPTY = 4;
    private static final int TYPE_REQUEST_NOT_SUCCESS = 5;
    private static final int TYPE_LOAD_DATA_FAILED = 6;
    private static final int EMPTY_F_FRIEND = 7;
    private static final int EMPTY_F_GROUP = 8;
    private static final int EMPTY_F_MOBILE = 9;
    private static final int EMPTY_F_BLACKLIST = 10;
    private static final int TYPE_REQUEST_PERMISSION = 11;

    /**
     * Holds the last state code passed in; it stays 0, which matches no constant, until
     * updateState is first called.
     */
    private int state;
    private View stateLayout;
    private ImageView tipImageView;
    private TextView tipTextView;
    private String tipText;

    private View.OnClickListener clickListener;

    public void setBtnonClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ContactErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate with this as root attaches the layout and returns this view itself, so hiding
        // stateLayout hides the whole overlay.
        stateLayout = LayoutInflater.from(context).inflate(R.layout.custom_contact_error_view,this);
        tipImageView = findViewById(R.id.img_tip);
        tipTextView = findViewById(R.id.tv_tip);
        // Matches the requesting-state message, so the view reads as loading before the first
        // updateState.
        tipTextView.setText("正在加载数据...");
    }

    public int getCurrentState(){
        return state;
    }

    private void hideLayout(){
        stateLayout.setVisibility(GONE);
    }

    private void showLayout(){
        stateLayout.setVisibility(VISIBLE);
    }
    private void setImageView(int resId){
        // Sets the background, not the image source, so the icon stretches to the view's bounds.
        tipImageView.setBackgroundResource(resId);
    }

    private void setTipContent(String content){
        tipTextView.setText(content);
    }

    /**
     * Example: updateState(8, 5) sets the group icon, stores the create-group prompt, shows the
     * overlay and renders that prompt as HTML with a coloured, tappable link.
     */
    public void updateState(int type,int state){
        switch (type){
            case EMPTY_F_FRIEND:
                setImageView(R.mipmap.btn_cont_def_friend);
                tipText = "你还没有 <font color='#007EFA'>添加好友</font>";
                break;
            case EMPTY_F_GROUP:
                setImageView(R.mipmap.btn_cont_def_group);
                tipText = "你还没有 <font color='#007EFA'>创建群</font>";
                break;
            case EMPTY_F_MOBILE:
                setImageView(R.mipmap.btn_cont_def_tel);
                tipText = "暂未获取到数据";
                break;
            case EMPTY_F_BLACKLIST:
                setImageView(R.mipmap.btn_cont_def_blacklist);
                tipText = "黑名单为空";
                break;
        }

        this.state = state;
        switch (state){
            case TYPE_DISCONNECTED:
                showLayout();
                setTipContent("网络请求失败，请检查网络连接");

                break;
            case TYPE_REQUEST_SUCCESS:
                hideLayout();
                break;
            case TYPE_REQUESTING:
                showLayout();
                setTipContent("正在加载数据...");
                break;
            case TYPE_REQUEST_EMPTY:
                showLayout();
                // Here tipText is set as a plain string, so any font tags in it are not
                // interpreted as they are in state 5.
                setTipContent(tipText);
                break;
            case TYPE_REQUEST_NOT_SUCCESS:
                showLayout();
                tipTextView.setText(Html.fromHtml(tipText));
                // No branch removes this handler, so once set the text stays tappable in later
                // states such as requesting or disconnected.
                tipTextView.setOnClickListener(view -> {
                    if(clickListener != null) clickListener.onClick(view);
                });
                break;
            case TYPE_LOAD_DATA_FAILED:
                showLayout();
                tipTextView.setText(Html.fromHtml("请求数据失败 <font color='#007EFA'>请点击重试</font>"));
                tipTextView.setOnClickListener(view -> {
                    if(clickListener != null) clickListener.onClick(view);
                });
                break;
            case TYPE_REQUEST_PERMISSION:
                showLayout();
                tipTextView.setText(Html.fromHtml("通讯录权限已关闭，到手机设置中<font color='#007EFA'>立即开启</font>"));
                tipTextView.setOnClickListener(view -> {
                    if(clickListener != null) clickListener.onClick(view);
                });
        }

    }
}
