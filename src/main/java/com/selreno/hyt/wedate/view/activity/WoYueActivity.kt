/*
 * Shows three pager tabs, backed by fragments for initiated, applied and joined entries, and
 * records one device location fix for the current user. initViews builds the location client
 * first. It then requests at runtime whichever location, storage and phone-state permissions are
 * missing, and starts locating only once they are granted or already held. Each tab title is
 * paired with a fragment by index, and a shared listener recolors the custom tab labels as the
 * selection changes. onDestroy tears down the client and the listener.
 */
package com.selreno.hyt.wedate.view.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.R.id as ViewIds
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.view.adapter.pager.MePagerAdapter
import com.selreno.hyt.wedate.view.fragment.me.MeInitiateFragment
import com.selreno.hyt.wedate.view.fragment.me.MeJoinFragment
import com.selreno.hyt.wedate.view.fragment.me.woyue.MeApplyFragment
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class WoYueActivity : BaseActivity() {
    /**
     * Kept parallel to tabTitles. The tab loop reads tabTitles[i] for every i below
     * fragments.size, so both lists must grow together and in the same order.
     */
    private var fragments: ArrayList<Fragment> = ArrayList()
    private var tabTitles: ArrayList<String> = ArrayList()
    private var pagerAdapter : MePagerAdapter? = null
    /**
     * Created in initLocationClient and set to null in onDestroy; startLocating only configures
     * and starts it while it is non-null.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_my_woyue
    }

    override fun initData(extras: Bundle?) {
        super.initData(extras)
        this.setStatusBarMode()
    }

    override fun initViews() {
        super.initViews()
        // Must run before startLocating, which on the already-granted and pre-M paths is called
        // synchronously here and does nothing if no client exists yet.
        initLocationClient()
        // Below API 23, permissions are granted at install time, so locating starts straight away
        // without a runtime request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val needReq = ArrayList<String>()
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                needReq.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                needReq.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needReq.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needReq.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                needReq.add(Manifest.permission.READ_PHONE_STATE);
            }
            // If the user denies the request, only a toast is shown and locating is never started
            // for this screen instance.
            if (!needReq.isEmpty()) {
                // all missing permissions are requested as a single group
                AndPermission.with(this)
                        .runtime()
                        .permission(needReq.toTypedArray())
                        .onGranted(Action<List<String>> { _ ->
                            startLocating()
                        })
                        .onDenied(Action<List<String>> { _ ->
                            showToast(this@WoYueActivity, R.string.handle_need_permission)
                        })
                        .start()
            } else {
                startLocating()
            }
        } else {
            startLocating()
        }
        tabTitles.add("发起的")
        tabTitles.add("报名的")
        tabTitles.add("参加的")
        fragments.add(MeInitiateFragment())
        fragments.add(MeApplyFragment())
        fragments.add(MeJoinFragment())
        pagerAdapter = MePagerAdapter((supportFragmentManager), fragments)
        findViewById<ViewPager>(ViewIds.woyue_pager)?.adapter = pagerAdapter
        findViewById<TabLayout>(ViewIds.woyue_tab)?.setupWithViewPager(findViewById(ViewIds.woyue_pager))
        // Custom views replace the default tab labels, so the text and starting colors are set
        // here. Index 0 gets white because it is the tab selected below, and the rest get the same
        // unselected color the listener uses.
        for (i in 0 until fragments.size) {
            val tab = findViewById<TabLayout>(ViewIds.woyue_tab)?.getTabAt(i)
            tab?.setCustomView(R.layout.item_tab_me_woyue)
            val tabName = tab?.customView?.findViewById<TextView>(R.id.tab_name)
            tabName?.text = tabTitles[i]
            if (i == 0) {
                tabName?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            } else {
                tabName?.setTextColor(ContextCompat.getColor(this, R.color.color_8396ee))
            }
        }
        (findViewById<ViewPager>(ViewIds.woyue_pager))!!.currentItem = 0
        findViewById<TabLayout>(ViewIds.woyue_tab)!!.getTabAt(0)!!.select()
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<TextView>(ViewIds.back).setOnClickListener {
            finish()
        }
        findViewById<TabLayout>(ViewIds.woyue_tab)?.addOnTabSelectedListener(tabSelectedListener)
    }

    /**
     * The listener stops the client on the first non-null result. So although startLocating asks
     * for continuous updates every 2000 ms, at most one fix is handled per start.
     */
    private fun initLocationClient() {
        locationClient = AMapLocationClient(this)//初始化client
        locationClient!!.setLocationListener(com.amap.api.location.AMapLocationListener { amapLocation ->
            if (amapLocation != null) {
                locationClient?.stopLocation()
                if (amapLocation.errorCode == 0) {//定位成功回调信息，设置相关消息
                    // Coordinates are stored under keys suffixed with the uid. With no user info,
                    // Kotlin string concatenation gives a literal suffix, e.g.
                    // "amp_latitude_null".
                    AppPrefs.put("amp_latitude_" + APP.userInfo?.uid, amapLocation.latitude)
                    AppPrefs.put("amp_longitude_" + APP.userInfo?.uid, amapLocation.longitude)
                } else {
                    showToast(this@WoYueActivity, "定位失败:code:" + amapLocation.errorCode + " info:" + amapLocation.errorInfo)
                }
            }
        })
    }

    private fun startLocating() {
        locationOption = AMapLocationClientOption()

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption?.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport)
        locationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)

        locationOption?.setGpsFirst(false)
        // 30 * 1000L gives a 30000 ms network timeout, and the L keeps the product a Long.
        locationOption?.setHttpTimeOut(30 * 1000L)

        locationOption?.setInterval(2000L)

        locationOption?.setNeedAddress(true)

        // Continuous mode; the listener's stopLocation call is what ends it after one result.
        locationOption?.setOnceLocation(false)

        locationOption?.setOnceLocationLatest(false)

        // This setter is static on the option class, so the protocol applies to every location
        // client in the process, not just this one.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        locationOption?.setSensorEnable(false)

        locationOption?.setWifiScan(true)

        locationOption?.setMockEnable(true)
        //给定位客户端对象设置定位参数
        if (locationClient != null) {
            locationClient?.setLocationOption(locationOption)
            // Stopping before starting means a repeated call, such as after a later permission
            // grant, restarts locating under the option just set.
            locationClient?.stopLocation()
            locationClient?.startLocation()
        }
    }

    /**
     * Only the custom label color changes: white for the newly selected tab and the muted color
     * for the one left. Reselection does nothing.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val tabName = tab?.customView?.findViewById<TextView>(R.id.tab_name)
            tabName?.setTextColor(ContextCompat.getColor(this@WoYueActivity, R.color.color_8396ee))
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            val tabName = tab?.customView?.findViewById<TextView>(R.id.tab_name)
            tabName?.setTextColor(ContextCompat.getColor(this@WoYueActivity, R.color.colorWhite))
        }
    }

    /**
     * The client is stopped, destroyed and nulled before the superclass teardown, so a late
     * permission result finds no client and startLocating skips it.
     */
    override fun onDestroy() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroy()
        // Runs after super.onDestroy; if the view lookup returns null, the safe call makes this a
        // no-op.
        findViewById<TabLayout>(ViewIds.woyue_tab)?.removeOnTabSelectedListener(tabSelectedListener)
    }

}
