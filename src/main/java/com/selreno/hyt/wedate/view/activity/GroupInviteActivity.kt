/*
 * Shows a group invitation. It loads the group by the id passed as "intent_group_invite_gid",
 * fills in the name, the member count and a combined avatar of up to nine members, and lets the
 * user ask to join. If the group query shows the signed-in user is already a member, it opens
 * ChatActivity for the group at once and closes. Each server reply arrives through a
 * ProtoSendCallback and is ignored unless its sequence equals Constants.sequenceA and the response
 * is non-null; only status None is acted on, and onError shows an error message. A join that
 * succeeds without approval opens the group chat the same way.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader
import www.dittor.chat.Pbct
import www.dittor.chat.Pbgroup
import www.dittor.chat.Pbuser

class GroupInviteActivity : BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
    }

    /**
     * Read from the intent in initViews; 0 means the extra is missing, and then no group query is
     * made.
     */
    private var groupId: Long = 0

    override fun initViews() {
        super.initViews()
        groupId = intent.getLongExtra("intent_group_invite_gid",0);
        // With no group id there is nothing to query, so the screen keeps its layout defaults.
        if(groupId == 0.toLong()){
            return
        }
        ChatPresenter.getInstance()
                .groupQueryInfo(groupId,true,object : ProtoSendCallback<Pbgroup.GroupQueryInfoResponse>() {
                    override fun onSucceeded(seq: Long, response: Pbgroup.GroupQueryInfoResponse?) {
                        super.onSucceeded(seq, response)
                        if(seq != Constants.sequenceA || response == null){
                            return;
                        }
                        when (response!!.status) {
                            Pbct.Errors.None ->{
                                findViewById<TextView>(R.id.tv_group_name).text = response.group.name
                                // Member count followed by a unit suffix, e.g. 12 members gives
                                // "12人".
                                val mems = response.group.membersCount.toString() + "人"
                                findViewById<TextView>(R.id.tv_mems).text = mems
                                val uids = ArrayList<Long>();
                                // With no members, uids stays empty, so the avatar request is
                                // skipped and the check below treats the user as not a member.
                                if(response.group.membersCount > 0){
                                    uids.addAll(response.group.membersList)
                                    loadMemberAvatars(uids)
                                }
                                val me = APP.getUserInfo()
                                // A user already in the member list needs no join, so the chat
                                // opens and this screen closes.
                                if (uids.contains(me!!.uid)) {
                                    //进群
                                    startActivity(Intent(this@GroupInviteActivity, ChatActivity::class.java)
                                            .putExtra("intent_to_chat_group",true)
                                            .putExtra("intent_to_chat_user_info",groupId))
                                    finish();
                                }else {
                                    // Join type None gets the first button style and Approval gets
                                    // the grey one; any other join type leaves the button as laid
                                    // out.
                                    if (response.group.gjt == Pbct.GroupJoinTypes.GJT_None) {
                                       updateJoinButton(true)
                                    } else if (response.group.gjt == Pbct.GroupJoinTypes.GJT_Approval) {
                                       updateJoinButton(false)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }

                    override fun onError(seq: Int, message: String?) {
                        super.onError(seq, message)
                        showErrorMessage(this@GroupInviteActivity,seq)
                    }
                })
    }

    /**
     * Records which style updateJoinButton last applied.
     */
    private var joined: Boolean = false

    /**
     * Switches the group button between two looks: true gives white text on the send-button
     * background, false gives gray text on a gray background.
     */
    private fun updateJoinButton(join: Boolean) {
        if (join) {
            joined = true
            findViewById<Button>(R.id.btn_group).text = "进入该群"
            findViewById<Button>(R.id.btn_group).setTextColor(ContextCompat.getColor(this,R.color.white))
            findViewById<Button>(R.id.btn_group).setBackgroundResource(R.drawable.send_msg_btn_background_frid)
        } else {
            joined = false
            findViewById<Button>(R.id.btn_group).text = "申请加入"
            findViewById<Button>(R.id.btn_group).setTextColor(ContextCompat.getColor(this,R.color.color_8f8f8f))
            findViewById<Button>(R.id.btn_group).setBackgroundResource(R.drawable.send_gray_background)
        }
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<TextView>(R.id.add_back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_group).setOnClickListener {
            if (joined) {
                requestJoin()
            } else {

                requestJoin()
            }
        }
    }

    /**
     * Asks for the members' user info and merges their avatars into the single avatar view.
     */
    private fun loadMemberAvatars(uids: ArrayList<Long>) {
        ChatPresenter.getInstance()
                .queryUserInfoByUids(uids, object : ProtoSendCallback<Pbuser.UserQueryInfo2Response>() {
                    override fun onSucceeded(seq: Long, response: Pbuser.UserQueryInfo2Response?) {
                        super.onSucceeded(seq, response)
                        if(seq != Constants.sequenceA || response == null){
                            return;
                        }
                        when (response!!.status) {
                            Pbct.Errors.None -> {
                                if(response.usersCount > 0){
                                    val avatars = ArrayList<String>()
                                    for(user in response.usersList){
                                        // Takes at most nine avatars in member order and skips
                                        // users with an empty avatar without counting them.
                                        // Example: with 12 users and the third one blank, the list
                                        // gets users 1, 2 and 4 through 10.
                                        if (avatars.size < 9) {
                                            if (!TextUtils.isEmpty(user.avatar)) {
                                                avatars.add(MediaFileUtils.resolveUrl(user.avatar));
                                            }
                                        }
                                    }
                                    // Each tile is the chat avatar width in pixels, with 3-unit
                                    // gaps in a light gray colour; the loader is also given the
                                    // follow DAO and this group's id.
                                    AvatarLoader.with(this@GroupInviteActivity)
                                            .size(resources.getDimension(R.dimen.item_chat_avatar_width).toInt())
                                            .gap(3)
                                            .placeholder(R.mipmap.img_def_avatar)
                                            .gapColor(Color.parseColor("#E8E8E8"))
                                            .urls(*avatars.toTypedArray())
                                            .store(APP.getInstance()?.followDao)
                                            .groupId(groupId)
                                            .into(findViewById(R.id.avatar))
                                            .load()
                                }
                            }
                            else -> {
                            }
                        }
                    }

                    // Passes seq to showErrorMessage, and the screen stays open.
                    override fun onError(seq: Int, message: String?) {
                        super.onError(seq, message)
                        showErrorMessage(this@GroupInviteActivity,seq)
                    }
                });
    }

    /**
     * Sends a join request for groupId with empty strings as the other two arguments; the reply
     * type decides what happens next.
     */
    private fun requestJoin() {
        ChatPresenter.getInstance()
                .groupJoin(groupId,"","",object : ProtoSendCallback<Pbgroup.GroupJoinResponse>() {
                    override fun onSucceeded(seq: Long, response: Pbgroup.GroupJoinResponse?) {
                        super.onSucceeded(seq, response)
                        if(seq != Constants.sequenceA || response == null){
                            return;
                        }
                        when (response!!.status) {
                            Pbct.Errors.None -> {
                                // GJRT_None means the user joined directly and goes to the chat;
                                // GJRT_Submitted only shows a toast; GJRT_Token does nothing here.
                                if(response.gjrt == Pbgroup.GroupJoinResponseTypes.GJRT_None){
                                    openChat();
                                }else if(response.gjrt == Pbgroup.GroupJoinResponseTypes.GJRT_Token){
                                }else if(response.gjrt == Pbgroup.GroupJoinResponseTypes.GJRT_Submitted){
                                    showToast(this@GroupInviteActivity,"申请成功")
                                }
                            }
                            else -> {
                            }
                        }
                    }

                    // Same handling as the other requests: seq goes to showErrorMessage and
                    // nothing else changes.
                    override fun onError(seq: Int, message: String?) {
                        super.onError(seq, message)
                        showErrorMessage(this@GroupInviteActivity,seq)
                    }
                })


    }

    /**
     * Opens ChatActivity in group mode with groupId under the user-info extra, the same extras as
     * the already-member path. It then finishes this screen, so going back does not return to the
     * invite.
     */
    private fun openChat() {
        startActivity(Intent(this@GroupInviteActivity, ChatActivity::class.java)
                .putExtra("intent_to_chat_group",true)
                .putExtra("intent_to_chat_user_info",groupId))
        finish();
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_invite
    }
}
