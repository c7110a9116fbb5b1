/*
 * Shows an outgoing text row and sends it. checkNeedSend passes the row's md and data to
 * ChatPresenter without any upload and records the outcome in chatContent and the bubble state.
 * setTextContent shows the text and, when md holds a SingleText with an appoint list, replaces
 * each mentioned user's "@name " with "@note " for users stored locally with a non-empty note,
 * skipping the current user. Only the long press is wired on the text view.
 */
package com.selreno.hyt.wedate.view.custom.chat.item.send;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSON;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.chatitem.SingleText;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbmsg;

public class ItemSendText extends ItemSendView {
    public ItemSendText(Context context) {
        super(context);
    }

    public ItemSendText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSendText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bound in bindViews; setTextContent writes to it, so it has to run after binding.
     */
    private AppCompatTextView textView;

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_send_text, this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        textView = findViewById(R.id.tv_text);

        setBubbleStyle(2);
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onLongClick(v);
                }
                return true;
            }
        });
    }

    @Override
    public void checkNeedSend() {
        super.checkNeedSend();

        showUploading();
        updateBurnState();
        // The flag is cleared before the request starts, so while the send is pending the content
        // reads as not needing a send.
        chatContent.setNeedSend(false);
        // Unlike the other rows, the row's data value is sent along with md.
        ChatPresenter.getInstance().sendMessage(isGroup, userId, targetId, 0, 1, chatContent.getContent().getMid(), chatContent.getContent().getMd(), chatContent.getContent().getData(), new ProtoSendCallback<Pbmsg.MessageToResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbmsg.MessageToResponse messageToResponse) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, messageToResponse);
                // A reply with another sequence value or no body returns early and leaves the row
                // showing as uploading.
                if (sequence != com.selreno.hyt.wedate.Constants.sequenceA || messageToResponse == null) {
                    return;
                }

                if (messageToResponse.getStatus() == Pbct.Errors.None) {
                    // Success keeps md and data as they are and only takes the server's mid.
                    chatContent.setFailed(false).setUpload(false).setNeedSend(false);
                    chatContent.getContent().setMid(messageToResponse.getMid());
                    showSent();
                } else {
                    // A non-None status is handled like a transport error: with a ChatActivity on
                    // the stack the mid becomes its last mid plus one, so 41 becomes 42.
                    ChatActivity activity = ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                    if (activity != null) {
                        chatContent.getContent().setMid(activity.getLastMid() + 1);
                    }

                    chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                    showFailed();
                }
            }

            @Override
            public void onError(int errorCode, String md) {
                super.onError(errorCode, md);

                ChatActivity activity = ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                if (activity != null) {
                    chatContent.getContent().setMid(activity.getLastMid() + 1);
                }

                chatContent.setFailed(true).setUpload(false).setNeedSend(false);
                showFailed();
            }
        });
    }

    /**
     * The raw text is shown when md is empty, yields nothing, has no appoint list, or parsing
     * throws JSONException.
     */
    public void setTextContent(String text) {
        if (TextUtils.isEmpty(chatContent.getContent().getMd())) {
            textView.setText(text);
            return;
        }

        try {
            SingleText singleText = JSON.parseObject(chatContent.getContent().getMd(), SingleText.class);
            if (singleText == null) {
                textView.setText(text);
                return;
            }

            List<SingleText.Appoint> appoints = singleText.getAppoint();
            if (appoints == null || appoints.isEmpty()) {
                textView.setText(text);
                return;
            }

            // Each appoint entry names one mentioned uid. The text is rewritten across iterations,
            // so later entries match against text already changed by earlier ones.
            for (SingleText.Appoint appoint : appoints) {
                Pbct.UserInfo userInfo = APP.Companion.getUserInfo();
                // With no logged-in user the raw text is set and the loop goes on; the setText
                // after the loop then overwrites it.
                if (userInfo == null) {
                    textView.setText(text);
                    continue;
                }

                // A mention of the current user is left as typed.
                if (appoint.getUid() == userInfo.getUid()) {
                    continue;
                }

                APP app = APP.Companion.getInstance();
                if (app == null) {
                    continue;
                }

                UserDao<DBUser> userDao = app.getUserDao();
                if (userDao == null) {
                    continue;
                }

                // Only users found in the local user table with a non-empty note are rewritten;
                // others keep their name.
                DBUser user = userDao.load(appoint.getUid());
                if (user != null && !TextUtils.isEmpty(user.getNote())){
                    // Pattern.quote makes the name match literally and the trailing space is part
                    // of the match, so "@Ann hi" with name Ann and note Boss becomes "@Boss hi",
                    // while "@Ann," before a comma is not matched.
                    Pattern pattern = Pattern.compile(String.format(Locale.getDefault(), "@%s ", Pattern.quote(user.getName())));
                    Matcher matcher = pattern.matcher(text);
                    if (!matcher.find()) {
                        continue;
                    }
                    String src = text.substring(matcher.start(), matcher.end());
                    String dst = "@" + user.getNote() + " ";
                    // String.replace swaps every copy of the matched text, not only the first one
                    // found.
                    text = text.replace(src, dst);
                }
            }

            textView.setText(text);
        } catch (JSONException e) {
            textView.setText(text);
        }
    }
}
