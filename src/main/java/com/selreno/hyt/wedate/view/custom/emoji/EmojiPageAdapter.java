/*
 * Serves a prebuilt list of page views to a ViewPager, adding and removing the same View objects
 * rather than creating new ones, so each page keeps its state across swipes.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class EmojiPageAdapter extends PagerAdapter {
    private List<? extends View> pages;

    public EmojiPageAdapter(List<? extends View> list) {
        super();
        this.pages = list;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned from instantiateItem is the page view itself, so plain equality
        // identifies it.
        return view.equals(object);
    }


    @Override
    public int getCount() {
        return this.pages.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.pages.get(position));
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container adds the stored view, so a page must not already have another parent.
        container.addView(this.pages.get(position));
        return this.pages.get(position);
    }

}
