package com.selreno.hyt.wedate.view.activity

/**
 * Shared no-op for permission results that need no handling.
 */
internal object EmptyPermissionCallback : com.yanzhenjie.permission.a_2<List<String>> {
    override fun a(list: List<String>) {

    }
}
