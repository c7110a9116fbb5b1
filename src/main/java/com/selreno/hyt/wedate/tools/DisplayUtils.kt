package com.selreno.hyt.wedate.tools

import android.content.Context
import android.util.TypedValue
import android.view.WindowManager
import com.selreno.hyt.wedate.APP

/**
 * @Description: 显示屏相关工具类
 */
 object DisplayUtils {

    /**
     * Convert Dp to Pixel
     *
     * dp转px
     *
     * @param context
     * @param dpValue
     * @return int
     */
    fun dipToPx(context: Context, dpValue:Float):Int{
        // toInt truncates the result, so 1.5 dp at density 2.75 gives 4.125 and returns 4.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics).toInt()
    }

    /**
     * 此处可能会空指针crash:
     *
     * @param dpValue
     * @return int
     */
    fun dipToPx(dpValue:Float):Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, APP.context?.resources?.displayMetrics).toInt()
    }

    /**
     * sp转像素
     *
     * @param spValue sp值
     * @return int
     */
    fun spToPx(spValue:Float):Int {
        // SP units also scale with the user's font size setting, not only with screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, APP.context?.resources?.displayMetrics).toInt()
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     */
    fun getScreenWidth(context: Context): Int {
        // Uses the application context, so the size is taken from the default display rather than
        // from a specific window.
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return display.width
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     */
    fun getScreenHeight(context: Context): Int {
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return display.height
    }

}
