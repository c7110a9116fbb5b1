/*
 * Pairs a list of ChatListBean with a topCount that starts at 0. The list starts empty, not null,
 * but setItems can replace it with any list, null included, and nothing here ties topCount to the
 * list's size.
 */
package com.selreno.hyt.wedate.bean;

import java.util.ArrayList;
import java.util.List;

public class MainChatPageSort {
    private List<ChatListBean> items = new ArrayList<>();
    private int topCount = 0;

    public int getTopCount() {
        return this.topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public List<ChatListBean> getItems() {
        return this.items;
    }

    public void setItems(List<ChatListBean> items) {
        this.items = items;
    }
}
