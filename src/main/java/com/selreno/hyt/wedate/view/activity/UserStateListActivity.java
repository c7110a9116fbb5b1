/*
 * Lists users tied to a status key from the intent, split into two tab pages, and takes one
 * location reading through the AMap client. initViews creates and starts the client first, then
 * reads the key and builds the pages. If the key is empty it stops before building anything, while
 * location still runs. On a good fix the listener stops the client and stores latitude and
 * longitude in AppPrefs under keys suffixed with the current user id, and also in fields.
 * initListeners keeps tab text colours in step with selection, and onDestroy stops and releases
 * the client.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.view.adapter.pager.StatusUserPagerAdapter;
import com.selreno.hyt.wedate.view.fragment.status.StatusUserFragment;

import java.util.ArrayList;
import java.util.HashMap;

import www.dittor.chat.Pbct;

public final class UserStateListActivity extends BaseActivity {

    /**
     * Order matters: fragment i is shown under tab i and gets title tabTitles.get(i).
     */
    private ArrayList<StatusUserFragment> fragments = new ArrayList<>();
    private HashMap viewCache;
    private StatusUserPagerAdapter pagerAdapter;
    /**
     * The tab loop indexes this list by fragment position, so there must be at least as many
     * titles as fragments (two each here).
     */
    private final ArrayList<String> tabTitles = kotlin.collections.CollectionsKt.arrayListOf(new String[]{"离我最近", "最新登录"});

    private String statusKey = "";

    /**
     * Written only by the location listener after a fix with error code 0; until then both stay
     * 0.0.
     */
    private double latitude;
    private double longitude;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();

        // The client must exist before the option is built, because initLocationOption applies the
        // option and starts locating only when locationClient is non-null. Swapping these calls
        // would leave location never started.
        initLocationClient();
        initLocationOption();

        String stringExtra = getIntent().getStringExtra("intent_to_user_status_list");
        this.statusKey = stringExtra;
        // A missing or empty extra returns here, so the pager and tabs stay unset while the
        // location request started above keeps running.
        if (TextUtils.isEmpty(this.statusKey)) {
            return;
        }
        TextView textView = (TextView) _$_findCachedViewById(R.id.status);
        // Concatenating a char with a String yields a String, so key "abc" is shown as "#abc#".
        textView.setText('#' + this.statusKey + '#');
        // The two fragments share the key and differ only in the first argument, 4 for the first
        // tab and 0 for the second.
        this.fragments.add(new StatusUserFragment().newInstance(4, this.statusKey));
        this.fragments.add(new StatusUserFragment().newInstance(0, this.statusKey));
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        this.pagerAdapter = new StatusUserPagerAdapter(supportFragmentManager, this.fragments);
        ViewPager viewPager = (ViewPager) _$_findCachedViewById(R.id.pager);
        if (viewPager != null) {
            viewPager.setAdapter(this.pagerAdapter);
        }
        TabLayout tabLayout = (TabLayout) _$_findCachedViewById(R.id.tabLayout);
        if (tabLayout != null) {
            // setupWithViewPager creates one tab per adapter page, so the tabs exist before the
            // loop below calls getTabAt.
            tabLayout.setupWithViewPager((ViewPager) _$_findCachedViewById(R.id.pager));
        }
        int size = this.fragments.size();
        for (int i = 0; i < size; i++) {
            TabLayout tabLayout2 = (TabLayout) _$_findCachedViewById(R.id.tabLayout);
            TabLayout.Tab tabAt = tabLayout2 != null ? tabLayout2.getTabAt(i) : null;
            if (tabAt != null) {
                // The custom layout replaces the default tab view, and its tab_name TextView is
                // the one the selection listeners recolour.
                tabAt.setCustomView(R.layout.item_status_tab_name);
            }
            View customView = tabAt != null ? tabAt.getCustomView() : null;
            TextView textView2 = customView != null ? (TextView) customView.findViewById(R.id.tab_name) : null;
            if (textView2 != null) {
                textView2.setText(this.tabTitles.get(i));
            }
            // Only index 0 starts highlighted, matching the page selected just after the loop.
            if (i == 0) {
                if (textView2 != null) {
                    textView2.setTextColor(ContextCompat.getColor(this, R.color.color_007efa));
                }
            } else if (textView2 != null) {
                textView2.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }
        ViewPager viewPager2 = (ViewPager) _$_findCachedViewById(R.id.pager);
        if (viewPager2 != null) {
            viewPager2.setCurrentItem(0, false);
        }
        TabLayout tabLayout3 = (TabLayout) _$_findCachedViewById(R.id.tabLayout);
        TabLayout.Tab tabAt2 = tabLayout3 != null ? tabLayout3.getTabAt(0) : null;
        // Selecting tab 0 explicitly keeps the tab state in line with the colour given to index 0.
        tabAt2.select();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((Button) _$_findCachedViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserStateListActivity.this.finish();
            }
        });
        TabLayout tabLayout = (TabLayout) _$_findCachedViewById(R.id.tabLayout);
        if (tabLayout != null) {
            // Selected tabs turn color_007efa and unselected ones turn black. Reselecting a tab
            // changes nothing.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Each step is null-checked, so a tab without a custom view or without
                    // tab_name is skipped silently.
                    View customView = tab != null ? tab.getCustomView() : null;
                    TextView textView = customView != null ? (TextView) customView.findViewById(R.id.tab_name) : null;
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(UserStateListActivity.this, R.color.black));
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    View customView = tab != null ? tab.getCustomView() : null;
                    TextView textView = customView != null ? (TextView) customView.findViewById(R.id.tab_name) : null;
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(UserStateListActivity.this, R.color.color_007efa));
                    }
                }
            });
        }
    }

    private final void initLocationClient() {
        this.locationClient = new AMapLocationClient(this);
        AMapLocationClient aMapLocationClient = this.locationClient;
        aMapLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    AMapLocationClient locationClient = UserStateListActivity.this.locationClient;
                    if (locationClient != null) {
                        // Locating stops on the first callback, success or failure. Although the
                        // option asks for continuous updates, each start yields one result.
                        locationClient.stopLocation();
                    }
                    // Zero is the success code here. Any other code takes the toast path below.
                    if (aMapLocation.getErrorCode() == 0) {
                        // Remember the last position per user.
                        AppPrefs appPrefs = AppPrefs.INSTANCE;
                        // The key is the prefix plus the user id, e.g. uid 42 gives
                        // "amp_latitude_42". With no user info, StringBuilder appends "null",
                        // giving "amp_latitude_null".
                        StringBuilder sb = new StringBuilder();
                        sb.append("amp_latitude_");
                        APP.Companion companion = APP.Companion;
                        Pbct.UserInfo userInfo = companion.getUserInfo();
                        sb.append(userInfo != null ? Long.valueOf(userInfo.getUid()) : null);
                        appPrefs.put(sb.toString(), Double.valueOf(aMapLocation.getLatitude()));
                        AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("amp_longitude_");
                        Pbct.UserInfo userInfo2 = companion.getUserInfo();
                        sb2.append(userInfo2 != null ? Long.valueOf(userInfo2.getUid()) : null);
                        appPrefs2.put(sb2.toString(), Double.valueOf(aMapLocation.getLongitude()));
                        // The fields are set only after both values are saved, so prefs and fields
                        // hold the same fix.
                        UserStateListActivity.this.latitude = aMapLocation.getLatitude();
                        UserStateListActivity.this.longitude = aMapLocation.getLongitude();
                        return;
                    }
                    // There is no retry: the client was already stopped above, so the user sees
                    // the code and info text once.
                    UserStateListActivity.this.showToast(UserStateListActivity.this, "定位失败:code:" + aMapLocation.getErrorCode() + " info:" + aMapLocation.getErrorInfo());
                }
            }
        });
    }

    private final void initLocationOption() {
        // The option is built fresh each time and only reaches the client through
        // setLocationOption at the end.
        this.locationOption = new AMapLocationClientOption();
        AMapLocationClientOption aMapLocationClientOption = this.locationOption;
        if (aMapLocationClientOption != null) {
            aMapLocationClientOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        }
        AMapLocationClientOption aMapLocationClientOption2 = this.locationOption;
        if (aMapLocationClientOption2 != null) {
            aMapLocationClientOption2.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        AMapLocationClientOption aMapLocationClientOption3 = this.locationOption;
        if (aMapLocationClientOption3 != null) {
            aMapLocationClientOption3.setGpsFirst(false);
        }
        AMapLocationClientOption aMapLocationClientOption4 = this.locationOption;
        if (aMapLocationClientOption4 != null) {
            // The timeout is in milliseconds (30 s). The 2000 ms interval below applies only to
            // continuous mode, which setOnceLocation(false) selects.
            aMapLocationClientOption4.setHttpTimeOut(30000);
        }
        AMapLocationClientOption aMapLocationClientOption5 = this.locationOption;
        if (aMapLocationClientOption5 != null) {
            aMapLocationClientOption5.setInterval(2000);
        }
        AMapLocationClientOption aMapLocationClientOption6 = this.locationOption;
        if (aMapLocationClientOption6 != null) {
            aMapLocationClientOption6.setNeedAddress(true);
        }
        AMapLocationClientOption aMapLocationClientOption7 = this.locationOption;
        if (aMapLocationClientOption7 != null) {
            aMapLocationClientOption7.setOnceLocation(false);
        }
        AMapLocationClientOption aMapLocationClientOption8 = this.locationOption;
        if (aMapLocationClientOption8 != null) {
            aMapLocationClientOption8.setOnceLocationLatest(false);
        }
        // This setter is static, so the protocol is set on the option class itself rather than on
        // this instance.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        AMapLocationClientOption aMapLocationClientOption9 = this.locationOption;
        if (aMapLocationClientOption9 != null) {
            aMapLocationClientOption9.setSensorEnable(false);
        }
        AMapLocationClientOption aMapLocationClientOption10 = this.locationOption;
        if (aMapLocationClientOption10 != null) {
            aMapLocationClientOption10.setWifiScan(true);
        }
        AMapLocationClientOption aMapLocationClientOption11 = this.locationOption;
        if (aMapLocationClientOption11 != null) {
            aMapLocationClientOption11.setMockEnable(true);
        }
        // The option is applied first, then the client is stopped and started so locating restarts
        // under the new option.
        if (this.locationClient != null) {
            AMapLocationClient aMapLocationClient = this.locationClient;
            if (aMapLocationClient != null) {
                aMapLocationClient.setLocationOption(this.locationOption);
            }
            AMapLocationClient aMapLocationClient2 = this.locationClient;
            if (aMapLocationClient2 != null) {
                aMapLocationClient2.stopLocation();
            }
            AMapLocationClient aMapLocationClient3 = this.locationClient;
            if (aMapLocationClient3 != null) {
                aMapLocationClient3.startLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping before onDestroy halts updates before the client is released. Nulling the field
        // makes the listener's null check skip any late callback.
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
            this.locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_state_list;
    }

    // Looks up views by id once and caches them.
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
