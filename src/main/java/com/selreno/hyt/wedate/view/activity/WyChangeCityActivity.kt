/*
 * Shows a city picker whose list begins with the current city and two rows with no city data,
 * followed by the cities sorted by CityComparator. initViews reads the current city from the
 * intent, builds the list and adapter, then asks the server for the city list, sending the version
 * stored in AppPrefs for the user's uid. A code-0 reply is given pinyin fields, appended, written
 * to city_list.t, and its tm is stored as the new version; code 67 loads city_list.t instead.
 * Tapping a city posts a ChangeCityBus, records the city in history_city.t and closes the screen.
 */
package com.selreno.hyt.wedate.view.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.Button
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.ChangeCityItem
import com.selreno.hyt.wedate.bean.CityItemData
import com.selreno.hyt.wedate.bean.bus.ChangeCityBus
import com.selreno.hyt.wedate.callback.ProtoResultCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.FileUtils
import com.selreno.hyt.wedate.tools.MediaFileUtils
import com.selreno.hyt.wedate.tools.cn.PinyinUtil
import com.selreno.hyt.wedate.tools.comparator.CityComparator
import com.selreno.hyt.wedate.view.adapter.recycler.CityListAdapter
import com.selreno.hyt.wedate.view.model.FriendNetworkModel
import com.google.gson.Gson
import com.google.protobuf.GeneratedMessageV3
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import www.dittor.chat.Pbcfg
import java.io.File
import java.util.ArrayList
import java.util.Collections

class WyChangeCityActivity : BaseActivity() {
    /**
     * Current city id with its last two digits replaced by "00"; used as the id of the first row.
     */
    private var cityCodePrefix: Int = 0
    private var cityAdapter: CityListAdapter? = null
    /**
     * Version sent with the city query, read from AppPrefs just before the request.
     */
    private var cachedVersion = 0

    private var currentCityName = ""
    private var currentCityId = ""

    private val cityNetworkModel = FriendNetworkModel()
    /**
     * Rows passed to CityListAdapter: indices 0 to 2 are the fixed rows built in initCityList, and
     * addCities appends cities after them.
     */
    private var cityItems: ArrayList<ChangeCityItem> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.activity_wy_change_city

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        this.setStatusBarMode()
    }

    override fun initViews() {
        super.initViews()

        this.currentCityName = this.intent.getStringExtra("intent_to_change_amp_city")
        this.currentCityId = this.intent.getStringExtra("intent_to_change_amp_city_id")
        // Takes the first four characters of the id and appends "00", e.g. "440305" → 440300. A
        // shorter id (such as "0", no city yet) is taken as it is.
        this.cityCodePrefix = if (this.currentCityId.length >= 4) (this.currentCityId.substring(0, 4) + "00").toInt() else this.currentCityId.toIntOrNull() ?: 0
        // initCityList runs first so that fetched cities are appended after the three fixed rows
        // and cityAdapter exists when addCities calls notifyDataSetChanged.
        this.initCityList()
        this.requestCityList()
    }

    override fun initListeners() {
        super.initListeners()

        this.findViewById<Button>(R.id.back).setOnClickListener {
            finish()
        }
    }

    private fun initCityList() {
        // If either the name or the id is empty, the first row carries no city data.
        val currentCity = if (TextUtils.isEmpty(this.currentCityName) || TextUtils.isEmpty(this.currentCityId)) {
            ChangeCityItem(null)
        } else {
            ChangeCityItem(CityItemData(this.cityCodePrefix, this.currentCityName))
        }
        this.cityItems.add(currentCity)
        this.cityItems.add(ChangeCityItem(null))
        this.cityItems.add(ChangeCityItem(null))

        this.cityAdapter = CityListAdapter(this, this.cityItems)
        this.findViewById<RecyclerView>(R.id.recy).adapter = this.cityAdapter
        this.findViewById<RecyclerView>(R.id.recy).layoutManager = LinearLayoutManager(this)
        this.cityAdapter?.listener = object : CityListAdapter.OnCityItemClickListener {
            override fun onCityItemClick(position: Int, city: CityItemData) {
                // The adapter position is posted together with the city's id and name.
                EventBus.getDefault().post(ChangeCityBus(position, city.id, city.city))
                saveHistoryCity(city)
                finish()
            }
        }
    }

    private fun requestCityList() {
        val subPath = MediaFileUtils.getCityDir(this) + File.separator + "city_list.t"
        // The key is per user, so each uid keeps its own version; 0 is used when none is stored.
        this.cachedVersion = AppPrefs.get("up_citys_" + APP.getUserInfo()!!.uid.toString(), 0) as Int
        this.cityNetworkModel.queryCityList(this.cachedVersion, object : ProtoResultCallback {
            override fun onProtoResult(success: Boolean, code: Int, result: GeneratedMessageV3?) {
                if (success) {
                    // Code 0 delivers a list, code 67 falls back to the cached file, and any other
                    // code only shows a toast; a failed request shows a toast as well.
                    if (code == 0) {
                        result as Pbcfg.ConfigQueryCitysResponse
                        val citys = result.citysList
                        // An empty list appends nothing and leaves city_list.t as it is, but tm is
                        // still stored below.
                        if (citys != null && citys.isNotEmpty()) {
                            val newCitys = arrayListOf<CityItemData>()
                            for (city in citys) {
                                val c = CityItemData(city.id, city.name.trim())
                                // Pinyin is built from the untrimmed name, while the displayed
                                // name is trimmed.
                                c.cityPinyin = PinyinUtil.toPinyin(city.name)
                                c.firstPinyin = PinyinUtil.getLetter(city.name)
                                newCitys.add(c)
                            }
                            addCities(newCitys)
                            // addCities sorts newCitys in place, so the JSON written here is
                            // already in comparator order.
                            FileUtils.writeFile(Gson().toJson(newCitys), subPath)
                        }
                        // The version changes only after a code-0 reply.
                        AppPrefs.put("up_citys_" + APP.getUserInfo()!!.uid.toString(), result.tm)
                    } else if (code == 67) {
                        readCachedCities()
                    } else {
                        this@WyChangeCityActivity.showToast(this@WyChangeCityActivity, "request error:$code")
                    }
                } else {
                    this@WyChangeCityActivity.showToast(this@WyChangeCityActivity, "请求失败")
                }
            }
        })
    }

    /**
     * Keeps at most three cities in history_city.t, oldest at index 0. A city matching an entry on
     * both id and name is not added again and keeps its place. For example, [A, B, C] plus D gives
     * [B, C, D], while [A, B, C] plus B stays [A, B, C]. A missing or empty file is replaced by a
     * list holding only this city.
     */
    private fun saveHistoryCity(cityItemData: CityItemData) {
        val subPath = MediaFileUtils.getCityDir(this) + File.separator + "history_city.t"
        val sourceFile = File(subPath)
        if (sourceFile.exists()) {
            val content = FileUtils.readFile(subPath)
            if (!TextUtils.isEmpty(content)) {
                val historyItems = FileUtils.fromJsonArray(content, CityItemData::class.java)
                var isExist = false
                for (item in historyItems) {
                    if (cityItemData.id == item.id && cityItemData.city == item.city) {
                        isExist = true
                    }
                }
                if (!isExist) {
                    // only the three most recent cities are kept
                    if (historyItems.size >= 3) {
                        // Drops the oldest entry to make room for the new one.
                        historyItems.removeAt(0)
                    }
                    historyItems.add(cityItemData)
                }
                FileUtils.writeFile(Gson().toJson(historyItems), subPath)
            } else {
                FileUtils.writeFile(Gson().toJson(arrayListOf(cityItemData)), subPath)
            }
        } else {
            FileUtils.writeFile(Gson().toJson(arrayListOf(cityItemData)), subPath)
        }
    }

    /**
     * Sorts the given list in place, so the caller's list also changes, then appends every city
     * after the rows already present. Both the network path and the cache path use this.
     */
    private fun addCities(cities: ArrayList<CityItemData>) {
        val mPinyinComparator = CityComparator()
        cities.let {
            Collections.sort(it, mPinyinComparator)
        }

        cities.forEach {
            this@WyChangeCityActivity.cityItems.add(ChangeCityItem(it))
        }

        this.cityAdapter?.notifyDataSetChanged()
    }

    /**
     * With no scheduler set, the file is read and parsed on the calling thread during subscribe.
     * If the file is empty or missing, nothing is emitted and only the three fixed rows remain. An
     * exception thrown while parsing goes to onError, which ignores it.
     */
    private fun readCachedCities() {
        val observable = Observable.create(ObservableOnSubscribe<Any> {
            val subPath = MediaFileUtils.getCityDir(this) + File.separator + "city_list.t"
            val content = FileUtils.readFile(subPath)
            if (!TextUtils.isEmpty(content)) {
                it.onNext(FileUtils.fromJsonArray(content, CityItemData::class.java))
                it.onComplete()
            }
        })
        observable.subscribe(object : Observer<Any> {
            override fun onComplete() {
            }

            override fun onNext(data: Any) {
                // The emitted value is the list produced by fromJsonArray above.
                this@WyChangeCityActivity.addCities(data as ArrayList<CityItemData>)
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
            }
        })
    }
}
