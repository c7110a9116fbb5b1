/*
 * Hosts a MeDynamicFragment page and a JoinDynamicFragment page in a ViewPager that is linked to a
 * TabLayout with custom tab views. Fragments and titles are paired by index, so fragments.get(i)
 * is shown under tabTitles.get(i). initViews builds the pager adapter, links the tabs, fills and
 * colours the labels, and opens page 0. tabSelectedListener is added in initListeners and removed
 * in onDestroy. It keeps the selected tab's label white and the others in color_8396ee.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;


import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.adapter.pager.DynamicPageAdapter;
import com.selreno.hyt.wedate.view.fragment.dynamic.JoinDynamicFragment;
import com.selreno.hyt.wedate.view.fragment.dynamic.MeDynamicFragment;

import java.util.ArrayList;

public final class MyDynamicActivity extends BaseActivity {

    /**
     * Order matters: index 0 is the page shown first and is titled string_my_dynamic, and index 1
     * gets string_join_dynamic.
     */
    private ArrayList<Fragment> fragments = kotlin.collections.CollectionsKt.arrayListOf(new Fragment[]{
            new MeDynamicFragment(),
            new JoinDynamicFragment()});

    /**
     * Filled in initViews and read by position in the tab loop, so it must hold at least as many
     * entries as fragments.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();

    private DynamicPageAdapter pagerAdapter;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();
        tabTitles.add(getString(R.string.string_my_dynamic));
        tabTitles.add(getString(R.string.string_join_dynamic));
        FragmentManager manager = getSupportFragmentManager();
        pagerAdapter = new DynamicPageAdapter(manager, fragments);
        ViewPager viewPager = (ViewPager) findViewCached(R.id.pager);
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        TabLayout tab = (TabLayout) findViewCached(R.id.tab);
        if (tab != null) {
            ViewPager viewPager1 = (ViewPager) findViewCached(R.id.pager);
            // setupWithViewPager rebuilds the tabs from the pager adapter, so custom views have to
            // be set after this call, as the loop below does; any set earlier would be discarded.
            tab.setupWithViewPager(viewPager1);
        }

        // For each of the two positions, this swaps in the item_tab_me_woyue layout and writes the
        // matching title into its tab_name view. The chain of null checks means a missing tab or
        // view just skips that step.
        for (int i = 0, N = fragments.size(); i < N; i++) {
            TabLayout tab1 = (TabLayout) findViewCached(R.id.tab);
            TabLayout.Tab mTab = tab1 != null ? tab1.getTabAt(i) : null;
            if (mTab != null) {
                mTab.setCustomView(R.layout.item_tab_me_woyue);
            }
            View customView = mTab != null ? mTab.getCustomView() : null;
            TextView tabName = customView != null ? (TextView) customView.findViewById(R.id.tab_name) : null;
            if (tabName != null) {
                tabName.setText(tabTitles.get(i));
            }
            // The initial colours are set by hand here rather than by the selection listener.
            // Position 0 starts selected, so it gets white and the rest get color_8396ee.
            if (i == 0) {
                if (tabName != null) {
                    tabName.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                }
            } else {
                if (tabName != null) {
                    tabName.setTextColor(ContextCompat.getColor(this, R.color.color_8396ee));
                }
            }
        }

        ViewPager pager = (ViewPager) findViewCached(R.id.pager);
        // Explicitly opens the first page and selects its tab, so the visible page and the white
        // label agree at start.
        pager.setCurrentItem(0);
        TabLayout tab2 = (TabLayout) findViewCached(R.id.tab);
        TabLayout.Tab mTab = tab2.getTabAt(0);
        mTab.select();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TextView back = (TextView) findViewCached(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TabLayout tab = (TabLayout) findViewCached(R.id.tab);
        if (tab != null) {
            tab.addOnTabSelectedListener(tabSelectedListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TabLayout tab = (TabLayout) findViewCached(R.id.tab);
        if (tab != null) {
            // Detaching here drops the TabLayout's reference to the listener field, whose
            // anonymous class refers back to the activity.
            tab.removeOnTabSelectedListener(tabSelectedListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_dynamic;
    }

    private final TabLayout.OnTabSelectedListener tabSelectedListener =
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Only the label colour changes; a tab without a custom view or a tab_name
                    // view is left untouched.
                    View tabCustom = tab != null ? tab.getCustomView() : null;
                    TextView tabName = tabCustom != null ? (TextView) tabCustom.findViewById(R.id.tab_name) : null;
                    if (tabName != null) {
                        tabName.setTextColor(ContextCompat.getColor(MyDynamicActivity.this, R.color.color_8396ee));
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    View tabCustom = tab != null ? tab.getCustomView() : null;
                    TextView tabName = tabCustom != null ? (TextView) tabCustom.findViewById(R.id.tab_name) : null;
                    if (tabName != null) {
                        tabName.setTextColor(ContextCompat.getColor(MyDynamicActivity.this, R.color.colorWhite));
                    }
                }
            };

}
