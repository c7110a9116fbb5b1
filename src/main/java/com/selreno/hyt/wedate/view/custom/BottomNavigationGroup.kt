/*
 * Ties a RadioGroup of BottomNavigationButton children to a ViewPager, where child index i stands
 * for page i. A tap on a child marks it checked and jumps the pager there without animation. In
 * turn, pager scrolling cross-fades the two neighbouring icons, and a selected page checks its
 * tab. Every child is cast to BottomNavigationButton, so any other child type throws. Tapping
 * still checks buttons before setViewPager is called, but the pager does not move.
 */
package com.selreno.hyt.wedate.view.custom

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.widget.RadioGroup

class BottomNavigationGroup : RadioGroup, ViewPager.OnPageChangeListener {

    private var vp_point: ViewPager? = null

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }


    fun setViewPager(viewPager: ViewPager) {
        vp_point = viewPager
        // The pager keeps three pages on each side of the current one alive, so switching tabs
        // does not rebuild them.
        vp_point?.offscreenPageLimit = 3
        vp_point?.addOnPageChangeListener(this)
    }

    fun setIconBounds(bounds: Int) {
        val count = childCount
        for (i in 0 until count) {
            (getChildAt(i) as BottomNavigationButton).setIconWidth(bounds)
            (getChildAt(i) as BottomNavigationButton).setIconHeight(bounds)
        }
    }

    /**
     * Click handlers are assigned on every layout pass. setOnClickListener replaces the old
     * handler rather than adding another, so handlers never stack up.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val count = childCount
        for (i in 0 until count) {
            getChildAt(i).setOnClickListener {
                setRadioChecked(i)
                vp_point?.setCurrentItem(i, false)
            }
        }
    }

    private fun setCheckedTab(pos: Int) {
        val count = childCount
        for (j in 0 until count) {
            (getChildAt(j) as BottomNavigationButton).setChecked(false)
        }
        (getChildAt(pos) as BottomNavigationButton).setChecked(true)
    }

    private fun setRadioChecked(pos: Int) {
        val count = childCount
        for (i in 0 until count) {
            (getChildAt(i) as BottomNavigationButton).setRadioButtonChecked(false)
        }
        (getChildAt(pos) as BottomNavigationButton).setRadioButtonChecked(true)
    }

    // Cross-fades the icons of the two tabs the pager is scrolling between.
    private fun updateScrollAlpha(positon: Int, positonOffset: Float) {
        // A zero offset means the pager has settled, and that skip also avoids reading past the
        // last child. For example, position 1 with offset 0.25 gives alpha 191.25 to tab 1 and
        // 63.75 to tab 2.
        if (positonOffset > 0) {
            val left = getChildAt(positon) as BottomNavigationButton
            left.setIconAlpha(255 * (1 - positonOffset))
            val right = getChildAt(positon + 1) as BottomNavigationButton
            right.setIconAlpha(255 * positonOffset)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        updateScrollAlpha(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        setCheckedTab(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
