/*
 * Implements the chat input bar: it inflates its layout, wires every button and the text field to
 * one click handler, and switches between text entry, voice mode, the emoji panel and the "more"
 * panel. The flags emojiShown and moreShown follow which panel is open; every mode change resets
 * them and the matching icons together. Mentions added through insertAppoint are recorded in
 * appointPatterns, pruned by the text watcher when a multi-character piece is removed, and handed
 * to the listener on send. Each user action is reported through the listener and activity helpers
 * from ChatPrimaryMenuBase.
 */
package com.selreno.hyt.wedate.view.custom.chat.input

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.chatitem.SingleText
import com.selreno.hyt.wedate.tools.CommonUtils
import com.selreno.hyt.wedate.tools.TextCodec
import com.selreno.hyt.wedate.view.custom.emoji.CenteredImageSpan
import java.util.regex.Pattern

/**
 * chat primary menu
 */
class ChatPrimaryMenu : ChatPrimaryMenuBase, View.OnClickListener{

    override var input: EditText? = null

    private var voiceKeyboardView: View? = null

    private var editTextLayout: RelativeLayout? = null

    private var voiceModeView: View? = null

    private var sendView: View? = null

    private var fireButton: Button? = null

    private var smileButton: Button? = null

    private var moreButton: Button? = null

    private var keyDown = false

    /**
     * True while the emoji panel is open; the smile icon shows the keyboard glyph in that state.
     */
    private var emojiShown = false

    /**
     * True while the "more" panel is open; this picks the add or added icon on the next toggle.
     */
    private var moreShown = false

    /**
     * Burn toggle state, flipped on each press of the fire button and reported through
     * onFireChanged.
     */
    private var fireOn = false

    private val appointPatterns = HashMap<Pattern, SingleText.Appoint>()

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }


    private fun initView(context: Context, attrs: AttributeSet?) {

        LayoutInflater.from(context).inflate(R.layout.widget_chat_primary_menu, this)
        input = findViewById(R.id.et_sendmessage)
        voiceModeView = findViewById(R.id.btn_mode_voice)
        voiceKeyboardView = findViewById(R.id.btn_voice_keyboard)
        editTextLayout = findViewById(R.id.edittext_layout)
        sendView = findViewById(R.id.btn_send)
        moreButton = findViewById(R.id.btn_more)
        fireButton = findViewById(R.id.btn_fire)
        smileButton = findViewById(R.id.btn_smile)
        editTextLayout!!.setBackgroundResource(R.drawable.shape_input_box_normal)

        // emojiShown is still false here, so the view always starts with the emoji icon.
        if(emojiShown) {
            smileButton?.setBackgroundResource(R.mipmap.btn_chat_key)
        } else {
            smileButton?.setBackgroundResource(R.mipmap.btn_chat_emoj)
        }

        sendView!!.setOnClickListener(this)
        voiceKeyboardView!!.setOnClickListener(this)
        voiceModeView!!.setOnClickListener(this)
        moreButton!!.setOnClickListener(this)
        input!!.setOnClickListener(this)
        smileButton!!.setOnClickListener(this)
        fireButton!!.setOnClickListener(this)
        // Focus is cleared before the focus listener is attached, so this call never triggers
        // showTextInput.
        input!!.clearFocus()
        input!!.onFocusChangeListener = object : View.OnFocusChangeListener {

            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    editTextLayout!!.setBackgroundResource(R.drawable.shape_input_box_active)
                    showTextInput()
                } else {
                    editTextLayout!!.setBackgroundResource(R.drawable.shape_input_box_normal)
                }
            }
        }

        input!!.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Only removals or replacements of two or more characters are checked, such as the
                // whole "@Ann " image span going at once; single-character deletes leave the map
                // as it is.
                if (count > 1) {
                    val appoint = s.subSequence(start, start + count).toString()
                    for(entry in appointPatterns.entries){
                        if(entry.key.matcher(appoint).matches()){
                            // Only the first exact match is removed; breaking right after the
                            // removal stops the loop before it advances over the changed map.
                            appointPatterns.remove(entry.key)
                            break
                        }
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Fires only when exactly one "@" is typed and nothing is replaced, so pasting "@"
                // inside longer text does not trigger it.
                if (before == 0 && count == 1 && s.subSequence(start, start + count).toString() == "@") {
                    listener?.onAtTyped()
                }

                // With any text the send button replaces the "more" button; when the field is
                // empty they switch back.
                if (!TextUtils.isEmpty(s)) {
                    moreButton!!.visibility = View.GONE
                    sendView!!.visibility = View.VISIBLE
                } else {
                    moreButton!!.visibility = View.VISIBLE
                    sendView!!.visibility = View.GONE
                }
            }

        })
        input!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == 0) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    keyDown = true
                } else if (event.action == KeyEvent.ACTION_UP) {
                    keyDown = false
                }
            }
            // Returning false leaves the key event to the EditText's normal handling.
            false
        }
    }

    override fun insertAppoint(appoint: SingleText.Appoint, isInsertAt: Boolean) {
        // Mentions with an empty name or a uid of zero or less are ignored.
        if (!TextUtils.isEmpty(appoint.name) && appoint.uid > 0) {
            val nickname = '@'.toString() + appoint.name + ' '
            // Pattern.quote makes the nickname match literally; for the name "Ann" the key matches
            // exactly "@Ann ", including the trailing space.
            appointPatterns[Pattern.compile(Pattern.quote(nickname))] = appoint
            val spannable = Spannable.Factory.getInstance().newSpannable(nickname)
            val bitmap: Bitmap = TextCodec.renderTextBitmap(
                nickname, input!!.textSize,
                ContextCompat.getColor(context, R.color.colorPrimary)
            )
            val span = CenteredImageSpan(context, bitmap)
            // The span covers the whole nickname, so it shows as one colored image and is removed
            // as a single multi-character block.
            spannable.setSpan(span, 0, nickname.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (isInsertAt) {
                val inputText: String? = input!!.text.toString()
                if (!(inputText == null || inputText.isEmpty())) {
                    // If the input ends with "@", as in "hi @", a delete key is sent so that
                    // appending "@Ann " does not leave a doubled "@".
                    val str = inputText.substring(inputText.length - 1, inputText.length)
                    if ("@" == str) {
                        val event = KeyEvent(
                            0, 0, KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE
                        )
                        input?.dispatchKeyEvent(event)
                    }
                }
            }
            input?.append(spannable)
        }
    }

    override fun insertEmoji(emoji: String) {
        input?.append(emoji)
    }

    override fun deleteLast() {
        val text = input?.text
        if (!TextUtils.isEmpty(text)) {
            val event = KeyEvent(
                0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0,
                0, KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE
            )
            input?.dispatchKeyEvent(event)
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btn_send) {
            val text = input!!.text.toString()
            // Input that is empty or only whitespace shows a toast and returns, leaving both the
            // text and the mentions in place.
            if (text.trim().isEmpty()) {
                CommonUtils.showToast(
                    context,
                    context.getString(R.string.do_not_send_empty_message), Toast.LENGTH_SHORT
                )
                return
            }

            // The listener gets a list of every recorded mention, or null when there are none; the
            // map and the text are cleared afterwards in either case.
            if (appointPatterns.isNotEmpty()) {
                val appoints = ArrayList<SingleText.Appoint>()
                for (appoint in appointPatterns.entries) {
                    appoints.add(appoint.value)
                }
                listener?.onSend(text, appoints)
            } else {
                listener?.onSend(text, null)
            }
            appointPatterns.clear()
            input!!.setText("")
        } else if (id == R.id.btn_mode_voice) {
            enterVoiceMode()
        } else if (id == R.id.btn_voice_keyboard) {
            showEditMode()
            listener?.onVoiceModeChanged(false)
        } else if (id == R.id.btn_more) {
            // Opening "more" brings the text layout back and closes the emoji state. If moreShown
            // was false, the "added" icon is shown and the flag becomes true.
            voiceModeView!!.visibility = View.VISIBLE
            voiceKeyboardView!!.visibility = View.GONE
            editTextLayout!!.visibility = View.VISIBLE
            smileButton?.setBackgroundResource(R.mipmap.btn_chat_emoj)
            emojiShown = false
            if (moreShown) {
                moreButton?.setBackgroundResource(R.mipmap.btn_chat_add)
            } else {
                moreButton?.setBackgroundResource(R.mipmap.btn_chat_added)
            }
            moreShown = !moreShown
            listener?.onMoreClicked()
        } else if (id == R.id.et_sendmessage) {
            showTextInput()
        } else if (id == R.id.btn_smile) {
            moreButton?.setBackgroundResource(R.mipmap.btn_chat_add)
            moreShown = false
            // When the emoji panel is open, showEditMode resets emojiShown to false before the
            // listener call, so onEmojiToggled receives false and the keyboard is asked to show.
            if (emojiShown) {
                smileButton?.setBackgroundResource(R.mipmap.btn_chat_emoj)
                showEditMode()
                showKeyboard()
                listener?.onEmojiToggled(emojiShown)
            } else {
                // Otherwise the flag becomes true and the listener receives true; the panel itself
                // is left to the listener.
                smileButton?.setBackgroundResource(R.mipmap.btn_chat_key)
                emojiShown = !emojiShown
                listener?.onEmojiToggled(emojiShown)
            }
        }else if (id == R.id.btn_fire) {
            if (fireOn) {
                fireButton?.setBackgroundResource(R.mipmap.btn_chat_flame)
            } else {
                fireButton?.setBackgroundResource(R.mipmap.btn_chat_flamed)
            }
            fireOn = !fireOn
            listener?.onFireChanged(fireOn)
        }
    }

    override fun resetToDefault() {
        moreButton?.setBackgroundResource(R.mipmap.btn_chat_add)
        smileButton?.setBackgroundResource(R.mipmap.btn_chat_emoj)
        voiceKeyboardView?.visibility = View.GONE
        voiceModeView?.visibility = View.VISIBLE
        emojiShown = false
        moreShown = false
    }

    override fun clearPanels() {
    }

    /**
     * Runs on focus gain and on taps on the field; it closes both panel states and resets their
     * icons before telling the listener.
     */
    private fun showTextInput(){
        editTextLayout!!.setBackgroundResource(R.drawable.shape_input_box_active)
        moreButton?.setBackgroundResource(R.mipmap.btn_chat_add)
        smileButton?.setBackgroundResource(R.mipmap.btn_chat_emoj)
        voiceKeyboardView?.visibility = View.GONE
        voiceModeView?.visibility = View.VISIBLE
        emojiShown = false
        moreShown = false
        listener?.onInputFocused()
    }

    private fun enterVoiceMode(){
        prepareVoiceMode()
        listener?.onVoiceModeChanged(true)
    }

    private fun prepareVoiceMode(){
        // The soft keyboard is hidden before the edit layout is hidden. Send is hidden and "more"
        // is shown whatever the text, because the field is not visible.
        hideSoftInput()
        editTextLayout?.clearFocus()
        editTextLayout?.visibility = View.GONE
        voiceModeView?.visibility = View.GONE
        voiceKeyboardView?.visibility = View.VISIBLE
        sendView?.visibility = View.GONE
        moreButton?.visibility = View.VISIBLE
        moreButton?.setBackgroundResource(R.mipmap.btn_chat_add)
        smileButton?.setBackgroundResource(R.mipmap.btn_chat_emoj)
        emojiShown = false
        moreShown = false
    }

    private fun showEditMode(){
        editTextLayout?.visibility = View.VISIBLE
        voiceKeyboardView?.visibility = View.GONE
        voiceModeView?.visibility = View.VISIBLE
        input?.requestFocus()
        // The send/more choice is worked out again from the current text, because the text watcher
        // only runs when the text changes.
        if(TextUtils.isEmpty(input?.text)){
            moreButton?.visibility = View.VISIBLE
            sendView?.visibility = View.GONE
        }else{
            moreButton?.visibility = View.GONE
            sendView?.visibility = View.VISIBLE
        }
        moreButton?.setBackgroundResource(R.mipmap.btn_chat_add)
        smileButton?.setBackgroundResource(R.mipmap.btn_chat_emoj)
        emojiShown = false
        moreShown = false
    }


    /**
     * Resets only the icon; moreShown keeps its value.
     */
    fun resetMoreIcon(){
        moreButton?.setBackgroundResource(R.mipmap.btn_chat_add)
    }

    /**
     * display software keyboard
     */
    private fun showKeyboard(){
        // Returns early when the window's soft input mode equals SOFT_INPUT_STATE_VISIBLE, and
        // shows the keyboard only if some view in the activity has focus.
        if(activity?.window?.attributes?.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
            return
        }
        if(activity?.currentFocus != null){
            // The show request is posted to the input with a 100 ms delay instead of running at
            // once.
            input?.postDelayed({
                inputManager?.showSoftInput(input, 0)
            }, 100)
        }
    }


}
