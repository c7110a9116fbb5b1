/*
 * Centered full-width dialog for entering a new group name: Close clears the field and dismisses
 * the dialog, while OK passes the trimmed text to the listener and then dismisses it.
 */
package com.selreno.hyt.wedate.view.custom.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.R.id as ViewIds
import com.selreno.hyt.wedate.view.custom.NoEmojiEditText

class RenameGroupDialog(context: Context?, themeResId: Int): Dialog(context, themeResId) {

    /**
     * Must be assigned before OK is pressed, because a null listener makes the OK click throw.
     */
    var listener: TextConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_modify_name_dialog)

        window!!.also { window->
            window.setGravity(Gravity.CENTER)
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        findViewById<TextView>(ViewIds.close).setOnClickListener {
            // Clearing the field before cancel means it starts empty if the same dialog is shown
            // again; the OK path does not clear it.
            findViewById<NoEmojiEditText>(ViewIds.et_group).setText("")
            cancel()
        }
        findViewById<Button>(ViewIds.ok).setOnClickListener {
            val editText = findViewById<NoEmojiEditText>(ViewIds.et_group)
            // Leading and trailing whitespace is removed, so input made only of spaces arrives as
            // an empty string.
            listener!!.onConfirm(editText.text.toString().trim())
            cancel()
        }
    }

    /**
     * Callback that receives the confirmed name.
     */
    interface TextConfirmListener {
        fun onConfirm(text: String)
    }
}
