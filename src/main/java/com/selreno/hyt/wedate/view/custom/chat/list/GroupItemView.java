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

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatListBean;
import com.selreno.hyt.wedate.bean.bus.DeleteUserOrGroup;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DataConverter;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader;
import com.selreno.hyt.wedate.view.custom.chat.ChatPopMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbgroup;

public class GroupItemView extends ListItem {

    public GroupItemView(Context context) {
        super(context);
    }

    public GroupItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setContent(ChatListBean chatBean) {
        super.setContent(chatBean);
        if (!this.chatBean.isGroup())
            return;

        if (this.chatBean.getGid() <= 0)
            return;

        long gid = chatBean.getGid();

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
            String msg = String.format(java.util.Locale.getDefault(), "[%d条未读]", chatBean.getNewSum());
            SpannableString sbContent = new SpannableString(msg);
            int color = Color.parseColor("#007EFA");
            sbContent.setSpan(new ForegroundColorSpan(color), 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(sbContent);
        }

        if (chatBean.isAtMe()) {
            String msg = "[有人@我]";
            SpannableString sbContent = new SpannableString(msg);
            int color = Color.parseColor("#007EFA");
            sbContent.setSpan(new ForegroundColorSpan(color), 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(sbContent);
        }

        String lastMsg = chatBean.getLastMsg();
        if (!TextUtils.isEmpty(lastMsg))
            builder.append(lastMsg);

        if (!TextUtils.isEmpty(builder)) {
            contentText.setText(builder);
        } else {
            contentText.setText("");
        }

        if (TextUtils.isEmpty(chatBean.getGname()))
            nickText.setText("");
        else
            nickText.setText(chatBean.getGname());

        GroupInfo group = getGroupById(chatBean.getGid());
        if (group != null && !TextUtils.isEmpty(group.getAvatar())) {
            if (group.getAvatar().length() > 1 && context != null) {
                int imageSize = (int) context.getResources().getDimension(R.dimen.item_chat_avatar_width);
                int radius = 3;
                int errImgSrc = R.mipmap.img_def_avatar;
                int borderColor = Color.parseColor("#E8E8E8");

                AvatarLoader.with(context)
                        .size(imageSize)
                        .gap(radius)
                        .placeholder(errImgSrc)
                        .gapColor(borderColor)
                        .store(getGroupDbHelper())
                        .into(avatar)
                        .groupId(chatBean.getGid())
                        .load();
            } else
                avatar.setImageResource(R.mipmap.img_def_groups);
        } else {
            avatar.setImageResource(R.mipmap.img_def_groups);
            this.networkModel.queryGroupAvatarName(gid, (success, groupReply, urls, latestName) -> {
                if (success) {
                    if (groupReply == null) {
                        avatar.setImageResource(R.mipmap.img_def_groups);
                        return;
                    }

                    if (!TextUtils.isEmpty(latestName)) {
                        chatBean.setGname(latestName);
                        DBConversation conversation = getChatById(chatBean.getGid());
                        ChatDao<DBConversation> dao = getChatDbHelper();
                        if (conversation != null && dao != null) {
                            conversation.setName(latestName);
                            dao.updateInTx(conversation);
                        }
                    }

                    // The fetched group is stored under the conversation it was asked for; the row
                    // shows it only while it still shows that conversation.
                    if (this.chatBean == chatBean) {
                        nickText.setText(latestName);
                    }

                    Pbgroup.GroupInfo groupDetail = groupReply.getGroup();
                    List<Long> members = new ArrayList<>(groupDetail.getMembersList());

                    GroupInfo storedGroup = getGroupById(chatBean.getGid());
                    if (storedGroup == null) {
                        GroupInfo newFollowGroup = new GroupInfo()
                                .setDismiss(false)
                                .setGid(chatBean.getGid())
                                .setType(groupReply.getGroup().getGtValue())
                                .setName(latestName)
                                .setPinyin(DataConverter.normalizeName(latestName))
                                .setMembers(members)
                                .setJoinType(groupDetail.getGjtValue())
                                .setOwnerId((groupDetail.getMembersCount() == 0) ? 0 : groupDetail.getMembers(0))
                                .setMemberCount(groupDetail.getCount());
                        GroupStore<GroupInfo> dao = getGroupDbHelper();
                        if (dao != null) {
                            dao.saveInTx(newFollowGroup);
                        }
                    } else {
                        storedGroup.setDismiss(false)
                                .setGid(chatBean.getGid())
                                .setType(groupReply.getGroup().getGtValue())
                                .setName(latestName)
                                .setPinyin(DataConverter.normalizeName(latestName))
                                .setMembers(members)
                                .setJoinType(groupDetail.getGjtValue())
                                .setOwnerId((groupDetail.getMembersCount() == 0) ? 0 : groupDetail.getMembers(0))
                                .setMemberCount(groupDetail.getCount());
                        GroupStore<GroupInfo> dao = getGroupDbHelper();
                        if (dao != null) {
                            dao.updateInTx(storedGroup);
                        }
                    }

                    if (this.chatBean != chatBean) {
                        return;
                    }

                    if (urls == null || urls.size() < 2) {
                        avatar.setImageResource(R.mipmap.img_def_groups);
                        return;
                    }

                    if (context == null) {
                        avatar.setImageResource(R.mipmap.img_def_groups);
                        return;
                    }

                    String loadPicsPaths[] = new String[urls.size()];
                    urls.toArray(loadPicsPaths);
                    int imageSize = (int) context.getResources().getDimension(R.dimen.item_chat_avatar_width);
                    int radius = 3;
                    int errImgSrc = R.mipmap.img_def_avatar;
                    int borderColor = Color.parseColor("#E8E8E8");

                    AvatarLoader.with(context)
                            .size(imageSize)
                            .gap(radius)
                            .placeholder(errImgSrc)
                            .gapColor(borderColor)
                            .urls(loadPicsPaths)
                            .groupId(chatBean.getGid())
                            .store(getGroupDbHelper())
                            .into(avatar)
                            .load();
                } else {
                    this.networkModel.queryGroupByGid(chatBean.getGid(), false, (resultOK, queryReply) -> {
                        if (resultOK && queryReply != null && queryReply.getStatus() == Pbct.Errors.NotFound) {
                            EventBus.getDefault().post(new DeleteUserOrGroup(null, chatBean.getGid(), true));
                            removeGroup(chatBean.getGid());
                        }
                    });
                }
            });
        }
        bindClickListeners();
    }

    private void bindClickListeners() {
        if (TextUtils.isEmpty(chatBean.getGname()))
            nickText.setText("");
        else
            nickText.setText(chatBean.getGname());

        rootLayout.setEnabled(true);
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
                    ChatDao<DBConversation> dao = getChatDBHelper();
                    if (dao != null) {
                        DBConversation conversation = dao.findById(chatBean.getGid());
                        if (conversation != null) {
                            if (chatBean.isTop()) {
                                conversation.setMute(false);
                                chatBean.setTop(false);
                                CommonUtils.Companion.showToast(context, "已取消置顶", Toast.LENGTH_SHORT);
                                rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                            } else {
                                conversation.setMute(true);
                                chatBean.setTop(true);
                                CommonUtils.Companion.showToast(context, "已置顶", Toast.LENGTH_SHORT);
                                rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f3f4f8));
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

    private GroupStore<GroupInfo> getGroupDbHelper() {
        APP appCache = APP.Companion.getInstance();
        if (appCache == null)
            return null;
        return appCache.getFollowDao();
    }

    private GroupInfo getGroupById(long gid) {
        GroupStore<GroupInfo> localGroupMG = getGroupDbHelper();
        if (localGroupMG == null)
            return null;
        return localGroupMG.findById(gid);
    }

    private ChatDao<DBConversation> getChatDbHelper() {
        APP appCache = APP.Companion.getInstance();
        if (appCache == null)
            return null;
        return appCache.getSettingDao();
    }


    private DBConversation getChatById(long gid) {
        ChatDao<DBConversation> dao = getChatDbHelper();
        if (dao == null)
            return null;
        return dao.findById(gid);
    }

    private void removeGroup(long gid) {
        APP appCache = APP.Companion.getInstance();
        if (appCache == null)
            return;
        GroupChatHistoryStore<Contact> dao = appCache.getMomentDao();
        if (dao == null)
            return;
        dao.deleteByContact(gid);
    }

}
