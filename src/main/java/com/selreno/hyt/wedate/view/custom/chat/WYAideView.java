/*
 * Renders one DBWYAide record as a row: the record's type, and for notices its level, pick a
 * heading, an HTML content line, an avatar source and the state and label of the action button. A
 * caller binds a record with setDataContent, which stores it in the shared aide field before
 * bindByType passes control to one of the show methods. Each show method then sets the group name
 * from the record's title, or through an asynchronous post query when the title is empty. Avatars
 * come from the user DAO through Glide or from the group store through AvatarLoader, and button
 * clicks go to a listener that can be set before or after binding.
 */
package com.selreno.hyt.wedate.view.custom.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.DBWYAide;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Locale;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

/**
 * 自定义控件
 * 约约消息单条消息view
 *
 */

public class WYAideView extends ConstraintLayout {
    private AppCompatTextView messageTypeText;
    private AppCompatTextView messageTimeText;
    private RoundImageView avatar;
    private AppCompatTextView contentText;
    private AppCompatTextView themeText;
    private Button dealButton;
    /**
     * Read at click time by the lambda installed in setDataContent, so replacing it needs no
     * rebind; while it is null, clicks do nothing.
     */
    private View.OnClickListener btnClickListener;
    /**
     * The record currently bound; every show method reads it, and loadGroupName's callback
     * compares it by identity to drop replies meant for an earlier binding.
     */
    private DBWYAide aide;

    public WYAideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the row layout with this view as parent, so the findViewById calls below can
        // find the children; they must run after this line.
        LayoutInflater.from(context).inflate(R.layout.woyue_aide_item_view, this);

        messageTypeText =  findViewById(R.id.message_type);
        messageTimeText =  findViewById(R.id.message_time);
        avatar = findViewById(R.id.avatar);
        contentText =  findViewById(R.id.content);
        themeText =  findViewById(R.id.theme);
        dealButton =  findViewById(R.id.btn_deal);
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        btnClickListener = listener;
    }

    /**
     * 设置约约消息相关内容
     */
    public void setDataContent(DBWYAide data) {
        // A null record fails here because bindByType and every show method dereference aide
        // without checking.
        if (data == null) {
            throw new IllegalArgumentException("the 'DBWYAide' must be not null.");
        }
        // Stored before bindByType, which reads the field instead of taking a parameter.
        aide = data;
        bindByType();
        // Each binding installs a fresh listener that only forwards to btnClickListener, so it
        // holds no per-record state.
        dealButton.setOnClickListener(v -> {
            if (this.btnClickListener != null) {
                this.btnClickListener.onClick(v);
            }
        });
    }

    /**
     * Types and notice levels are stored as ints and compared with enum ordinals. If neither the
     * type nor a notice level matches, the content, theme and button keep whatever an earlier
     * binding set, because nothing is cleared first; an unmatched notice level changes only the
     * heading.
     */
    private void bindByType() {
        // The shown time is formatted from the record's status value, passed as a string.
        messageTimeText.setText(DateHelper.helper.formatChatTime(String.valueOf(aide.getStatus())));
        if (aide.getType() == DBWYAide.AideType.TYPE_INVITE.ordinal()) {
            messageTypeText.setText("邀请函");
            showApplicantContent("邀请您加入");
        } else if (aide.getType() == DBWYAide.AideType.TYPE_APPLY.ordinal()) {
            messageTypeText.setText("入局申请");
            showApplicantContent("申请加入我的");
        } else if (aide.getType() == DBWYAide.AideType.TYPE_NOTICE.ordinal()) {
            messageTypeText.setText("通知");
            if (aide.getLevel() == DBWYAide.AideStatus.INVITE.ordinal()) {
                showNoticeContent("您发出的邀请函已被");
            } else if (aide.getLevel() == DBWYAide.AideStatus.APPLY.ordinal()) {
                showNoticeContent("您的入局申请已被");
            } else if (aide.getLevel() == DBWYAide.AideStatus.JOIN.ordinal()) {
                showSuccessNotice("成功加入您的");
            } else if (aide.getLevel() == DBWYAide.AideStatus.QUIT.ordinal()) {
                showSuccessNotice("已退出您的");
            } else if (aide.getLevel() == DBWYAide.AideStatus.DISMISS.ordinal()) {
                showSuccessNotice("成功解散");
            } else if (aide.getLevel() == DBWYAide.AideStatus.SEMI_FINISHED.ordinal()) {
                showGroupNotice("您加入的组局"," 为成局");
            } else if (aide.getLevel() == DBWYAide.AideStatus.FINISHED.ordinal()) {
                showGroupNotice("您加入的组局"," 已成局");
            } else if (aide.getLevel() == DBWYAide.AideStatus.COUNTDOWN.ordinal()) {
                // Countdown notices put the record's note in blue after the prefix, for example
                // the prefix, a space, then the note text.
                showGroupNotice("距离开局还有 ", aide.getNote());
            } else if (aide.getLevel() == DBWYAide.AideStatus.DONE.ordinal()) {
                showLessonFinished();
            }
        }
    }

    private void setContentText(String content) {
        // Uses FROM_HTML_MODE_LEGACY on API 24 and up and the single-argument form below that;
        // both parse the font and strong tags the callers build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText.setText(Html.fromHtml(content,Html.FROM_HTML_MODE_LEGACY));
        }else{
            contentText.setText(Html.fromHtml(content));
        }

    }

    private void setGroupName(String name) {
        // For example, the name "Tea" becomes "Tea" in blue followed by " 局" in the default color.
        String themeHtml = "<font color=#007EFA>" + name + "</font> 局";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            themeText.setText(Html.fromHtml(themeHtml,Html.FROM_HTML_MODE_LEGACY));
        }else{
            themeText.setText(Html.fromHtml(themeHtml));
        }
    }

    /**
     * Fills an invite or apply row. The applicant is loaded from the user DAO by the record's
     * createTime value. The row shows the user's note if it is non-empty, otherwise the record's
     * name, in bold black before the given phrase. When there is no user or no avatar, this method
     * loads no image, so the avatar view keeps its previous picture.
     */
    private void showApplicantContent(String pre) {
        DBUser user = null;
        APP app = APP.Companion.getInstance();
        if (app != null) {
            UserDao<DBUser> dbHelper = app.getUserDao();
            if (dbHelper != null) {
                user = dbHelper.load(aide.getCreateTime());
                if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                    Glide.with(getContext())
                            .load(MediaFileUtils.resolveUrl(user.getAvatar()))
                            .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar))
                            .into(avatar);
                }
            }
        }
        String content = "<strong><font color=#000000>" + (user != null && !TextUtils.isEmpty(user.getNote()) ? user.getNote() : aide.getName()) + "</font></strong> " + pre;
        setContentText(content);
        if (!TextUtils.isEmpty(aide.getTitle())) {
            setGroupName(aide.getTitle());
        } else {
            loadGroupName();
        }
        DebugLog.error("now: " + DateHelper.helper.formatTimestamp(String.valueOf(DateHelper.helper.currentSeconds()), null));
        DebugLog.error("time: " + DateHelper.helper.formatTimestamp(String.valueOf(aide.getCount()), null));
        // The record's count value acts as a deadline in seconds. Once the current time reaches
        // it, equality included, the button is disabled with the ended label whatever the handled
        // state; for example, now 1000 and count 1000 disables it.
        if (DateHelper.helper.currentSeconds() >= aide.getCount()) {
            dealButton.setEnabled(false);
            dealButton.setText("已结束");
            dealButton.setBackgroundResource(R.drawable.btn_gray_background);
        } else {
            // Before the deadline, isVisible marks the request as handled: handled rows get a
            // disabled gray button, and unhandled rows get an enabled blue "去处理".
            dealButton.setEnabled(!aide.isVisible());
            dealButton.setBackgroundResource(aide.isVisible() ? R.drawable.btn_gray_background : R.drawable.btn_blue_background);
            dealButton.setText(aide.isVisible() ? (aide.isEnabled() ? "已同意" : "已拒绝") : "去处理");
            if (aide.isVisible()) {
                if (aide.isEnabled()) {
                    dealButton.setText("已同意");
                } else {
                    // For a refused row, index 1, 3 or 2 replaces "已拒绝" with the ended, dismissed
                    // or full label; any other index keeps "已拒绝".
                    if (aide.getIndex() == 1) {
                        dealButton.setText("已结束");
                    }
                    if (aide.getIndex() == 3) {
                        dealButton.setText("已解散");
                    }
                    if (aide.getIndex() == 2) {
                        dealButton.setText("已满员");
                    }
                }
            }
        }
    }

    /**
     * Fills an invite or apply outcome notice. The responding user is loaded by updateTime, with
     * the default avatar image when no user avatar is found. The text ends with the accepted or
     * declined word chosen by isEnabled. Without a user note, the record's avatar value is shown
     * in the name position.
     */
    private void showNoticeContent(String pre) {
        DBUser user = null;
        APP app = APP.Companion.getInstance();
        if (app != null) {
            UserDao<DBUser> dbHelper = app.getUserDao();
            if (dbHelper != null) {
                user = dbHelper.load(aide.getUpdateTime());
                if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                    Glide.with(getContext())
                            .load(MediaFileUtils.resolveUrl(user.getAvatar()))
                            .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar))
                            .into(avatar);
                } else {
                    Glide.with(getContext())
                            .load(R.mipmap.img_def_avatar)
                            .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar))
                            .into(avatar);
                }
            }
        }
        String content = pre + " <font color=#007EFA>" + (user != null && !TextUtils.isEmpty(user.getNote()) ? user.getNote() : aide.getAvatar()) + "</font> " + (aide.isEnabled() ? "同意" : "谢绝");
        setContentText(content);
        if (!TextUtils.isEmpty(aide.getTitle())) {
            setGroupName(aide.getTitle());
        } else {
            loadGroupName();
        }
        // Outcome notices only report a result, so the button is always disabled and gray here.
        dealButton.setEnabled(false);
        dealButton.setBackgroundResource(R.drawable.btn_gray_background);
        dealButton.setText(aide.isEnabled() ? "已同意" : "已拒绝");
    }

    /**
     * Handles join, quit and dismiss notices: the user comes from createTime as in the applicant
     * row, but a missing avatar loads the default image, and the button is always an enabled
     * "去查看".
     */
    private void showSuccessNotice(String pre) {
        DBUser user = null;
        APP app = APP.Companion.getInstance();
        if (app != null) {
            UserDao<DBUser> dbHelper = app.getUserDao();
            if (dbHelper != null) {
                user = dbHelper.load(aide.getCreateTime());
                if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                    Glide.with(getContext())
                            .load(MediaFileUtils.resolveUrl(user.getAvatar()))
                            .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar))
                            .into(avatar);
                } else {
                    Glide.with(getContext())
                            .load(R.mipmap.img_def_avatar)
                            .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar))
                            .into(avatar);
                }
            }
        }
        String content = "<font color=#007EFA>" + (user != null && !TextUtils.isEmpty(user.getNote()) ? user.getNote() : aide.getName()) + "</font> " + pre;
        setContentText(content);
        if (!TextUtils.isEmpty(aide.getTitle())) {
            setGroupName(aide.getTitle());
        } else {
            loadGroupName();
        }
        dealButton.setEnabled(true);
        dealButton.setBackgroundResource(R.drawable.btn_blue_background);
        dealButton.setText("去查看");
    }

    /**
     * Returns null when the application instance is unavailable; callers pass the result directly
     * to AvatarLoader.store.
     */
    private GroupStore<GroupInfo> getDbHelper() {
        APP app = APP.Companion.getInstance();
        if (app == null) {
            return null;
        }
        return app.getFollowDao();
    }

    /**
     * Group notices draw a group avatar from the group store, keyed by the record's endTime,
     * instead of a user avatar. Its size comes from the chat avatar dimension, with a gap of 3 in
     * light gray, and the content text follows the prefix in blue.
     */
    private void showGroupNotice(String pre, String content) {
        int avatarWidth = (int) getContext().getResources().getDimension(R.dimen.item_chat_avatar_width);
        AvatarLoader.with(getContext())
                .size(avatarWidth)
                .gap(3)
                .placeholder(R.mipmap.img_def_avatar)
                .gapColor(Color.parseColor("#E8E8E8"))
                .store(getDbHelper())
                .into(avatar)
                .groupId(aide.getEndTime())
                .load();
        String pwd = pre + " <font color=#007EFA>" + content + "</font>";
        setContentText(pwd);
        if (!TextUtils.isEmpty(aide.getTitle())) {
            setGroupName(aide.getTitle());
        } else {
            loadGroupName();
        }
        dealButton.setEnabled(true);
        dealButton.setBackgroundResource(R.drawable.btn_blue_background);
        dealButton.setText("去查看");
    }

    /**
     * Shows the completion prompt with the same group avatar as showGroupNotice; the title check
     * is written the other way round but picks the same branch.
     */
    private void showLessonFinished() {
        int avatarWidth = (int) getContext().getResources().getDimension(R.dimen.item_chat_avatar_width);
        AvatarLoader.with(getContext())
                .size(avatarWidth)
                .gap(3)
                .placeholder(R.mipmap.img_def_avatar)
                .gapColor(Color.parseColor("#E8E8E8"))
                .store(getDbHelper())
                .groupId(aide.getEndTime())
                .into(avatar)
                .load();
        setContentText("约局已完成，给个评价吧!");
        if (TextUtils.isEmpty(aide.getTitle())) {
            loadGroupName();
        } else {
            setGroupName(aide.getTitle());
        }
        dealButton.setEnabled(true);
        dealButton.setBackgroundResource(R.drawable.btn_blue_background);
        dealButton.setText("去查看");
    }

    /**
     * Queries the post by aide.getEndTime(). The theme changes only when the view still shows the
     * same record, the sequence equals Constants.sequenceA and the status is None. On any other
     * result or on error, the theme text stays as it was.
     */
    private void loadGroupName() {
        // Captured so the callback can tell whether setDataContent has bound another record to
        // this view since the query was sent.
        final DBWYAide requested = aide;
        ChatPresenter.getInstance().queryWyPost(requested.getEndTime(), new ProtoSendCallback<Pbwy.WyQueryPostResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbwy.WyQueryPostResponse response) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, response);
                if (requested == aide && sequence == Constants.sequenceA && response.getStatus() == Pbct.Errors.None) {
                    // The post's end time, formatted with its weekday, and its subject are joined
                    // with " · ", and setGroupName shows the result in blue followed by " 局".
                    int endTime = response.getWpi().getEtm();
                    String theme = response.getWpi().getSubject();
                    String time = DateHelper.helper.formatDateWithWeekday(String.valueOf(endTime));
                    String title = String.format(Locale.getDefault(), "%s · %s", time, theme);
                    setGroupName(title);
                }
            }

            @Override
            public void onError(int code, String detail) {
                super.onError(code, detail);
            }
        });
    }
}
