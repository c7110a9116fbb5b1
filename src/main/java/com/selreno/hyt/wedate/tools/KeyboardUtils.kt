/*
 * Hides the soft keyboard for the view that currently has focus in the given activity. It does
 * nothing when the input method isn't active or when there is no focused view or window token.
 */
package com.selreno.hyt.wedate.tools

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * @Description: 键盘工具类, {1 隐藏}
 */
class KeyboardUtils {
    fun hideKeyboard(context: Activity){
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (imm.isActive && context.currentFocus != null) {
            if (context.currentFocus!!.windowToken != null) {
                imm.hideSoftInputFromWindow(context.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
