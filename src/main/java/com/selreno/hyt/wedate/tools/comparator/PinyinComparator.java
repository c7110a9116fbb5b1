package com.selreno.hyt.wedate.tools.comparator;

import com.selreno.hyt.wedate.bean.PhoneUserData;
import com.selreno.hyt.wedate.tools.ContactIndexHelper;
import com.selreno.hyt.wedate.tools.cn.PinyinUtil;

import java.util.Comparator;

/**
 * Phone contacts by the pinyin of their names; names that start with no letter come last.
 */
public class PinyinComparator implements Comparator<PhoneUserData> {

    @Override
    public int compare(PhoneUserData o1, PhoneUserData o2) {
        boolean letter1 = ContactIndexHelper.matches(PinyinUtil.getLetter(o1.getTelName()));
        boolean letter2 = ContactIndexHelper.matches(PinyinUtil.getLetter(o2.getTelName()));
        if (letter1 != letter2) {
            return letter1 ? -1 : 1;
        }
        return String.valueOf(o1.getTelPinyin()).compareTo(String.valueOf(o2.getTelPinyin()));
    }
}
