/*
 * Adds nothing to FragmentListPagerAdapter: the contacts tab's pages are the given fragments, in
 * list order, each keeping its view once made.
 */
package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** Pages of the contacts tab's pages. */
public class ContactPageAdapter extends FragmentListPagerAdapter {
    public ContactPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
