/*
 * Runs the notification settings screen. On each resume a disabled switch and a tip text mirror
 * whether the system allows this app's notifications. The sound and vibration switches read and
 * write per-user boolean preferences whose keys end in the user's uid. The show switch flips a
 * temporary flag in the shared MuteMemory singleton, then sends the whole mute state as JSON to
 * the server under the name "mute". If that request fails, the flag and the switch are restored
 * without the request being sent again.
 */
package com.selreno.hyt.wedate.view.activity

import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.view.View
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.callback.ProtoResponseCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.ConversationMarkManager as MuteMemory
import com.selreno.hyt.wedate.view.model.NetworkModel
import com.google.protobuf.GeneratedMessageV3
import kotlinx.android.synthetic.main.activity_setting_message.*

/**
 * 消息通知
 */
class SettingMessageActivity : BaseActivity() {
    
    override fun getLayoutId(): Int = R.layout.activity_setting_message

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        setStatusBarMode()
        // The user cannot toggle this switch; it only reflects the system setting.
        switch_notice.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        // Read in onResume so the switch and tip refresh after the user returns from the system
        // settings.
        val areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        switch_notice.isChecked = areNotificationsEnabled
        textView_setting_tip.visibility = View.VISIBLE
        if (!areNotificationsEnabled) {
            textView_setting_tip.text = getString(R.string.setting_notification_close_tip)
        } else {
            textView_setting_tip.text = getString(R.string.setting_notification_open_tip)
        }
    }

    override fun initViews() {
        super.initViews()
        val voice = AppPrefs.get("notice_voice_${APP.getUserInfo()?.uid}", false) as Boolean
        val vibrate = AppPrefs.get("notice_vibrate_${APP.getUserInfo()?.uid}", false) as Boolean
        
        switch_sound.isChecked = voice
        switch_shock.isChecked = vibrate
        // The switch is on exactly when no temporary mute flag is set.
        switch_show.isChecked = !MuteMemory.getInstance().hasTempFlag()
    }

    override fun initListeners() {
        super.initListeners()
        back.setOnClickListener { finish() }
        setupShowSwitchListener()
        switch_sound.setOnCheckedChangeListener { _, isChecked ->
            AppPrefs.put("notice_voice_${APP.getUserInfo()?.uid}", isChecked)
        }
        switch_shock.setOnCheckedChangeListener { _, isChecked ->
            AppPrefs.put("notice_vibrate_${APP.getUserInfo()?.uid}", isChecked)
        }
    }

    private fun setupShowSwitchListener() {
        switch_show.setOnCheckedChangeListener { _, checked ->
            MuteMemory.getInstance().setTempFlag(!checked)
            // The flag is set before sending, so the JSON already carries the new state.
            sendMuteConfig(checked)
        }
    }
    
    private fun sendMuteConfig(newStateFlag: Boolean) {
        val muteMemory = MuteMemory.getInstance()
        val msg = muteMemory.toJsonString()
        DebugLog.error("-->> mute config: $msg")
        
        val networkModel = NetworkModel()
        networkModel.updateConfigByName("mute", msg, object : ProtoResponseCallback {
            override fun onProtoResponse(success: Boolean, msgId: Int, response: GeneratedMessageV3?) {
                // Any failure or nonzero msgId counts as rejection.
                if (!success || msgId != 0) {
                    // Roll back the local flag and the switch without triggering the listener again
                    MuteMemory.getInstance().setTempFlag(newStateFlag)
                    // Detaching first keeps the reset from firing the listener and sending another
                    // request.
                    switch_show.setOnCheckedChangeListener(null)
                    switch_show.isChecked = !newStateFlag
                    setupShowSwitchListener()
                }
            }
        })
    }
}
