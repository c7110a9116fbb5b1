package com.selreno.hyt.wedate.tools.comparator;

import com.selreno.hyt.wedate.bean.CityItemData;
import com.selreno.hyt.wedate.tools.ContactIndexHelper;

import java.util.Comparator;

/**
 * Cities by the pinyin of their names; names that start with no letter come last.
 */
public class CityComparator implements Comparator<CityItemData> {

    @Override
    public int compare(CityItemData o1, CityItemData o2) {
        boolean letter1 = ContactIndexHelper.matches(String.valueOf(o1.getFirstPinyin()));
        boolean letter2 = ContactIndexHelper.matches(String.valueOf(o2.getFirstPinyin()));
        if (letter1 != letter2) {
            return letter1 ? -1 : 1;
        }
        return String.valueOf(o1.getCityPinyin()).compareTo(String.valueOf(o2.getCityPinyin()));
    }
}
