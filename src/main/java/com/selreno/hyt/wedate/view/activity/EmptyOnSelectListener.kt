package com.selreno.hyt.wedate.view.activity

/**
 * Ignores all three selected option indexes.
 */
internal object EmptyOnSelectListener : com.b.a.d.d_2 {
    override fun a(options1: Int, options2: Int, options3: Int) {

    }
}
