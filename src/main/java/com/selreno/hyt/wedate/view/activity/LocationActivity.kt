/*
 * Lets the user pick a place on an AMap 2D map and returns it, either as a confirmation or as a
 * chat message. The location listener stores the first successful fix, stops the client and
 * searches for POIs within 1000 m of that point. A user drag of the map, a result picked on the
 * search screen or a tab change starts a new search with that tab's type codes. Each result is
 * turned into LocationItem entries and handed to every attached LocationFragment. The confirm
 * button saves a JPEG snapshot of the map layout, posts a ShareLocation event with the current
 * tab's selected item and the file path, and then finishes.
 */
package com.selreno.hyt.wedate.view.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.InputItem
import com.selreno.hyt.wedate.bean.LocationItem
import com.selreno.hyt.wedate.bean.bus.MoveCameraToTarget
import com.selreno.hyt.wedate.bean.bus.ShareLocation
import com.selreno.hyt.wedate.callback.CompleteCallback
import com.selreno.hyt.wedate.tools.DebugLog
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.ThreadUtils
import com.selreno.hyt.wedate.view.adapter.pager.TabPageAdapter
import com.selreno.hyt.wedate.view.fragment.location.LocationFragment
import kotlinx.android.synthetic.main.activity_location.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.BufferedOutputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LocationActivity : BaseActivity() {

    /**
     * Taken from the map view in initData; every use is a safe call, so map calls do nothing while
     * it is null.
     */
    private var aMap: AMap? = null
    /**
     * Built in initViews; searchPoi gives it a new query, and usually a new bound, before each
     * asynchronous search.
     */
    private var poiSearch: PoiSearch? = null
    private var poiQuery: PoiSearch.Query? = null
    private var tabPageAdapter: TabPageAdapter? = null

    private var currentPage = 0
    /**
     * Copied from the last successful fix and used only to build the own-location entry in
     * poiSearchListener.
     */
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    private var locationClient: AMapLocationClient? = null
    /**
     * Last fix with errorCode 0, or null before one arrives; the search button, searchNearby's !!
     * and the tab-change branch all depend on it.
     */
    private var location: AMapLocation? = null
    private var locationAnimator: ObjectAnimator? = null
    /**
     * Decides whether a finished camera move starts a search. searchNearby and onActivityResult
     * reset it to false before their own animated move, so that move's finish runs no search and
     * only sets it back to true; the next drag by the user then searches.
     */
    private var userMovedMap = false
    /**
     * Taken from the fix and used as the title of the own-location entry, with address as its
     * snippet.
     */
    private var aoiName: String = ""
    private var address: String = ""
    private var selectedMarker: Marker? = null
    private var centerMarker: Marker? = null
    private var cityCode: String? = null
    /**
     * Place returned by LocationSearchActivity; while it is set, tab changes search around it
     * instead of the fix. The location button clears it.
     */
    private var userSelectPoiItem: InputItem? = null
    /**
     * One list reused for every result: it is cleared when each non-empty result arrives, and the
     * same instance is passed to the fragments.
     */
    private var locationItems: ArrayList<LocationItem> = ArrayList()

    private val titles: ArrayList<String> = ArrayList()
    private var fragments: ArrayList<Fragment> = ArrayList()

    // POI type codes searched on each tab
    private val poiCodes = arrayListOf("050000|060000|070000|120000",
            "120100|120200",
            "120300",
            "050000|060000")


    /**
     * map.onCreate must run before map.map is read and before the camera is zoomed, otherwise the
     * map has no state to work with.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        EventBus.getDefault().register(this)
        map.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = map.map
        }
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel))
        tab.setTabTextColors(Color.BLACK, Color.BLACK)
        pager.addOnPageChangeListener(pageChangeListener)
        titles.add(getString(R.string.location_title_all))
        titles.add(getString(R.string.location_title_office))
        titles.add(getString(R.string.location_title_community))
        titles.add(getString(R.string.location_title_merchants))
        // Creates one LocationFragment per title, so fragments, titles and poiCodes share indices
        // 0 to 3; the tab-change search reads poiCodes[position], so every page needs a code.
        for (i in 0 until titles.size) {
            fragments.add(LocationFragment())
        }
        tabPageAdapter = TabPageAdapter(supportFragmentManager, fragments, titles)
        // Keeps all four pages alive instead of destroying off-screen ones, so they stay added and
        // still pass the isAdded filter when results arrive.
        pager.offscreenPageLimit = 4
        pager.adapter = tabPageAdapter
        tab.setupWithViewPager(pager)
        // The second page listener runs the searches; pageChangeListener only records the index.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Searches around the picked search result if there is one, otherwise around the last
            // fix; before the first fix it does nothing.
            override fun onPageSelected(position: Int) {
                if (userSelectPoiItem == null && location != null) {
                    searchPoi("",
                            poiCodes[position],
                            LatLonPoint(location!!.latitude, location!!.longitude))
                } else if (userSelectPoiItem != null) {
                    searchPoi("",
                            poiCodes[position],
                            LatLonPoint(userSelectPoiItem!!.latitude, userSelectPoiItem!!.longitude))
                }
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
        tv_back.setOnClickListener { finish() }
    }

    override fun initViews() {
        super.initViews()
        // The extra changes only the button label; the click action is the same in both cases.
        if (!intent.getBooleanExtra("intent_to_location_is_chat", false)) {
            btn_handle.text = getString(R.string.string_conform_hw)
        } else {
            btn_handle.text = getString(R.string.string_send_hw)
        }
        // Moves the centre pin up 80 px and back within 800 ms; startAnimation plays it on each
        // search started by the user.
        locationAnimator = ObjectAnimator.ofFloat(img_center_location,
                "translationY",
                0f,
                -80f,
                0f)
        locationAnimator?.duration = 800
        aMap?.isMyLocationEnabled = false// 禁止高德默认的定位蓝点
        val settings = aMap?.uiSettings // 实例化UiSettings类对象
        settings?.isZoomControlsEnabled = false
        settings?.isMyLocationButtonEnabled = true // 设置默认定位按钮是否显示，非必需设置。

        // poiQuery is still null at this point; searchPoi sets a fresh query before every search.
        poiSearch = PoiSearch(this, poiQuery)
    }

    /**
     * startLocation is called last, after the camera and POI listeners are attached, so the first
     * fix's camera move and search are handled.
     */
    override fun initListeners() {
        super.initListeners()
        search.setOnClickListener {
            // Works only after a fix and passes that AMapLocation to the search screen; the picked
            // place comes back through onActivityResult with REQUEST_CODE.
            if (location != null) {
                startActivityForResult(Intent(this@LocationActivity,
                        LocationSearchActivity::class.java).putExtra("intent_to_search_location",
                        location),
                        REQUEST_CODE)
            }
        }

        mIvLocation.setOnClickListener {
            // Clearing the picked place makes tab changes search around the fix again; the camera
            // listener is reattached because seletItemPosition may have removed it.
            userSelectPoiItem = null
            aMap?.setOnCameraChangeListener(cameraChangeListener)

            // 重新定位用户当前位置
            centerMarker?.isVisible = false
            if (location == null) {
                // 初始定位未成功
                startLocation()
            } else {
                searchNearby()
            }
        }

        btn_handle.setOnClickListener {
            // fragments holds only LocationFragment instances, so this cast holds for any page
            // index.
            val currentFragment = fragments[pager.currentItem] as LocationFragment

            val cObject = currentFragment.selectedItem
            // If the current tab has no selected item, the button does nothing.
            if (cObject != null) {
                selectedMarker?.remove()
                // The snapshot and file work run inside the callback given to ThreadUtils.execute.
                ThreadUtils.execute(object : CompleteCallback {
                    override fun onComplete() {
                        // The bitmap has the size of map_layout and the layout draws itself into
                        // it; createBitmap throws if the width or height is zero.
                        val mBitmap = Bitmap.createBitmap(map_layout.width,
                                map_layout.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(mBitmap)
                        map_layout.draw(canvas)
                        if (mBitmap != null) {
                            // The 14-digit pattern gives one file name per second under the
                            // picture directory returned by MediaFileUtils.
                            val formatter = SimpleDateFormat("yyyyMMddHHmmss",
                                    Locale.getDefault())
                            try {
                                val path = (MediaFileUtils.getPictureDir(this@LocationActivity)
                                        + "/location_"
                                        + formatter.format(Date())
                                        + ".jpg")
                                val outputStream = FileOutputStream(path)
                                val bos = BufferedOutputStream(outputStream)
                                // Quality 100; when compress returns false no event is posted, but
                                // the activity still finishes.
                                val result = mBitmap.compress(Bitmap.CompressFormat.JPEG,
                                        100,
                                        bos)

                                try {
                                    // use closes the buffered stream, and with it the file stream,
                                    // after flushing; an IOException here is only printed.
                                    bos.use { it.flush() }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                                if (result) {
                                    EventBus.getDefault()
                                            .post(ShareLocation(cObject, path))
                                }
                                // Only a FileNotFoundException from opening the path stops the
                                // activity from finishing.
                                finish()
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }

                        }
                    }
                })
            }
        }

        aMap?.setOnCameraChangeListener(cameraChangeListener)

        // A tap marks the map as moved by the user, so the next camera finish starts a search.
        aMap?.setOnMapClickListener { userMovedMap = true }

        // Any touch reattaches the camera listener that seletItemPosition may have removed.
        aMap?.setOnMapTouchListener { aMap?.setOnCameraChangeListener(cameraChangeListener) }

        poiSearch?.setOnPoiSearchListener(poiSearchListener)

        startLocation()
    }

    /**
     * Creates the client once; later calls keep the same client and listener.
     */
    private fun initLocationClient() {
        if (null == locationClient) {
            locationClient = AMapLocationClient(applicationContext)
            locationClient?.setLocationOption(createLocationOption())
            locationClient?.setLocationListener(locationListener)
        }
    }

    /**
     * High accuracy without preferring GPS, a 30 s HTTP timeout and a 2 s interval; addresses are
     * requested because the listener reads aoiName, address and cityCode from the fix.
     */
    private fun createLocationOption(): AMapLocationClientOption {
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode
                .Hight_Accuracy
        option.isGpsFirst = false
        option.httpTimeOut = 30000L
        option.interval = 2000L
        option.isNeedAddress = true
        // 是否一次定位
        option.isOnceLocation = false
        // 是否一次定位获取最新
        option.isOnceLocationLatest = false

        // setLocationProtocol is static, so it applies to every location client, not just this
        // option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        option.isSensorEnable = false
        option.isWifiScan = true
        option.isMockEnable = true
        return option
    }

    /**
     * Called at startup and on each press of the location button until a fix exists; the options
     * are set again before each start.
     */
    private fun startLocation() {
        // 启动定位
        initLocationClient()
        // The client then runs with the options from createLocationOption.
        locationClient?.setLocationOption(createLocationOption())
        locationClient?.startLocation()
    }

    private fun stopLocation() {
        locationClient?.stopLocation()
    }

    /**
     * 根据定位点搜索周围数据
     */
    private fun searchNearby() {
        userMovedMap = false
        searchPoi("", poiCodes[pager.currentItem], LatLonPoint(location!!.latitude, location!!.longitude))
        moveCameraTo(location!!.latitude, location!!.longitude)
    }

    /**
     * 根据关键字进行搜索
     *
     * @param searchContent 搜索的关键字
     * @param searchType    搜索类型
     */
    private fun searchPoi(searchContent: String, searchType: String, searchPoint: LatLonPoint?) {
        // Each search uses a new query with an empty keyword and city, the tab's type codes and 30
        // results per page. The bound is replaced only when a point is given; every caller passes
        // one.
        poiQuery = PoiSearch.Query(searchContent, searchType, "")
        poiQuery?.pageSize = 30
        poiSearch?.setQuery(poiQuery)

        if (searchPoint != null) {
            // 设置周边搜索的中心点以及区域
            poiSearch?.bound = PoiSearch.SearchBound(searchPoint, 1000, true)
        }
        poiSearch?.searchPOIAsyn()// 异步搜索
    }

    /**
     * 重新设置中心点和缩放等级
     */
    private fun moveCameraTo(latitude: Double, longitude: Double) {
        // Uses the zoomLevel field, which a drag updates, so later animated moves keep the zoom
        // the user chose.
        aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude),
                zoomLevel))
    }


    private fun startAnimation() {
        // Does not restart the bounce while it is still running.
        if (locationAnimator != null && !locationAnimator!!.isRunning) {
            locationAnimator?.start()
        }
    }

    /**
     * Searches around the new centre only when a fix exists and the move came from the user; any
     * other finish just sets userMovedMap to true.
     */
    private val cameraChangeListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
            if (location != null && cameraPosition != null) {
                if (userMovedMap) {// 判断是否由用户滑动移动了地图
                    mIvLocation.setImageResource(R.mipmap.location_gps_black)
                    // Stores the user's zoom for later moveCameraTo calls.
                    zoomLevel = cameraPosition.zoom
                    centerMarker?.isVisible = false
                    startAnimation()
                    searchPoi("",
                            poiCodes[pager.currentItem],
                            LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude))
                }
            }
            if (!userMovedMap) {
                userMovedMap = true
            }
        }

        override fun onCameraChange(cameraPosition: CameraPosition?) {

        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float,
                                    positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            currentPage = position
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // AMap Listener
    ///////////////////////////////////////////////////////////////////////////

    private var initialSearch = true

    private val geocodeListener = GeocodeListener()

    /**
     * POI信息查询回调方法
     */
    private val poiSearchListener = object : PoiSearch.OnPoiSearchListener {
        override fun onPoiSearched(result: PoiResult?, code: Int) {
            // A null or empty result returns early, so the fragments keep showing the previous
            // list.
            if (result == null || result.pois.isEmpty()) {
                return
            }
            val pois = result.pois
            locationItems.clear()
            // Only the first non-empty result can start with the own-location entry, and only on
            // tab 0 after a fix; the flag is cleared even when the entry is not added.
            if (initialSearch) {
                if (pager.currentItem == 0 && location != null) {
                    locationItems.add(LocationItem(aoiName,
                            latitude,
                            longitude,
                            address,
                            location!!.province,
                            location!!.city,
                            location!!.district,
                            location!!.adCode))
                }
                initialSearch = false
            }
            // Every POI becomes a LocationItem, and every added, non-detached fragment receives
            // the shared locationItems list.
            for (poiItem in pois) {
                locationItems.add(LocationItem(poiItem.title,
                        poiItem.latLonPoint.latitude,
                        poiItem.latLonPoint.longitude,
                        poiItem.snippet,
                        poiItem.provinceName,
                        poiItem.cityName,
                        poiItem.adName,
                        poiItem.adCode))
                (0 until fragments.size)
                        .map { fragments[it] as LocationFragment }
                        .filter { it.isAdded && !it.isDetached }
                        .forEach { it.showLocations(locationItems) }
            }
        }

        override fun onPoiItemSearched(poiItem: PoiItem?, code: Int) {

        }
    }

    /**
     * 定位信息接收到的回调
     */
    private val locationListener = AMapLocationListener { location ->
        if (location != null) {
            try {
                stopLocation()// 停止定位
                // Only errorCode 0 is treated as a fix; other codes are logged, and all stored
                // fields keep their previous values.
                if (location.errorCode == 0) {
                    this@LocationActivity.location = location
                    aoiName = location.aoiName
                    address = location.address
                    latitude = location.latitude
                    longitude = location.longitude
                    cityCode = location.cityCode
                    searchNearby()
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.errorCode + ", errInfo:"
                            + location.errorInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var zoomLevel = 16.5f

    /**
     * Delivered on the main thread; removing the camera listener first keeps this move from
     * starting a search. A later touch, the location button or a search result reattaches it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun seletItemPosition(point: MoveCameraToTarget) {
        aMap?.setOnCameraChangeListener(null)
        moveCameraTo(point.latitude, point.longitude)
    }

    private val REQUEST_CODE: Int = 1001

    /**
     * 逆地理编码回调
     */
    class GeocodeListener : GeocodeSearch.OnGeocodeSearchListener {
        override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
            if (rCode == 1000) {
                if (result != null) {
                    DebugLog.error("---->>> $result")
                }
            }
        }

        override fun onGeocodeSearched(geocodeResult: GeocodeResult, i: Int) {

        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_location
    }

    /**
     * Acts only on REQUEST_CODE with RESULT_OK and non-null data; a missing extra returns early,
     * and a failed cast is caught and printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == REQUEST_CODE
                    && resultCode == RESULT_OK) {
                try {
                    userSelectPoiItem = (data.getSerializableExtra("intent_to_search_info")
                            ?: return) as InputItem
                    if (userSelectPoiItem != null) {
                        // Reset so the animated move below does not run a second search on top of
                        // the explicit one.
                        userMovedMap = false
                        searchPoi("", poiCodes[pager.currentItem], LatLonPoint(userSelectPoiItem!!.latitude,
                                userSelectPoiItem!!.longitude))
                        aMap?.setOnCameraChangeListener(cameraChangeListener)
                        moveCameraTo(userSelectPoiItem!!.latitude,
                                userSelectPoiItem!!.longitude)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 在activity执行onResume时执行map.onResume()，重新绘制加载地图
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行map.onPause()，暂停地图的绘制
        map.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // 在activity执行onSaveInstanceState时执行map.onSaveInstanceState(outState)，保存地图当前的状态
        map.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 在activity执行onDestroy时执行map.onDestroy()，销毁地图
        map.onDestroy()
        // Destroys the client and drops the reference, so a later initLocationClient would create
        // a new one.
        locationClient?.onDestroy()
        locationClient = null
        // Unregisters only when registered, which undoes the registration made in initData.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
