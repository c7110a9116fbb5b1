/*
 * A FragmentListPagerAdapter with nothing added: the guide's pages are the passed fragments in
 * their list order.
 */
package com.selreno.hyt.wedate.view.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** Pages of the guide's banner pages. */
public class GuidePageAdapter extends FragmentListPagerAdapter {
    public GuidePageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
