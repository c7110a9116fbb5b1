/*
 * Turns call-related broadcasts into a PhoneState, stores it in the shared companion field and
 * posts it on the default EventBus. An outgoing-call broadcast sets CALL_OUT directly. Any other
 * broadcast reads the current call state from TelephonyManager.
 */
package com.selreno.hyt.wedate.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.selreno.hyt.wedate.bean.bus.DispatchPhoneState
import com.selreno.hyt.wedate.tools.DebugLog
import org.greenrobot.eventbus.EventBus

class PhoneStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        val action = intent.action
        if (action.isNullOrEmpty()) return
        // This check comes before the context null check, so an outgoing call is reported even
        // when context is null.
        if (action == Intent.ACTION_NEW_OUTGOING_CALL) { // 拨出
            state = PhoneState.CALL_OUT
            DebugLog.error("--->>  phone state: $state.")
            dispatchState()
            return
        }
        if (context == null) return
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        when (tm.callState) {
            TelephonyManager.CALL_STATE_RINGING -> { //来电
                state = PhoneState.CALL_IN
                DebugLog.error("--->>  phone state: $state.")
                dispatchState()
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> { //通话
                state = PhoneState.LISTEN
                DebugLog.error("--->>  phone state: $state.")
                dispatchState()
            }
            TelephonyManager.CALL_STATE_IDLE -> { //挂断
                state = PhoneState.IDLE
                DebugLog.error("--->>  phone state: $state.")
                dispatchState()
            }
        }
    }

    private fun dispatchState() {
        // Each call posts a new event with the current state, so subscribers also get repeats of
        // the same state.
        EventBus.getDefault().post(DispatchPhoneState(state))
    }

    enum class PhoneState {
        IDLE,
        CALL_OUT,
        LISTEN,
        CALL_IN
    }

    companion object {
        /**
         * Last state seen in this process; any code can read it but only this receiver writes it.
         * It is IDLE until the first broadcast.
         */
        var state: PhoneState = PhoneState.IDLE
            private set
    }
}
