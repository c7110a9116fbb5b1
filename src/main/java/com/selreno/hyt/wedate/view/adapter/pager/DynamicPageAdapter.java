package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** Pages of my posts and the posts I joined. */
public class DynamicPageAdapter extends FragmentListPagerAdapter {
    public DynamicPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
