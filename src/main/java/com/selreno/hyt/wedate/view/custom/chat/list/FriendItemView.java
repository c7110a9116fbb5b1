package com.selreno.hyt.wedate.view.custom.chat.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatListBean;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.chat.ChatPopMenu;

import java.util.Locale;

import www.dittor.chat.Pbct;

public class FriendItemView extends ListItem {

    public FriendItemView(Context context) {
        super(context);
    }

    public FriendItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    public void setContent(ChatListBean chatBean) {
        super.setContent(chatBean);
        if (this.chatBean.isGroup() || this.chatBean.isSystem())
            return;
        labelText.setVisibility(GONE);
        refreshStatus();
        if (chatBean.getTimestamp() <= 0) {
            timeText.setVisibility(GONE);
        } else {
            timeText.setVisibility(VISIBLE);
            String time = DateHelper.Companion.formatChatTime(chatBean.getTimestamp() + "");
            timeText.setText(time);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (chatBean.isShut() && chatBean.getNewSum() > 0) {
            String msg = String.format(Locale.getDefault(), "[%d条未读]", chatBean.getNewSum());
            SpannableString sbContent = new SpannableString(msg);
            int color = Color.parseColor("#007EFA");
            sbContent.setSpan(new ForegroundColorSpan(color), 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(sbContent);
        }

        String lastMsg = chatBean.getLastMsg();
        builder.append(lastMsg);
        contentText.setText(builder);
        rootLayout.setEnabled(false);

        avatar.setImageResource(R.mipmap.img_def_avatar);
        if (chatBean.getUser() != null) {
            bindUser(chatBean.getUser());
        } else {
            DBUser user = getUserById(chatBean.getUid());
            if (user != null) {
                this.chatBean.setUser(user);
                bindUser(user);
            } else {
                this.networkModel.queryUserByUid(chatBean.getUid(), (success, error, ui) -> {
                    if (success && ui != null && error == Pbct.Errors.None) {
                        DBUser newUser = DataConverter.toDBUser(ui);
                        UserDao<DBUser> dao = getUserDBHelper();
                        if (dao != null) {
                            dao.insertOrReplaceInTx(newUser);
                        }
                        chatBean.setUser(newUser);
                        if (this.chatBean == chatBean) {
                            bindUser(newUser);
                        }
                    }
                });
            }
        }
    }

    private void bindUser(DBUser user) {
        if (user == null)
            return;

        if (context == null) {
            avatar.setImageResource(R.mipmap.img_def_avatar);
        } else {
            try {
                Glide.with(context)
                        .load(MediaFileUtils.resolveUrl(user.getAvatar()))
                        .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar))
                        .into(avatar);
            } catch (Exception e) {
                if (context != null) {
                    avatar.setImageResource(R.mipmap.img_def_avatar);
                }
            }
        }

        labelText.setBackgroundResource(R.drawable.shape_friend_state_background);
        labelText.setVisibility(GONE);

        if (!TextUtils.isEmpty(user.getNote())) {
            nickText.setText(user.getNote());
        } else {
            nickText.setText(user.getName());
        }
        rootLayout.setEnabled(true);
        rootLayout.setOnLongClickListener(view -> {
            if (popupMenu == null) {
                popupMenu = new ChatPopMenu(context);
            }
            String menuItems[] = {chatBean.isTop() ? "取消置顶" : "置顶", "删除"};

            popupMenu.setCancelable(true);
            popupMenu.setAnchorView(view);
            popupMenu.setItemClickListener((tabView, v, index, id) -> {
                popupMenu.hideMenu();
                if (index == 0) {//top
                    ChatDao<DBConversation> dao = getChatDBHelper();
                    if (dao != null) {
                        DBConversation conversation = dao.findById(chatBean.getUid());
                        if (conversation != null) {
                            if (chatBean.isTop()) {
                                conversation.setMute(false);
                                chatBean.setTop(false);
                                CommonUtils.Companion.showToast(context, "已取消置顶", Toast.LENGTH_SHORT);
                                rootLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
                            } else {
                                conversation.setMute(true);
                                chatBean.setTop(true);
                                CommonUtils.Companion.showToast(context, "已置顶", Toast.LENGTH_SHORT);
                                rootLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.color_f3f4f8));
                            }
                            dao.updateInTx(conversation);
                        }
                    }
                    if (handlerListener != null) {
                        handlerListener.onTopChanged(chatBean.isTop());
                    }
                } else {
                    if (handlerListener != null) {
                        handlerListener.onDeleteClick();
                    }
                }
            });
            popupMenu.showMenu(menuItems);
            return true;
        });

    }
}
