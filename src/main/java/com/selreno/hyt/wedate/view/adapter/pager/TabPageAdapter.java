/*
 * Adds page titles, read by position, to FragmentListPagerAdapter for a TabLayout to show.
 */
package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** Pages with the titles a TabLayout shows. */
public class TabPageAdapter extends FragmentListPagerAdapter {
    private final List<String> titles;

    public TabPageAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list needs an entry at every fragment's index, in the same order, or this get
        // throws.
        return titles.get(position);
    }
}
