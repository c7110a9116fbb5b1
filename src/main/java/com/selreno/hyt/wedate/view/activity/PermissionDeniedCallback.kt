package com.selreno.hyt.wedate.view.activity

import com.selreno.hyt.wedate.tools.DebugLog

/**
 * Only logs the denied list and shows the user nothing.
 */
internal object PermissionDeniedCallback : com.yanzhenjie.permission.a_2<List<String>> {
    override fun a(list: List<String>) {
        DebugLog.error("--->> calendar: permissions failed.")
    }
}
