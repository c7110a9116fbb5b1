/*
 * Builds a chat input bar that stacks a primary text menu, an emoji panel, a grid of extra actions
 * and a voice recorder inside one layout, and shows at most one panel at a time. Panels share the
 * extend container: the recorder, emoji menu and action grid are switched by visibility, and
 * hideMenus collapses them all. Events from the primary menu, emoji panel, recorder and grid items
 * are forwarded to a single ChatInputMenuListener. Callers may first call setCustomPrimaryMenu,
 * add grid items with addExtendItemRes, then call initMenus once, which builds the menus, wires
 * listeners and starts collapsed.
 */
package com.selreno.hyt.wedate.view.custom.chat.input

import android.content.Context
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.chatitem.SingleText
import com.selreno.hyt.wedate.view.custom.emoji.EmojiAdapter
import com.selreno.hyt.wedate.view.custom.emoji.EmojiMenu
import com.selreno.hyt.wedate.view.custom.recorder.AudioPlayer
import com.selreno.hyt.wedate.view.custom.recorder.AudioRecorderLayout

class ChatInputMenu : LinearLayout {
    private var inflater: LayoutInflater? = null
    private var primaryMenuContainer: FrameLayout? = null
    private var emojiMenuContainer: FrameLayout? = null
    private var extendMenuContainer: FrameLayout? = null
    private var audioRecorder: AudioRecorderLayout? = null
    private var extendMenuList: RecyclerView? = null
    private var primaryMenu: ChatPrimaryMenuBase? = null
    private var emojiMenu: EmojiMenu? = null
    private var listener: ChatInputMenuListener? = null
    private var initialized: Boolean = false
    private var extendAdapter: ChatInputMenu.ExtendAdapter? = null
    private val extendItems = ArrayList<ChatInputMenu.ExtendItem>()

    constructor(context: Context) : super(context) {
        this.initViews(context, null as AttributeSet?)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initViews(context, attrs)
    }

    /**
     * defStyleAttr is not used; this delegates to the two-argument constructor, so initViews runs
     * exactly once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs) {
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        this.inflater = LayoutInflater.from(context)
        // Inflating with this as parent attaches the layout's children directly, so the
        // findViewById lookups below resolve against them.
        if (inflater != null) inflater!!.inflate(R.layout.widget_chat_input_menu, this)
        this.primaryMenuContainer = this.findViewById(R.id.primary_menu_container) as FrameLayout?
        this.emojiMenuContainer = this.findViewById(R.id.emojicon_menu_container) as FrameLayout?
        this.extendMenuContainer = this.findViewById(R.id.extend_menu_container) as FrameLayout?
        this.audioRecorder = this.findViewById(R.id.recorder_container) as AudioRecorderLayout?
        this.extendMenuList = this.findViewById(R.id.extend_menu) as RecyclerView?
        this.audioRecorder?.setFinishListener(object : AudioRecorderLayout.OnRecordFinishListener {
            // The listener is read when recording finishes, not when this callback is created, so
            // setChatInputMenuListener may be called after construction.
            override fun onRecorded(localPath: String, duration: Float) {
                if (this@ChatInputMenu.listener != null) {
                    this@ChatInputMenu.listener!!.onRecordFinished(localPath, duration)
                }
            }
        })
    }

    /**
     * Idempotent: the initialized flag makes repeat calls return immediately. The grid adapter
     * reads extendItems directly, so items added with addExtendItemRes before this call appear in
     * the grid.
     */
    fun initMenus() {
        if (this.initialized) {
            return
        }
        if (primaryMenu == null) {
            // Runs only when setCustomPrimaryMenu was not called; the menu is inflated without a
            // parent and added to its container below.
            primaryMenu = inflater?.inflate(R.layout.layout_chat_primary_menu, null) as ChatPrimaryMenu
        }

        this.primaryMenuContainer?.addView(primaryMenu)
        if (emojiMenu == null) {
            emojiMenu = inflater?.inflate(R.layout.layout_emoji_menu_inner, null) as EmojiMenu
        }
        this.emojiMenuContainer?.addView(this.emojiMenu)
        // Must follow creation of both menus; the safe calls inside bindListeners would otherwise
        // skip wiring a null menu.
        this.bindListeners()
        this.extendAdapter = ExtendAdapter(this.getContext(), this.extendItems)
        // Four columns with orientation 1, the vertical orientation, so items fill rows of four:
        // six items give two rows.
        this.extendMenuList?.layoutManager = GridLayoutManager(this.getContext(), 4, 1, false)
        this.extendMenuList?.adapter = extendAdapter
        this.initialized = true
        // Starts with every panel collapsed.
        this.hideMenus()
    }

    /**
     * Stops any audio playback before the recorder is shown, then reuses the extend container for
     * the recorder and hides the emoji container.
     */
    private fun showRecorderView() {
        if (AudioPlayer.isPlaying()) {
            AudioPlayer.stop()
        }
        extendMenuContainer?.visibility = View.VISIBLE
        emojiMenuContainer?.visibility = View.GONE
        audioRecorder?.visibility = View.VISIBLE
    }

    private fun bindListeners() {
        primaryMenu?.setChatPrimaryMenuListener(object : ChatPrimaryMenuBase.Listener {
            override fun onSend(text: String, data: ArrayList<SingleText.Appoint>?) {
                if (this@ChatInputMenu.listener != null) {
                    this@ChatInputMenu.listener!!.onSendText(text, data)
                }
            }

            // Entering voice mode collapses the other panels and shows the recorder only once
            // recording and storage permissions are available; leaving it collapses everything
            // including the recorder.
            override fun onVoiceModeChanged(voiceMode: Boolean) {
                if (voiceMode) {
                    hideMenus()
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Request any missing recording/storage permissions before showing the recorder
                        val permissions = ArrayList<String>()
                        // checkSelfPermission returns 0 for a granted permission, so any other
                        // value marks the permission as missing.
                        if (ActivityCompat.checkSelfPermission(this@ChatInputMenu.getContext(), "android.permission.RECORD_AUDIO") != 0) {
                            permissions.add("android.permission.RECORD_AUDIO")
                        }

                        if (ActivityCompat.checkSelfPermission(this@ChatInputMenu.getContext(), "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                            permissions.add("android.permission.READ_EXTERNAL_STORAGE")
                        }

                        if (ActivityCompat.checkSelfPermission(this@ChatInputMenu.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
                        }

                        // Only missing permissions are requested; if the user denies any of them,
                        // a toast is shown and the recorder stays hidden.
                        if (permissions.isNotEmpty()) {
                            com.yanzhenjie.permission.AndPermission.with(this@ChatInputMenu.getContext()).runtime().permission(*permissions.toTypedArray()).onGranted(object : com.yanzhenjie.permission.Action<List<String>> {

                                override fun onAction(granted: List<String>) {
                                    showRecorderView()
                                }
                            }).onDenied(object : com.yanzhenjie.permission.Action<List<String>> {
                                override fun onAction(param: List<String>) {
                                    Toast.makeText(this@ChatInputMenu.getContext(), R.string.Recording_without_permission, Toast.LENGTH_SHORT).show()
                                }
                            }).start()
                        } else {
                            showRecorderView()
                        }
                    } else {
                        // Below API 23 permissions are granted at install time, so the recorder is
                        // shown directly.
                        showRecorderView()
                    }
                } else {
                    hideMenus()
                    audioRecorder?.visibility = View.GONE
                }
            }

            override fun onMoreClicked() {
                toggleExtendMenu()
            }

            // Focusing the text field closes every panel and the recorder so the keyboard is the
            // only thing below the input, then tells the listener.
            override fun onInputFocused() {
                hideMenus()
                audioRecorder?.visibility = View.GONE
                if (this@ChatInputMenu.listener != null) {
                    this@ChatInputMenu.listener!!.onMenuDismissed()
                }
            }

            override fun onFireChanged(fireOn: Boolean) {
                if (this@ChatInputMenu.listener != null) {
                    this@ChatInputMenu.listener!!.onRecordStateChanged(fireOn)
                }
            }

            // hideMenus sets the extend container to GONE, so toggleEmojiMenu always takes its
            // first branch here and shows the emoji menu after 50 ms. The emoji container is made
            // visible only when shown is true; otherwise it stays hidden.
            override fun onEmojiToggled(shown: Boolean) {
                hideMenus()
                toggleEmojiMenu()
                if (shown) {
                    emojiMenuContainer?.visibility = View.VISIBLE
                }
            }

            override fun onAtTyped() {
                if (this@ChatInputMenu.listener != null) {
                    this@ChatInputMenu.listener!!.onPrimaryAction()
                }
            }
        })
        emojiMenu?.setOnEmojiClickListener(object : EmojiAdapter.EmojiClickListener {
            override fun onEmojiClick(emoji: String?) {
                // Null or empty emoji strings are ignored, so nothing is inserted into the text.
                if (!emoji.isNullOrEmpty()) {
                    primaryMenu?.insertEmoji(emoji!!)
                }
            }

            // Deletion is delegated to the primary menu, which owns the text field.
            override fun onDeleteClick() {
                primaryMenu?.deleteLast()
            }
        })
    }

    fun getPrimaryMenu(): ChatPrimaryMenuBase? {
        return this.primaryMenu
    }

    /**
     * Takes effect only if called before initMenus; after initialization the inflated menu is
     * already attached and wired.
     */
    fun setCustomPrimaryMenu(customPrimaryMenu: ChatPrimaryMenuBase) {
        this.primaryMenu = customPrimaryMenu
    }

    fun getExtendMenu(): RecyclerView? {
        return this.extendMenuList
    }

    /**
     * name is a string resource id, resolved here to the label; items appear in the grid in the
     * order they are added.
     */
    fun addExtendItemRes(name: Int, iconRes: Int, itemId: Int, listener: ChatInputMenu.ExtendItemClickListener) {
        val label = this.getContext().getString(name)
        this.addExtendItem(label, iconRes, itemId, listener)
    }

    private fun addExtendItem(name: String, iconRes: Int, itemId: Int, listener: ChatInputMenu.ExtendItemClickListener?) {
        val item = ChatInputMenu.ExtendItem()
        item.label = name
        item.iconRes = iconRes
        item.itemId = itemId
        item.clickListener = listener
        this.extendItems.add(item)
    }

    /**
     * Three cases: grid already showing, so the container is hidden; container showing another
     * panel such as the recorder or emoji menu, so the grid replaces it; container hidden, so the
     * keyboard is dismissed and the grid appears 50 ms later. getHandler returns null while the
     * view is detached, in which case the delayed show never runs.
     */
    protected fun toggleExtendMenu() {
        if (extendMenuContainer != null && extendMenuContainer!!.visibility == View.VISIBLE) {
            if (extendMenuList != null && extendMenuList!!.visibility == View.VISIBLE) {
                extendMenuContainer?.visibility = View.GONE
            } else {
                this.hideKeyboard()
                audioRecorder?.visibility = View.GONE
                extendMenuList?.visibility = View.GONE
                emojiMenuContainer?.visibility = View.GONE
                extendMenuList?.visibility = View.VISIBLE
            }
        } else {
            this.hideKeyboard()
            handler?.postDelayed(object : Runnable {
                override fun run() {
                    extendMenuContainer?.visibility = View.VISIBLE
                    extendMenuList?.visibility = View.VISIBLE
                }
            }, 50)
        }
    }

    /**
     * Returns the bar to its idle state: panels closed, keyboard hidden, primary menu reset.
     */
    fun resetInput() {
        this.hideMenus()
        this.hideKeyboard()
        this.primaryMenu?.resetToDefault()
    }

    /**
     * Closes every panel and has the primary menu clear its own panel state; the emoji menu's own
     * visibility is left as it is, only its container is hidden.
     */
    fun hideMenus() {
        this.audioRecorder?.visibility = View.GONE
        this.extendMenuList?.visibility = View.GONE
        this.extendMenuContainer?.visibility = View.GONE
        this.primaryMenu?.clearPanels()
        this.emojiMenuContainer?.visibility = View.GONE
    }

    /**
     * With the container hidden, the emoji menu appears after the keyboard hide request; with the
     * emoji menu visible, the container, emoji menu and recorder are hidden; otherwise the grid is
     * hidden and the emoji menu and recorder are shown.
     */
    protected fun toggleEmojiMenu() {
        if (extendMenuContainer != null && extendMenuContainer!!.visibility == View.GONE) {
            this.hideKeyboard()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    extendMenuContainer?.visibility = View.VISIBLE
                    extendMenuList?.visibility = View.GONE
                    emojiMenu?.visibility = View.VISIBLE
                }
            }, 50)
        } else if (emojiMenu != null && emojiMenu!!.visibility == View.VISIBLE) {
            extendMenuContainer?.visibility = View.GONE
            emojiMenu?.visibility = View.GONE
            audioRecorder?.visibility = View.GONE
        } else {
            extendMenuList?.visibility = View.GONE
            emojiMenu?.visibility = View.VISIBLE
            audioRecorder?.visibility = View.VISIBLE
        }

    }

    /**
     * Forwards the mention and its flag unchanged to the primary menu, which does the insertion.
     */
    fun mentionAppoint(at: SingleText.Appoint, flag: Boolean) {
        this.primaryMenu?.insertAppoint(at, flag)
    }

    fun hideKeyboard() {
        this.primaryMenu?.hideSoftInput()
    }

    fun setChatInputMenuListener(listener: ChatInputMenu.ChatInputMenuListener) {
        this.listener = listener
    }


    /**
     * Delegates to the recorder's reset; nothing else in the bar changes.
     */
    fun stopRecording() {
        audioRecorder?.reset()
    }

    /**
     * Shares the extendItems list by reference, so it reflects the same items that addExtendItem
     * appends.
     */
    inner class ExtendAdapter(private val context: Context, private val items: ArrayList<ChatInputMenu.ExtendItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every holder comes from createHolder, so the cast always sees an ExtendHolder.
            val mHolder = holder as ChatInputMenu.ExtendAdapter.ExtendHolder?
            bindHolder(mHolder!!, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent!!, viewType)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): ChatInputMenu.ExtendAdapter.ExtendHolder {
            // Inflates against the RecyclerView with attach false so the item's layout params come
            // from the grid.
            val view = LayoutInflater.from(this.context).inflate(R.layout.chat_menu_item, parent, false)
            return ExtendHolder(view)
        }

        override fun getItemCount(): Int {
            return this.items.size
        }

        /**
         * Icon and label come from the bound position, but the click handler looks the item up
         * again by adapterPosition, so it acts on the item at the holder's current position.
         */
        fun bindHolder(holder: ChatInputMenu.ExtendAdapter.ExtendHolder, position: Int) {
            holder.icon.setImageResource(items[position].iconRes)
            holder.label.setText(items[position].label)
            holder.root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (items[holder.adapterPosition].clickListener != null) {
                        items[holder.adapterPosition].clickListener!!.onItemClick2(items[holder.adapterPosition].itemId, holder.root)
                    }
                    // After the item's own listener runs, every panel is closed and the primary
                    // menu's more icon is reset.
                    hideMenus()
                    (primaryMenu as ChatPrimaryMenu).resetMoreIcon()
                }
            })
        }

        /**
         * The item layout must contain image, text and item_root views of these types.
         */
        inner class ExtendHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView
            val label: TextView
            val root: LinearLayout

            init {
                this.icon = view.findViewById(R.id.image) as ImageView
                this.label = view.findViewById(R.id.text) as TextView
                this.root = view.findViewById(R.id.item_root) as LinearLayout
            }
        }
    }


    /**
     * Callbacks raised by the bar: sent text with its appoints, finished recordings with path and
     * duration, the primary menu's fire toggle, the at-typed event, and input focus closing the
     * panels.
     */
    interface ChatInputMenuListener {
        fun onSendText(text: String, appoints: ArrayList<SingleText.Appoint>?)

        fun onRecordFinished(path: String, duration: Float)

        fun onRecordStateChanged(enabled: Boolean)

        fun onPrimaryAction()

        fun onMenuDismissed()
    }

    /**
     * One grid entry; itemId is passed back to clickListener so a single listener can handle
     * several items.
     */
    class ExtendItem {
        var label = ""
        var iconRes: Int = 0
        var itemId: Int = 0
        var clickListener: ChatInputMenu.ExtendItemClickListener? = null
    }

    /**
     * Receives the item's id and its root view when a grid item is tapped.
     */
    interface ExtendItemClickListener {
        fun onItemClick2(itemId: Int, view: View)
    }
}
