package com.selreno.hyt.wedate.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorInt
import android.text.TextUtils
import java.nio.charset.StandardCharsets

class TextCodec {
    companion object {

        fun renderTextBitmap(text: String, fontSize: Float, @ColorInt color: Int): Bitmap {
            val paint = Paint()
            paint.textSize = fontSize
            paint.textAlign = Paint.Align.LEFT
            paint.color = color

            val ref = paint.fontMetricsInt

            // measureText is truncated to Int, so the text must measure at least one pixel wide,
            // because Bitmap.createBitmap rejects a width of 0.
            val width = paint.measureText(text).toInt()
            // ascent is negative, so ascent -20 and descent 5 give a height of 25. Drawing at
            // leading - ascent then puts the baseline at y 20 when leading is 0, keeping glyph
            // tops inside the bitmap.
            val height = ref.descent - ref.ascent
            val ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(ret)
            canvas.drawText(text, 0f, (ref.leading - ref.ascent).toFloat(), paint)
            canvas.save()
            return ret
        }

        // Decodes octal escapes such as \345\255\227; every three escapes form one UTF-8 character
        fun decodeOctalEscapes(dataStr: String): String {
            if (!dataStr.contains("\\")) {
                return dataStr
            }

            val origChars = dataStr.toCharArray()
            val retSb = StringBuilder()
            var tmp = StringBuilder()
            var i = 0
            while (i < origChars.size) {
                val ch = origChars[i]
                if (ch != '\\') {
                    retSb.append(ch)
                } else {
                    // Consumes the three characters after the backslash, and the trailing i++ then
                    // moves past them. Each backslash must be followed by three octal digits, or
                    // indexing or parsing fails.
                    val tmpStr = "" + origChars[++i] + origChars[++i] + origChars[++i]
                    val code: Int = Integer.parseInt(tmpStr, 8)
                    // Each escape appends its value in hex; for example, \101 is 65 and appends
                    // "41". Only values of at least 16 append two digits.
                    tmp.append(code.toString(16))
                    val tmpRet = tmp.toString()

                    // After three escapes, the six hex digits form three bytes; hex still pending
                    // when the input ends is dropped.
                    if (tmpRet.length == 6) {
                        retSb.append(hexToUtf8(tmpRet))
                        tmp = StringBuilder()
                    }
                }

                i++
            }

            return retSb.toString()
        }

        private const val SPACE = " "

        fun decodeUnicode(unicode: String): String {
            if (TextUtils.isEmpty(unicode)) return ""

            val sb = StringBuffer()
            val hex = unicode.split("\\\\u".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in 1 until hex.size) {
                val data = Integer.parseInt(hex[i], 16)
                sb.append(data.toChar())
            }
            return sb.toString()
        }

        private fun hexToUtf8(hex: String): String {
            val bytes = ByteArray(hex.toCharArray().size / 2)
            val tmp = "0123456789abcdef"
            val arr = hex.toCharArray()
            for (i in bytes.indices) {
                // Each pair maps through the lowercase digit table, so "4" and "1" give 4*16+1 =
                // 65; uppercase digits are not in the table.
                bytes[i] =
                    (tmp.indexOf(arr[i * 2]) * 0x10 + tmp.indexOf(arr[i * 2 + 1]) and 0xFF).toByte()
            }
            return String(bytes, StandardCharsets.UTF_8)
        }
    }
}
