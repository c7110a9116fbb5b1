/*
 * Runs a discover screen made of a scrollable tab bar over a ViewPager with one WyBaseFragment
 * page per category title. Each page is given a WyFilterQuery built from its tab's category, the
 * choice reported by the filter dialog and the city picked through a ChangeCityBus event. Loading
 * the screen requests runtime permissions. Once they are held, the AMap client is configured and
 * started, and permissionGranted is set, which unlocks the filter, post and city buttons. A
 * successful location fix stores its coordinates and city code in fields and in AppPrefs. Tab
 * changes, filter choices and city events all rebuild the query for the page at pageIndex and then
 * call resetState on it.
 */
package com.selreno.hyt.wedate.view.fragment.main

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R

import com.selreno.hyt.wedate.bean.AmpLocationCity
import com.selreno.hyt.wedate.bean.WyFilterQuery
import com.selreno.hyt.wedate.bean.WyFilterType
import com.selreno.hyt.wedate.bean.bus.ChangeCityBus
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.view.activity.CreateWoYueActivity
import com.selreno.hyt.wedate.view.activity.WyChangeCityActivity
import com.selreno.hyt.wedate.view.adapter.pager.DiscoverPagerAdapter
import com.selreno.hyt.wedate.view.custom.dialog.FilterDialog
import com.selreno.hyt.wedate.view.custom.dialog.WyThemeDialog
import com.selreno.hyt.wedate.view.fragment.BaseFragment
import com.selreno.hyt.wedate.view.fragment.discover.WyBaseFragment
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import www.dittor.chat.Pbwy

/**
 * initListeners expects initView to have created filterDialog and themeDialog first, because their
 * listeners are attached through safe calls that are silently skipped when a dialog is still null.
 */
class DiscoverFragment : BaseFragment() {

    /**
     * Created in setupLocationListener, configured and started in setupLocationOption, and
     * stopped, destroyed and nulled in onDestroy.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    /**
     * Filled by a successful location fix, or overwritten from AppPrefs in onChangeCity, where the
     * values are narrowed to Float for ampCity.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    /**
     * These defaults are used by buildFilterQuery whenever filterType is null, that is, until the
     * filter dialog first reports a choice.
     */
    private val defaultPostType = 15//wypost type.
    private val defaultGenderType = 7
    private val defaultSubType = 8
    private val defaultVideoType = 15

    private var cityView: TextView? = null
    /**
     * Stays 0 until a fix arrives with an adCode of at least four characters, or until a
     * ChangeCityBus event sets it. It is sent to the city picker as a string, so "0" is sent
     * before either happens.
     */
    private var cityCode: Int = 0
    /**
     * Set to true at the end of setupLocationOption and back to false in
     * showPermissionSettingsDialog. While false, every gated click calls requestPermissions
     * instead of acting.
     */
    private var permissionGranted: Boolean = false

    /**
     * Filled from a successful fix. city is also replaced by ChangeCityBus events and is passed to
     * the city picker.
     */
    private var country = ""
    private var province = ""
    private var district = ""
    private var city = ""

    /**
     * Holds the last query buildFilterQuery produced for any page. getFilterQuery returns it.
     */
    private var filterQuery: WyFilterQuery? = null

    //view state
    private var pageIndex: Int = 0
    /**
     * Stays null until the filter dialog is used. It is then reused on every page change, so all
     * pages share the same filter.
     */
    private var filterType: WyFilterType? = null
    /**
     * Stays null until a ChangeCityBus event. While it is null, queries carry zero coordinates and
     * an empty city id list.
     */
    private var ampCity: AmpLocationCity? = null
    private var pagerAdapter: DiscoverPagerAdapter? = null
    /**
     * Holds one page per entry of titles, in the same order as the tabs. pageIndex and tab
     * positions index straight into it.
     */
    private var fragments = arrayListOf<WyBaseFragment>()
    private var titles = arrayListOf<String>()
    /**
     * Read by tab position in initTabs, so this list needs at least as many entries as titles;
     * today both have eight.
     */
    private var tabIcons = arrayListOf(
            R.mipmap.btn_eg_all,
            R.mipmap.btn_eg_eatdrink,
            R.mipmap.btn_eg_havefun,
            R.mipmap.btn_eg_chess,
            R.mipmap.btn_eg_chess1,
            R.mipmap.btn_eg_travel,
            R.mipmap.btn_eg_game,
            R.mipmap.btn_eg_others)
    private var themeDialog: WyThemeDialog? = null

    private var tabViewContainer: ConstraintLayout? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        tabViewContainer =
                view.findViewById<ConstraintLayout>(R.id.tabView_container)

        filterDialog = FilterDialog(getActivity()!!, R.style.dialog)

        cityView = view.findViewById<TextView>(R.id.tv_city)

        themeDialog = WyThemeDialog(getActivity()!!)

        // Registration lets onChangeCity receive ChangeCityBus on the main thread. It is undone in
        // onDestroy, not in onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_discover
    }

    override fun initData() {
        super.initData()

        // Tabs are built before any query update, because updateFragmentQuery indexes both
        // fragments and titles.
        initTabs()
        initLocation()
    }

    override fun initListeners() {
        super.initListeners()

        // Without permission, tapping this re-runs the permission request instead of opening the
        // filter dialog.
        view!!.findViewById<TextView>(R.id.filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (permissionGranted) {
                    filterDialog?.show()
                } else {
                    requestPermissions()
                }
            }
        })
        // Only the visible page gets the new query right away. Other pages pick up filterType when
        // they are next selected through onPageSelected.
        filterDialog?.setListener(object : FilterDialog.FilterListener {
            override fun onFilter(type: WyFilterType) {
                filterType = type

                updateFragmentQuery(pageIndex, type, ampCity)
                // The page is reset only after its query has been replaced, so it resets with the
                // new filter.
                fragments.get(pageIndex).resetState()
            }
        })
        (view!!.findViewById<TabLayout>(R.id.tab_lay)).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            // Only selection changes recolour a tab, which is why initTabs sets the starting
            // colours itself.
            override fun onTabUnselected(p0: TabLayout.Tab?) {
                (p0?.customView?.findViewById(R.id.tab_name) as TextView?)?.setTextColor(ContextCompat.getColor(getActivity()!!, R.color.color_969696))
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                (p0?.customView?.findViewById(R.id.tab_name) as TextView?)?.setTextColor(ContextCompat.getColor(getActivity()!!, R.color.black))
            }
        })
        view?.findViewById<Button>(R.id.btn_post)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (permissionGranted) {
                    themeDialog?.show()
                } else {
                    requestPermissions()
                }
            }
        })
        // The picker receives the current city name and code. The reply comes back as a
        // ChangeCityBus event handled by onChangeCity.
        cityView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (permissionGranted) {
                    startActivity(
                            Intent(getActivity(), WyChangeCityActivity::class.java)
                                    .putExtra("intent_to_change_amp_city", city)
                                    .putExtra("intent_to_change_amp_city_id", cityCode.toString())
                    )
                } else {
                    requestPermissions()
                }
            }
        })

        view?.findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(p0: Int) {
                    }

                    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                    }

                    // The title bar shows the app name on page 0 and the tab's title otherwise.
                    // For example, p0 = 2 shows titles[2].
                    override fun onPageSelected(p0: Int) {
                        pageIndex = p0
                        view!!.findViewById<TextView>(R.id.tv_title).setText(if (p0 == 0) getString(R.string.app_name) else titles[p0])

                        // The query is rebuilt on every selection so the page reflects the latest
                        // filterType and ampCity.
                        updateFragmentQuery(p0, filterType, ampCity)
                        fragments[p0].resetState()
                    }

                })
        // Picking a theme opens the post creation screen with that theme, then closes the dialog.
        themeDialog?.setListener(object : WyThemeDialog.ThemeListener {
            override fun onThemeSelected(theme: String) {
                startActivity(Intent(getActivity(), CreateWoYueActivity::class.java)
                        .putExtra("intent_to_create_wy_post_theme", theme))

                themeDialog?.dismiss()
            }
        })
    }

    // tab logic.
    private fun initLocation() {
        // The listener is attached before permissions are requested. When they are already held,
        // setupLocationOption starts location at once, and a fix must not arrive before a listener
        // exists.
        setupLocationListener()
        requestPermissions()
    }

    private fun initTabs() {
        titles = arrayListOf("全部",
            "吃喝",
            "玩乐",
            "棋牌",
            "运动",
            "出游",
            "游戏",
            "其他")
        // Each title gets one page, and this fragment is passed in with the title.
        for (title in titles) {
            fragments.add(WyBaseFragment().newInstance(this, title))
        }
        pagerAdapter = DiscoverPagerAdapter(getChildFragmentManager(), fragments)
        view!!.findViewById<ViewPager>(R.id.viewPager).setAdapter(pagerAdapter)
        // setupWithViewPager creates the tabs from the adapter, so custom views can only be
        // attached afterwards, in the loop below.
        view!!.findViewById<TabLayout>(R.id.tab_lay).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))
        view!!.findViewById<TabLayout>(R.id.tab_lay).setTabMode(TabLayout.MODE_SCROLLABLE)
        run {
            var i = 0
            val len = fragments.size
            while (i < len) {
                view?.findViewById<TabLayout>(R.id.tab_lay)?.getTabAt(i)?.setCustomView(R.layout.item_discover_tab_name)
                val tabName: TextView? = view?.findViewById<TabLayout>(R.id.tab_lay)?.getTabAt(i)?.customView?.findViewById<TextView?>(R.id.tab_name)
                val icon: ImageView? = view?.findViewById<TabLayout>(R.id.tab_lay)?.getTabAt(i)?.customView?.findViewById<ImageView?>(R.id.icon)
                tabName?.setText(titles[i])
                icon?.setImageResource(tabIcons.get(i))
                // Tab 0 starts black and the others grey. This matches tab 0 being selected below,
                // because the selection listener fires only on changes.
                if (i == 0) {
                    tabName?.setTextColor(ContextCompat.getColor(getActivity()!!, R.color.black))
                } else {
                    tabName?.setTextColor(ContextCompat.getColor(getActivity()!!, R.color.color_969696))
                }
                i++
            }
        }
        view?.findViewById<ViewPager?>(R.id.viewPager)?.setCurrentItem(0, false)
        view?.findViewById<TabLayout>(R.id.tab_lay)?.getTabAt(0)!!.select()
        // Page 0 gets its query here, because setting the current item to the page already shown
        // does not trigger onPageSelected.
        updateFragmentQuery(0, filterType, ampCity)
    }

    /**
     * Builds a fresh query for the page at index and hands it to that page. The side effect of
     * buildFilterQuery also updates filterQuery.
     */
    private fun updateFragmentQuery(index: Int, type: WyFilterType?, city: AmpLocationCity?) {
        fragments.get(index).setFilterQuery(buildFilterQuery(index, type, city))
    }

    /**
     * For example, with index 1, a null type and a null city, the result has category [titles[1]],
     * the default post, gender and video types, sort ST_PostTime, zero coordinates and no city
     * ids. The title that initTabs puts first yields an empty category list instead.
     */
    private fun buildFilterQuery(index: Int, type: WyFilterType?, city: AmpLocationCity?): WyFilterQuery {
        val category: ArrayList<String>
        if (titles.get(index).equals("全部")) {
            category = ArrayList()
        } else {
            category = arrayListOf(titles.get(index))
        }
        var query = WyFilterQuery()
        if (type != null) {
            query.setPostType(type.wyType)
            query.setGenderType(type.genderType)
            query.setVideoType(type.isVideo)
            query.setSortType(type.sortType)
        } else {
            query.setPostType(defaultPostType)
            query.setGenderType(defaultGenderType)
            query.setVideoType(defaultVideoType)
            query.setSortType(Pbwy.SortTypes.ST_PostTime)
        }
        if (city != null) {
            query.setLatitude(city.latitude)
            query.setLongitude(city.longitude)
            query.setCityIds(arrayListOf(city.cityCode))
        } else {
            query.setLatitude(0f)
            query.setLongitude(0f)
            query.setCityIds(ArrayList())
        }
        query.setCategorys(category)
        // Whichever page was updated last decides what getFilterQuery returns.
        filterQuery = query
        return query
    }

    private fun setupLocationListener() {
        //初始化client
        locationClient = AMapLocationClient(getActivity())
        locationClient!!.setLocationListener(object : AMapLocationListener {
            // Location stops on the first non-null callback, whether or not it succeeded. A failed
            // fix is only retried when setupLocationOption runs again and restarts the client.
            override fun onLocationChanged(location: AMapLocation?) {
                if (null != location) {
                    locationClient?.stopLocation()
                    if (location.errorCode == 0)//定位成功回调信息，设置相关消息
                    {
                        country = location.country
                        province = location.province
                        // district is stored as city and district joined by "-".
                        district = location.city + "-" + location.district
                        latitude = location.latitude
                        longitude = location.longitude

                        // The coordinates are stored under keys suffixed with the user uid.
                        // onChangeCity reads the same keys.
                        AppPrefs.put("amp_latitude_" + APP.getUserInfo()?.uid, location.latitude)
                        AppPrefs.put("amp_longitude_" + APP.getUserInfo()?.uid, location.longitude)

                        city = location.city

                        // set city id.
                        var cityIt = location.adCode.toString()
                        // The code is taken as the first four characters of adCode padded with
                        // "00"; for example 440305 gives "4403", then "440300", then 440300. A
                        // code shorter than four characters is skipped.
                        if (cityIt.length >= 4) {
                            var fst4 = cityIt.substring(0, 4)
                            var cIt = fst4 + "00"
                            cityCode = cIt.toInt()
                            AppPrefs.put("amp_locaion_city_id_"+ APP.getUserInfo()?.uid, cIt.toInt())
                        }
                    } else {
                        //错误信息回调信息
                        showToast(getActivity()!!, "定位失败:code:" + location.errorCode + " info:" + location.errorInfo)
                    }
                }
            }
        })
    }

    /**
     * This is reached only from requestPermissions: when permissions are granted, already held, or
     * the platform predates runtime permissions.
     */
    private fun setupLocationOption() {
        //初始化定位参数
        locationOption = AMapLocationClientOption()

        locationOption?.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport)
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)

        //设置是否gps优先
        locationOption?.setGpsFirst(false)

        //设置网络请求超时时间
        locationOption?.setHttpTimeOut(30000)

        //设置定位间隔,单位毫秒
        locationOption?.setInterval(2000)

        //设置是否返回地址信息
        locationOption?.setNeedAddress(true)

        //设置是否只定位一次
        locationOption?.setOnceLocation(false)

        locationOption?.setOnceLocationLatest(false)


        // This setter is static, so it applies at class level rather than to locationOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)

        locationOption?.setSensorEnable(false)

        //WIFI定位打开
        locationOption?.setWifiScan(true)

        locationOption?.setMockEnable(true)

        //给定位客户端对象设置定位参数
        if (null != locationClient) {
            locationClient?.setLocationOption(locationOption)
            locationClient?.stopLocation()
            //启动定位
            locationClient?.startLocation()
        }
        permissionGranted = true
    }

    /**
     * Five permissions are checked, and only those not yet granted are requested. If none are
     * missing, setup runs straight away. Below API 23 permissions are granted at install time, so
     * setup also runs directly.
     */
    private fun requestPermissions() {
        //6.0以后需要权限功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var ps = ArrayList<String>()
            if (ActivityCompat.checkSelfPermission(getActivity()!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            if (ActivityCompat.checkSelfPermission(getActivity()!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (ActivityCompat.checkSelfPermission(getActivity()!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (ActivityCompat.checkSelfPermission(getActivity()!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (ActivityCompat.checkSelfPermission(getActivity()!!, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ps.add(Manifest.permission.READ_PHONE_STATE)
            }
            // AndPermission calls onGranted or onDenied once the user answers the system prompt.
            if (!ps.isEmpty()) {
                AndPermission.with(getActivity()!!)
                        .runtime()
                        .permission(ps.toTypedArray())
                        .onGranted(object : Action<List<String>> {
                            override fun onAction(data: List<String>?) {
                                setupLocationOption()
                            }
                        })
                        .onDenied(object : Action<List<String>> {
                            override fun onAction(data: List<String>?) {
                                // 用户拒绝了权限，提示跳转到设置
                                showPermissionSettingsDialog()
                            }
                        })
                        .start()
            } else {
                setupLocationOption()
            }
        } else {
            setupLocationOption()
        }

    }

    /**
     * Coordinates are taken from AppPrefs only when both keys exist for the current uid. Otherwise
     * the current latitude and longitude fields are reused. The current page is then rebuilt and
     * reset with the new ampCity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeCity(bus: ChangeCityBus) {
        cityView?.setText(bus.city)

        city = bus.city
        cityCode = bus.cityCode

        if (AppPrefs.contains("amp_latitude_" + APP.getUserInfo()?.uid.toString())
                && AppPrefs.contains("amp_longitude_" + APP.getUserInfo()?.uid.toString())) {
            var latitudeIt = AppPrefs.get("amp_latitude_" + APP.getUserInfo()?.uid.toString(), "") as String
            var longitudeIt = AppPrefs.get("amp_longitude_" + APP.getUserInfo()?.uid.toString(), "") as String

            latitude = latitudeIt.toDouble()
            longitude = longitudeIt.toDouble()
        }
        ampCity = AmpLocationCity(bus.cityCode, bus.city, latitude.toFloat(), longitude.toFloat())

        updateFragmentQuery(pageIndex, filterType, ampCity)
        fragments[pageIndex].resetState()
    }

    /**
     * Created in initView and used by the filter button and its listener.
     */
    private var filterDialog: FilterDialog? = null

    /**
     * Returns null until initTabs has built the first query.
     */
    fun getFilterQuery(): WyFilterQuery? {
        return filterQuery
    }

    /**
     * Clears permissionGranted so the next gated click asks again. The dialog cannot be cancelled,
     * and its only button opens the system settings screen.
     */
    private fun showPermissionSettingsDialog() {
        permissionGranted = false
        val builder = AlertDialog.Builder(getActivity()!!)
                .setTitle("提示")
                .setMessage(getString(R.string.handle_need_permission_amp))
                .setPositiveButton(getString(R.string.string_conform_hw),
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            val intent = Intent("android.settings.SETTINGS")
                            startActivity(intent)
                        })
                .setCancelable(false)
        val dialog = builder.create()
        val window = dialog.window
        window!!.setWindowAnimations(R.style.dialog_anim)
        dialog.show()
        // The button is fetched after show(), because AlertDialog creates its buttons when it is
        // shown.
        val btn_neg = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        btn_neg.setTextColor(ContextCompat.getColor(getActivity()!!, R.color.color_007EFA))
    }

    /**
     * Applies the same permission gate as the post button, for callers outside this fragment.
     */
    fun onPostClick() {
        if (permissionGranted) {
            themeDialog?.show()
        } else {
            requestPermissions()
        }
    }


    /**
     * Location is stopped and the client released before the pages are cleared. The isRegistered
     * check avoids unregistering from EventBus twice.
     */
    override fun onDestroy() {
        super.onDestroy()

        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        if (fragments.isNotEmpty()) {
            for (f: WyBaseFragment in fragments) {
                // Each page gets clearDiscoverFragment before the list is emptied.
                f.clearDiscoverFragment()
            }
        }
        fragments.clear()
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
