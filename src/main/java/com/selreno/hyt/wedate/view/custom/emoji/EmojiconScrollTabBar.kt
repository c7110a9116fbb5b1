/*
 * Horizontally scrolling strip of emoji category icons. addTab appends each icon to the container
 * and to tabIcons, so both lists share indices. selectTab highlights one icon and scrolls it into
 * view, and a click reports the tab's index to the registered listener. The scroll and container
 * views are looked up once, during construction, from the inflated layout.
 */
package com.selreno.hyt.wedate.view.custom.emoji

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.tools.DisplayUtils

class EmojiconScrollTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): RelativeLayout(context, attrs) {
    private var scrollView: HorizontalScrollView? = null
    private var tabContainer: LinearLayout? = null
    /**
     * Icons in insertion order; an icon's index here is the index reported to the listener and
     * expected by selectTab.
     */
    private val tabIcons = ArrayList<ImageView>()
    /**
     * Optional; clicks are ignored until a listener is set.
     */
    private var tabClickListener: EmojiconTabClickListener? = null

    init {
        initView(context, attrs)
    }

    /**
     * Ignores defStyleAttr and delegates to the two-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): this(context, attrs)

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.widget_emojicon_tab_bar, this)
        scrollView = findViewById(R.id.scroll_view)
        tabContainer = findViewById(R.id.tab_container)
    }

    /**
     * add a single tab
     * @param iconId
     */
    fun addTab(iconId: Int) {
        val iconHolder = View.inflate(context, R.layout.item_scroll_tab_item, null)
        val imgIcon = iconHolder.findViewById(R.id.iv_icon) as ImageView
        imgIcon.setImageResource(iconId)
        // Each icon is 60 dp wide and fills the height of the bar.
        imgIcon.layoutParams = LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(context!!, 60f), ViewGroup.LayoutParams.MATCH_PARENT)
        tabContainer!!.addView(iconHolder)
        tabIcons.add(imgIcon)
        // Captured now, so each click handler reports the index the tab had when it was added; for
        // example, the third tab added reports 2.
        val position = tabIcons.size - 1

        imgIcon.setOnClickListener {
            if (null != tabClickListener) tabClickListener!!.onTabClick(position)
        }
    }

    /**
     * select the tab
     * @param index
     */
    fun selectTab(index: Int) {
        // Every icon is repainted: the matching index gets the selected color and all others get
        // the normal color, so an out-of-range index leaves every icon unselected.
        scrollToTab(index)
        for (i in tabIcons.indices) {
            if (index == i) {
                tabIcons[i].setBackgroundColor(ContextCompat.getColor(context, R.color.emojicon_tab_selected))
            } else {
                tabIcons[i].setBackgroundColor(ContextCompat.getColor(context, R.color.emojicon_tab_nomal))
            }
        }
    }

    /**
     * scroll the tab to target position
     *
     * @param index item index
     */
    private fun scrollToTab(index: Int) {
        // Indices beyond the added tabs are ignored. The measuring is posted to the view's queue,
        // so it runs after any pending layout.
        if (index < tabContainer!!.childCount) {
            scrollView!!.post {
                val currentScrollX = scrollView!!.scrollX
                val itemLeftX = ViewCompat.getX(tabContainer!!.getChildAt(index)).toInt()
                // The item starts left of the visible area, so its left edge is aligned with the
                // left edge of the viewport.
                if (itemLeftX < currentScrollX) {
                    scrollView!!.scrollTo(itemLeftX, 0)
                    return@post
                }

                val itemViewWidth = tabContainer!!.getChildAt(index).width
                val scrollViewWidth = scrollView!!.width
                val itemRightX = itemLeftX + itemViewWidth
                val targetRightX = scrollViewWidth + currentScrollX
                // The item ends right of the visible area, so the view scrolls just enough to show
                // its right edge. For example, with scrollX 100 and width 300 the visible range is
                // 100 to 400; an item at 360 with width 120 ends at 480, so the view scrolls by
                // 80. An item that is already fully visible causes no scroll.
                if (itemRightX > targetRightX) {
                    scrollView!!.scrollBy(itemRightX - targetRightX, 0)
                    return@post
                }
            }
        }
    }

    /**
     * set the item click listener
     * @param itemClickListener
     */
    fun setTabBarItemClickListener(itemClickListener: EmojiconTabClickListener) {
        // Replaces any listener set earlier.
        this.tabClickListener = itemClickListener
    }

    interface EmojiconTabClickListener {
        fun onTabClick(index: Int)
    }
}
