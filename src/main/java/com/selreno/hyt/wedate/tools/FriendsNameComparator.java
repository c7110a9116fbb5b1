/*
 * Sorts friend list entries by a pinyin key: the note pinyin when the user has an alias, otherwise
 * the user's own pinyin.
 */
package com.selreno.hyt.wedate.tools;

import android.text.TextUtils;

import com.selreno.hyt.wedate.bean.FriendsListResult;

import java.util.Comparator;

/**
 * 好友列表时所使用的排序比较器。
 */
public class FriendsNameComparator implements Comparator<FriendsListResult> {

    @Override
    public int compare(FriendsListResult o1, FriendsListResult o2) {
        return compareByName(o1,o2);
    }

    public int compareByName(FriendsListResult o1, FriendsListResult o2){
        String name1,name2;
        if(TextUtils.isEmpty(o1.getUser().getAlias())){
            name1 = o1.getUser().getPinyin();
        }else{
            name1 = o1.getUser().getNotePinyin();
        }

        if(TextUtils.isEmpty(o2.getUser().getAlias())){
            name2 = o2.getUser().getPinyin();
        }else{
            name2 = o2.getUser().getNotePinyin();
        }
        // Case-sensitive String.compareTo on the two keys, e.g. "li" sorts before "zhang"; a null
        // key on the left side throws a NullPointerException.
        return name1.compareTo(name2);
    }
}
