package com.selreno.hyt.wedate.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps list rows with the pinyin of their text, in the same order; callers sort the result.
 */
public class ContactPinyinConverter {

    public static <T extends ItemData> ArrayList<SectionItem<T>> convert(List<T> list) {
        ArrayList<SectionItem<T>> items = new ArrayList<>();
        for (T item : list) {
            items.add(new SectionItem<>(item));
        }
        return items;
    }
}
