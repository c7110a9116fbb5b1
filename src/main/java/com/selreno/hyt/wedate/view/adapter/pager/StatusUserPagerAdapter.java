/*
 * Pages the per-status user fragments in the order given, with all behaviour taken from
 * FragmentListPagerAdapter.
 */
package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** Pages of the users of each status. */
public class StatusUserPagerAdapter extends FragmentListPagerAdapter {
    public StatusUserPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
