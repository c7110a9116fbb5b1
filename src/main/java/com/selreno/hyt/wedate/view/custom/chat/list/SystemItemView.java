package com.selreno.hyt.wedate.view.custom.chat.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Toast;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatListBean;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.view.custom.chat.ChatPopMenu;

public class SystemItemView extends ListItem {

    public SystemItemView(Context context) {
        super(context);
    }

    public SystemItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    public void setContent(ChatListBean chatBean) {
        super.setContent(chatBean);
        if (!this.chatBean.isSystem())
            return;
        if (this.chatBean.getSystemId() <= 0)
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

        contentText.setText(chatBean.getLastMsg());

        if (chatBean.getSystemId() == Constants.officialSystemId) {//official
            nickText.setText(context.getString(R.string.chat_official_nick));
            labelText.setText(context.getText(R.string.chat_official_label));
            labelText.setBackgroundResource(R.drawable.shape_label_orange);
            avatar.setBackgroundResource(R.mipmap.icon_main_syshint);
            labelText.setVisibility(VISIBLE);
        } else if (chatBean.getSystemId() == Constants.groupSystemId) {//group
            nickText.setText(context.getString(R.string.chat_group_item_nick));
            avatar.setBackgroundResource(R.mipmap.icon_main_groups);
            labelText.setVisibility(GONE);
        } else if (chatBean.getSystemId() == Constants.yuejuSystemId) {//yue ju
            nickText.setText(context.getString(R.string.chat_yueju_item_nick));
            avatar.setBackgroundResource(R.mipmap.icon_main_engager);
            labelText.setText(context.getText(R.string.chat_official_label));
            labelText.setBackgroundResource(R.drawable.shape_label_orange);
            labelText.setVisibility(VISIBLE);
        }

        bindClickListeners();
    }

    private void bindClickListeners() {
        rootLayout.setOnLongClickListener(view -> {
            if (popupMenu == null) {
                popupMenu = new ChatPopMenu(context);
            }
            String menuItems[] = {"置顶", "删除"};
            if (chatBean.isTop())
                menuItems[0] = "取消置顶";
            else
                menuItems[0] = "置顶";

            popupMenu.setCancelable(true);
            popupMenu.setAnchorView(view);
            popupMenu.setItemClickListener((tabView, v, index, id) -> {
                popupMenu.hideMenu();
                if (index == 0) {//top
                    GroupStore<GroupInfo> dao = getGroupDBHelper();
                    if (dao != null) {
                        GroupInfo group = dao.findById(chatBean.getGid());
                        if (group != null) {
                            if (chatBean.isTop()) {
                                group.setTop(false);
                                CommonUtils.Companion.showToast(context, "已取消置顶", Toast.LENGTH_SHORT);
                                rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                            } else {
                                group.setTop(true);
                                CommonUtils.Companion.showToast(context, "已置顶", Toast.LENGTH_SHORT);
                                rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f3f4f8));
                            }
                            dao.update(group);
                        }
                        if (handlerListener != null) {
                            handlerListener.onTopChanged(!chatBean.isTop());
                        }

                        ChatDao<DBConversation> dao2 = getChatDBHelper();
                        if (dao2 != null) {
                            DBConversation conversation = dao2.findById(chatBean.getUid());
                            if (conversation != null) {
                                conversation.setMute(!chatBean.isTop());
                                dao2.update(conversation);
                            }
                        }
                        chatBean.setTop(!chatBean.isTop());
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
