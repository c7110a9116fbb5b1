/*
 * Logs an error when the calendar permission request is denied; the list of denied permissions is
 * ignored.
 */
package com.selreno.hyt.wedate.view.custom.chat.list

import com.selreno.hyt.wedate.tools.DebugLog
import com.yanzhenjie.permission.Action

object CalendarPermissionFailedCallback: Action<List<String>> {

    override fun onAction(permissions: List<String>?) {
        DebugLog.error("--->> calendar: permissions failed.")
    }
}
