package com.selreno.hyt.wedate.tools.cn;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.selreno.hyt.wedate.tools.ContactIndexHelper;

import java.util.Locale;

/**
 * Pinyin of Chinese text (other characters are kept), and its index letter.
 */
public class PinyinUtil {

    /** The upper-case pinyin of the text, syllables joined with nothing; "" for none. */
    public static String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Pinyin.toPinyin(text, "").toUpperCase(Locale.ROOT);
    }

    /** "A" to "Z" from the text's first character's pinyin, else ContactIndexHelper's default index. */
    public static String getLetter(String text) {
        String pinyin = toPinyin(text);
        String letter = pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
        return ContactIndexHelper.matches(letter) ? letter : ContactIndexHelper.getDefaultIndex();
    }
}
