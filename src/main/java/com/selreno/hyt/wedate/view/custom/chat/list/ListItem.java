package com.selreno.hyt.wedate.view.custom.chat.list;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatListBean;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.selreno.hyt.wedate.view.custom.chat.ChatPopMenu;
import com.selreno.hyt.wedate.view.model.NetworkModel;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public abstract class ListItem extends ConstraintLayout {

    protected Context context;
    protected OnListItemActionListener handlerListener;
    protected boolean editMode;
    protected ChatListBean chatBean;
    protected NetworkModel networkModel;

    //view
    protected ConstraintLayout rootLayout;
    protected RoundImageView avatar;
    protected AppCompatImageView onlineIcon;
    protected AppCompatTextView nickText;
    protected AppCompatTextView labelText;
    protected AppCompatTextView contentText;
    protected AppCompatTextView timeText;
    protected AppCompatImageView shutIcon;
    protected AppCompatImageView newsSumIcon;
    protected AppCompatTextView muteNoticeText;
    protected AppCompatImageView deleteIcon;
    protected Badge badgeView;
    protected ChatPopMenu popupMenu;

    public ListItem(Context context) {
        this(context, null);
    }

    public ListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.networkModel = new NetworkModel();
        LayoutInflater.from(context).inflate(R.layout.item_chat_list_layout, this);
        initViews();
        bindClickListeners();
    }

    protected void initViews() {
        rootLayout = this.findViewById(R.id.layout_root);
        avatar = this.findViewById(R.id.avatar);
        onlineIcon = this.findViewById(R.id.online);
        timeText = this.findViewById(R.id.tv_time);
        nickText = this.findViewById(R.id.tv_nick);
        labelText = this.findViewById(R.id.tv_label);
        shutIcon = this.findViewById(R.id.shut);
        newsSumIcon = this.findViewById(R.id.news_sum);
        muteNoticeText = this.findViewById(R.id.mute_notice);
        contentText = this.findViewById(R.id.content);
        deleteIcon = this.findViewById(R.id.delete);

        badgeView = new QBadgeView(context).bindTarget(newsSumIcon);
        badgeView.setBadgeTextSize(12.0F, true);
        badgeView.setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }
    private void bindClickListeners() {
        deleteIcon.setOnClickListener(view -> {
            if (handlerListener != null) {
                handlerListener.onDeleteClick();
            }
        });
        rootLayout.setOnClickListener(view -> {
            if (handlerListener != null) {
                handlerListener.onContentClick();
                chatBean.setNewSum(0);
                refreshStatus();
            }
        });
    }

    public void setContent(ChatListBean chatBean) {
        this.chatBean = chatBean;
        onlineIcon.setVisibility(GONE);

        if (chatBean.isShut()) {
            shutIcon.setVisibility(VISIBLE);
        } else {
            shutIcon.setVisibility(GONE);
        }

        if (chatBean.isTop()) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.color_f3f4f8));
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        }
    }

    public void setEdit(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            deleteIcon.setVisibility(VISIBLE);
        } else {
            deleteIcon.setVisibility(GONE);
        }
    }

    protected void refreshStatus() {
        if (chatBean.isShut()) {
            badgeView.setBadgeNumber(0);
            newsSumIcon.setVisibility(GONE);
            shutIcon.setVisibility(VISIBLE);
            if (chatBean.getNewSum() > 0) {
                muteNoticeText.setVisibility(VISIBLE);
            } else {
                muteNoticeText.setVisibility(GONE);
            }
        } else {
            shutIcon.setVisibility(GONE);
            newsSumIcon.setVisibility(VISIBLE);
            muteNoticeText.setVisibility(GONE);
            badgeView.setBadgeNumber(chatBean.getNewSum());
        }
    }


    protected DBUser getUserById(long uid) {
        DBUser user = null;
        APP appCache = APP.Companion.getInstance();
        if (appCache != null) {
            UserDao<DBUser> dao = appCache.getUserDao();
            if (dao != null) {
                user = dao.load(uid);
            }
        }
        return user;
    }

    protected UserDao<DBUser> getUserDBHelper() {
        APP appCache = APP.Companion.getInstance();
        return appCache != null ? appCache.getUserDao() : null;
    }

    protected GroupStore<GroupInfo> getGroupDBHelper() {
        APP appCache = APP.Companion.getInstance();
        return appCache != null ? appCache.getFollowDao() : null;
    }

    protected ChatDao<DBConversation> getChatDBHelper() {
        APP appCache = APP.Companion.getInstance();
        return appCache != null ? appCache.getSettingDao() : null;
    }

    public void setHandlerListener(OnListItemActionListener handlerListener) {
        this.handlerListener = handlerListener;
    }

    public interface OnListItemActionListener {
        void onContentClick();

        void onDeleteClick();

        void onTopChanged(boolean isTop);
    }
}
