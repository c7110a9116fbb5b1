package com.selreno.hyt.wedate.tools;

import com.selreno.hyt.wedate.tools.cn.PinyinUtil;

/**
 * One row of an A-Z indexed list: the row's data with the pinyin of its text. Rows sort by index
 * letter ('#' last) and then by pinyin.
 */
public class SectionItem<T extends ItemData> implements Comparable<SectionItem<T>> {

    private final T data;

    private final String pinyin;

    private final char indexLetter;

    public SectionItem(T data) {
        this.data = data;
        this.pinyin = PinyinUtil.toPinyin(data.chinese());
        this.indexLetter = PinyinUtil.getLetter(data.chinese()).charAt(0);
    }

    public T getData() {
        return data;
    }

    public String getPinyin() {
        return pinyin;
    }

    /** 'A' to 'Z', or ContactIndexHelper's default index for text that starts with no letter. */
    public char getIndexLetter() {
        return indexLetter;
    }

    @Override
    public int compareTo(SectionItem<T> other) {
        boolean letter = ContactIndexHelper.matches(String.valueOf(indexLetter));
        boolean otherLetter = ContactIndexHelper.matches(String.valueOf(other.indexLetter));
        if (letter != otherLetter) {
            return letter ? -1 : 1;
        }
        return pinyin.compareTo(other.pinyin);
    }
}
