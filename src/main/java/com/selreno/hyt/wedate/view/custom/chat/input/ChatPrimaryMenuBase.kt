package com.selreno.hyt.wedate.view.custom.chat.input

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import com.selreno.hyt.wedate.bean.chatitem.SingleText

/**
 * chat primary menu
 */
abstract class ChatPrimaryMenuBase : RelativeLayout {

    protected var activity: Activity? = null

    protected var inputManager: InputMethodManager? = null

    protected var listener: Listener? = null

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initContext(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initContext(context)
    }

    constructor(context: Context) : super(context) {
        initContext(context)
    }

    private fun initContext(context: Context){
        // The view must be created with an Activity context; any other context makes this cast
        // throw.
        activity = context as Activity
        inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * set primary chat menu listener
     *
     * @param listener  listener
     */
    fun setChatPrimaryMenuListener(listener: Listener){
        this.listener = listener
    }

    /**
     * input EditText
     */
    abstract val input: EditText?

    /**
     * delete input last character
     */
    abstract fun deleteLast()

    /**
     * insert @
     *
     * @param appoint   appoint entity
     * @param isInsertAt    whether a trailing @ already typed in the input is replaced
     */
    abstract fun insertAppoint(appoint: SingleText.Appoint, isInsertAt: Boolean)


    abstract fun insertEmoji(emoji: String)

    /**
     * reset default
     */
    abstract fun resetToDefault()

    /**
     * clear panels
     */
    abstract fun clearPanels()

    /**
     * hide software keyboard
     */
    fun hideSoftInput(){
        // Compares the whole soft input mode, so it returns early only when the mode equals
        // STATE_HIDDEN with no other flags set.
        if(activity?.window?.attributes?.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            return
        // Hiding needs the window token of the focused view; with no focused view nothing is
        // hidden.
        if(activity?.currentFocus != null){
            inputManager?.hideSoftInputFromWindow(activity?.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    interface Listener{

        /**
         * Fired by the implementation when a single "@" is inserted in one edit.
         */
        fun onAtTyped()

        /**
         * user send message
         * @param content   message content
         * @param appoints  appoint list
         */
        fun onSend(content: String, appoints: ArrayList<SingleText.Appoint>?)

        fun onVoiceModeChanged(enter: Boolean)

        fun onMoreClicked()

        fun onFireChanged(open: Boolean)

        fun onInputFocused()

        fun onEmojiToggled(open: Boolean)

    }


}
