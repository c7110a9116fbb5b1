/*
 * Lets the user rename a group. The group id comes from the launching intent, and the typed name
 * is checked when the confirm button is tapped before a set-group-info request is sent through
 * ChatPresenter. On a success status the screen updates the locally stored follow record, posts a
 * ModifyGroupNameBus event so other screens can refresh, and closes. groupName is captured at
 * click time and reused later in the async callback.
 */
package com.selreno.hyt.wedate.view.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ModifyGroupNameBus
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import org.greenrobot.eventbus.EventBus
import www.dittor.chat.Pbct
import www.dittor.chat.Pbgroup

class ModifyGroupNameActivity : BaseActivity() {

    private var groupId = 0L
    private var groupName = ""
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        setStatusBarMode()
    }

    override fun initViews() {
        super.initViews()

        // If the extra is absent, groupId stays 0 and a confirmed rename is still sent with gid 0.
        groupId = intent.getLongExtra("intent_to_modify_group_name_gid", 0L)
    }

    override fun initListeners() {
        super.initListeners()

        findViewById<TextView>(R.id.back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.define).setOnClickListener {

            val etGroup = findViewById<EditText>(R.id.et_group)
            groupName = etGroup.text.toString()

            // The first check catches "". The second catches input such as "   ", which is not
            // empty but trims to "". Only the untrimmed text is submitted, so " Team " keeps its
            // spaces.
            if (TextUtils.isEmpty(groupName)) {
                showToast(this, "名称不能为空")
            } else if (groupName.trim().isEmpty()) {
                showToast(this, "名称不能全为空格")
            } else {
                submitGroupName()
            }
        }
    }

    /**
     * 更新名称
     */
    private fun submitGroupName() {

        val groupInfo = Pbgroup.GroupSetGroupInfo.newBuilder()
                .setGid(groupId)
                .addAllName(arrayListOf(this.groupName))
                .build()

        ChatPresenter.getInstance().setGroupInfo(groupInfo, object : ProtoSendCallback<Pbgroup.GroupSetGroupInfoResponse>() {
            override fun onSucceeded(seq: Long, data: Pbgroup.GroupSetGroupInfoResponse?) {
                super.onSucceeded(seq, data)

                // The response is handled only when its sequence equals Constants.sequenceA and
                // data is non-null. Otherwise nothing is shown and the screen stays open.
                if (seq == Constants.sequenceA && data != null) {

                    when (data.status) {

                        Pbct.Errors.None -> {
                            showToast(this@ModifyGroupNameActivity, "修改成功")

                            // The local row is renamed only if followDao already holds this group.
                            // The event is posted either way.
                            val findById = APP.getInstance()?.followDao?.findById(groupId)
                            if (findById != null){
                                findById.name = groupName
                                APP.getInstance()?.followDao?.updateInTx(findById)
                            }

                            EventBus.getDefault().post(ModifyGroupNameBus(groupId, groupName))

                            finish()
                        }

                        else -> showToast(this@ModifyGroupNameActivity, "修改失败")
                    }
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                // Send errors are reported by code and the screen stays open, so the user can tap
                // confirm again.
                showErrorMessage(this@ModifyGroupNameActivity, errorCode)
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_modify_group_name

}
