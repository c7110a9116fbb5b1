/*
 * Shared permission action that only logs a calendar permission failure, ignoring which
 * permissions were listed.
 */
package com.selreno.hyt.wedate.view.activity

import com.selreno.hyt.wedate.tools.DebugLog

internal object PermissionDeniedCallback : com.yanzhenjie.permission.Action<List<String>> {
    override fun onAction(list: List<String>) {
        DebugLog.error("--->> calendar: permissions failed.")
    }
}
