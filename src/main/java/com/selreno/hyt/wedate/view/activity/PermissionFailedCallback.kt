/*
 * Logs a fixed error message whenever the permission library reports denied permissions, using one
 * shared instance that the companion object creates.
 */
package com.selreno.hyt.wedate.view.activity

import com.selreno.hyt.wedate.tools.DebugLog
import com.yanzhenjie.permission.Action

internal class PermissionFailedCallback<T> private constructor() : Action<List<String>> {
    override fun onAction(data: List<String>) {
        DebugLog.error("--->> calendar: permissions failed.")
    }
    companion object {
        val instance = PermissionFailedCallback<Unit>()
    }
}
