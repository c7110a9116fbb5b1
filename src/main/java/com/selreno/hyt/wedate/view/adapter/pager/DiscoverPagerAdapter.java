package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** Pages of the meetup categories of the Discover tab. */
public class DiscoverPagerAdapter extends FragmentListPagerAdapter {
    public DiscoverPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
