/*
 * Holds the my-meetups fragments as pages in list order, and all paging behaviour comes from
 * FragmentListPagerAdapter.
 */
package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** Pages of my meetups: initiated, joined, applied. */
public class MePagerAdapter extends FragmentListPagerAdapter {
    public MePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
