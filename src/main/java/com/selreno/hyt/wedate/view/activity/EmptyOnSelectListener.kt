/*
 * Shared no-op picker listener that ignores every option selection change callback.
 */
package com.selreno.hyt.wedate.view.activity

internal object EmptyOnSelectListener : com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener {
    override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {

    }
}
