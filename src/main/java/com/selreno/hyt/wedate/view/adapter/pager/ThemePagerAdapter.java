/*
 * Pages the theme-category fragments in the order given. FragmentListPagerAdapter supplies
 * everything, including keeping each page's view.
 */
package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** Pages of the theme categories. */
public class ThemePagerAdapter extends FragmentListPagerAdapter {
    public ThemePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
