/*
 * Shared permission action that does nothing with the reported permission list.
 */
package com.selreno.hyt.wedate.view.activity

internal object EmptyPermissionCallback : com.yanzhenjie.permission.Action<List<String>> {
    override fun onAction(list: List<String>) {

    }
}
