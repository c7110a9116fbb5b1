package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager over a fixed list of fragments, page i showing fragment i. The tab screens that use it set
 * their own tab views, so it has no titles.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * A page keeps its view once made: a LazyLoadFragment sets up only the first view it gets before
     * onDestroy, so a view made again after a detach would stay empty.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
