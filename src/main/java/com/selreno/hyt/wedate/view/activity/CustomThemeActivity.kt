/*
 * Lets the user pick a theme, a sub name plus its category, and hands it back to the caller
 * through setResult with code 22 before finishing. initViews binds the adapters to lists this
 * activity owns and requests two system config entries. The callback fills the recommended grid
 * and builds one tab and one ThemeFragment per category, along with a flat index that the search
 * box filters on each keystroke. Four sources set selectedSub and selectedCat and then call
 * confirmSelection: a recommended tile, a search row, a SelectThemeBus event, and the define
 * button. The EventBus registration made in initData is released in onDestroy.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.R.id as ViewIds
import com.selreno.hyt.wedate.bean.CategoryResult
import com.selreno.hyt.wedate.bean.RecommendThemeResult
import com.selreno.hyt.wedate.bean.ThemeResult
import com.selreno.hyt.wedate.bean.bus.SelectThemeBus
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.FileUtils
import com.selreno.hyt.wedate.view.adapter.pager.ThemePagerAdapter
import com.selreno.hyt.wedate.view.adapter.recycler.SearchThemeListAdapter
import com.selreno.hyt.wedate.view.adapter.recycler.UseThemeListAdapter
import com.selreno.hyt.wedate.view.fragment.discover.ThemeFragment
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.regex.Pattern
import www.dittor.chat.Pbcfg
import www.dittor.chat.Pbct

/**
 * @des 自定主题
 */


class CustomThemeActivity : BaseActivity() {
    //常用主题适配器
    private var useAdapter: UseThemeListAdapter? = null

    //分类标签fragment数据适配器
    private var themePagerAdapter: ThemePagerAdapter? = null

    //搜索结果适配器
    private var searchAdapter: SearchThemeListAdapter? = null
    /**
     * Passed to setResult in confirmSelection, so the picked theme arrives with code 22 rather
     * than a standard Activity result constant.
     */
    private val resultCode: Int = 22

    //常用主题列表
    private val recommendList: ArrayList<RecommendThemeResult> = ArrayList()

    //分类标签名称列表
    private val categoryNames: ArrayList<String> = ArrayList()

    //某个标签下的主题列表
    private val themeFragments: ArrayList<ThemeFragment> = ArrayList()

    //搜索列表
    private val searchResults: ArrayList<ThemeResult> = ArrayList()

    //分类-主题索引
    private val allThemes: ArrayList<ThemeResult> = ArrayList()

    /**
     * An empty selectedSub means nothing is chosen yet; confirmSelection checks only this field,
     * not selectedCat.
     */
    private var selectedSub: String = ""
    private var selectedCat: String = ""
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        // Clears focus on the search field when the screen opens.
        findViewById<EditText>(ViewIds.search).clearFocus()
        // Needed so onSelectTheme receives SelectThemeBus posts; onDestroy undoes it.
        EventBus.getDefault().register(this)
    }

    override fun initViews() {
        super.initViews()
        // setupUseAdapter runs before the config request, so useAdapter is normally set when the
        // callback notifies it; the safe call skips the refresh if it is not.
        setupUseAdapter()
        loadThemeConfig()
        setupSearchAdapter()
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<TextView>(ViewIds.define).setOnClickListener {
            confirmSelection()
        }
        // Tab labels live in custom views, so selection state is shown by recoloring the tab_name
        // text: orange when selected, black otherwise. setupTabs sets the starting colors.
        findViewById<TabLayout?>(ViewIds.tab)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabView = tab?.customView
                val label = tabView?.findViewById<TextView>(R.id.tab_name)
                label?.setTextColor(ContextCompat.getColor(this@CustomThemeActivity, R.color.black))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabView = tab?.customView
                val label = tabView?.findViewById<TextView>(R.id.tab_name)
                label?.setTextColor(ContextCompat.getColor(this@CustomThemeActivity, R.color.color_f8ad2f))
            }

        })
        findViewById<EditText>(ViewIds.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Empty text hides the result panel and brings back the define button. Any other text
            // reruns searchThemes over the whole index on every change and replaces the results.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (null == text || text.isEmpty()) {
                    findViewById<ConstraintLayout>(ViewIds.search_lay).visibility = View.GONE
                    findViewById<TextView>(ViewIds.search_cancel).visibility = View.GONE
                    findViewById<TextView>(ViewIds.define).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(ViewIds.define).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.search_lay).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.search_cancel).visibility = View.VISIBLE
                    // Cleared and refilled rather than replaced, because searchAdapter holds a
                    // reference to this list.
                    searchResults.clear()
                    searchResults.addAll(searchThemes(text.toString()))
                    searchAdapter?.notifyDataSetChanged()
                    // Shows the no-result label when the filter matched nothing, for example
                    // before the category config has loaded and allThemes is still empty.
                    if (searchResults.size < 1) {
                        findViewById<TextView>(ViewIds.tv_no_search).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.tv_no_search).visibility = View.GONE
                    }

                }
            }
        })
        findViewById<TextView>(ViewIds.search_cancel).setOnClickListener {
            // Setting empty text also triggers onTextChanged, which hides the panel too; the lines
            // below repeat that and empty the result list.
            findViewById<EditText>(ViewIds.search).setText("")
            searchResults.clear()
            searchAdapter?.notifyDataSetChanged()
            findViewById<ConstraintLayout>(ViewIds.search_lay).visibility = View.GONE
            findViewById<TextView>(ViewIds.search_cancel).visibility = View.GONE
            findViewById<TextView>(ViewIds.define).visibility = View.VISIBLE
        }
    }

    private fun setupUseAdapter() {
        useAdapter = UseThemeListAdapter(this, this.recommendList)
        findViewById<RecyclerView>(ViewIds.use_recy)?.adapter = useAdapter
        // Three columns, the same span count the spacing decoration below is given.
        findViewById<RecyclerView>(ViewIds.use_recy)?.layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(ViewIds.use_recy)?.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                resources.getDimensionPixelSize(R.dimen.chat_item_notice_padding_start),
                true
            )
        )
        // Tapping a recommended tile confirms at once, with no separate press of the define
        // button.
        useAdapter?.listener = object : UseThemeListAdapter.OnThemeClickListener {
            override fun onThemeClicked(theme: RecommendThemeResult) {
                selectedSub = theme.sub
                selectedCat = theme.cat
                confirmSelection()
            }
        }
    }

    /**
     * Appends one name and one fragment per category in response order, so index i in
     * categoryNames, themeFragments and the tabs all refer to the same category.
     */
    private fun setupTabs(list: ArrayList<CategoryResult>) {
        for (item in list) {
            this.categoryNames.add(item.cat)
            this.themeFragments.add((ThemeFragment()).newInstance(item.cat, item.subs as ArrayList<String>))
        }
        themePagerAdapter = ThemePagerAdapter(supportFragmentManager, this.themeFragments)
        findViewById<ViewPager>(ViewIds.theme_pager)?.adapter = themePagerAdapter
        // setupWithViewPager creates the tabs from the pager adapter, so the custom views can only
        // be attached after this call.
        findViewById<TabLayout>(ViewIds.tab)?.setupWithViewPager(findViewById<ViewPager>(ViewIds.theme_pager))
        findViewById<TabLayout>(ViewIds.tab)?.setTabMode(TabLayout.MODE_SCROLLABLE)

        // Swaps each tab's default view for item_custom_theme_tab and writes the category name.
        // Tab 0 starts orange because it is selected below.
        for (i in 0 until themeFragments.size) {
            val tabAt = findViewById<TabLayout>(ViewIds.tab)?.getTabAt(i)
            tabAt?.setCustomView(R.layout.item_custom_theme_tab)
            val tabView = tabAt?.customView
            val label = tabView?.findViewById<TextView>(R.id.tab_name)
            label?.text = categoryNames[i]
            if (i == 0) {
                label?.setTextColor(ContextCompat.getColor(this, R.color.color_f8ad2f))
            } else {
                label?.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
        }
        findViewById<ViewPager>(ViewIds.theme_pager)?.setCurrentItem(0, false)
        findViewById<TabLayout>(ViewIds.tab)?.getTabAt(0)!!.select()
    }

    private fun setupSearchAdapter() {
        searchAdapter = SearchThemeListAdapter(this, this.searchResults)
        findViewById<RecyclerView>(ViewIds.search_recy).adapter = searchAdapter
        findViewById<RecyclerView>(ViewIds.search_recy)?.layoutManager = LinearLayoutManager(this)
        searchAdapter?.listener = object : SearchThemeListAdapter.ThemeSelectListener {
            override fun onThemeSelected(theme: ThemeResult) {
                selectedSub = theme.sub
                selectedCat = theme.cat
                confirmSelection()
            }
        }
    }

    /**
     * Asks for two named config entries and tells them apart by name in the response, so their
     * order in the response does not matter.
     */
    private fun loadThemeConfig() {
        val cfgs =
            arrayListOf("wy_categorys", "wy_categorys_recommend")
        ChatPresenter.getInstance()
            .querySysConfig(cfgs, 0, object : ProtoSendCallback<Pbcfg.ConfigSysQueryResponse>() {
                override fun onSucceeded(
                    sequence: Long,
                    response: Pbcfg.ConfigSysQueryResponse?
                ) {
                    super.onSucceeded(sequence, response)
                    // Ignores any response whose sequence is not Constants.sequenceA, as well as a
                    // null response.
                    if (sequence != Constants.sequenceA || null == response) {
                        return
                    }
                    var flag: Boolean
                    when (response.status) {
                        Pbct.Errors.None -> {
                            // Each entry's cfg bytes are decoded as UTF-8 JSON and parsed as an
                            // array of the matching result type.
                            if (response.cfgsCount > 0) {
                                val cfgList = ArrayList<Pbcfg.ConfigSys>()
                                cfgList.addAll(response.cfgsList)
                                for (item in cfgList) {
                                    if (item.name == cfgs[0]) {
                                        val json: String =
                                            item.cfg.toStringUtf8()
                                        flag = !TextUtils.isEmpty(json)
                                        // The return leaves the whole callback, not only this
                                        // entry. If the categories entry is empty and comes first,
                                        // the recommend entry after it is never handled.
                                        if (!flag) {
                                            return
                                        }
                                        val result =
                                            FileUtils.fromJsonArray(json, CategoryResult::class.java)
                                        if (null != result) {
                                            // setupTabs and indexThemes consume the same parsed
                                            // list, so the tabs and the search index cover the
                                            // same categories.
                                            setupTabs(result)
                                            indexThemes(result)
                                        }
                                    } else if (item.name == cfgs[1]) {
                                        val json: String =
                                            item.cfg.toStringUtf8()
                                        flag = !TextUtils.isEmpty(json)
                                        if (!flag) {
                                            return
                                        }
                                        val result =
                                            FileUtils.fromJsonArray(
                                                json,
                                                RecommendThemeResult::class.java
                                            )
                                        if (null != result) {
                                            // Appended to the list the grid adapter already holds,
                                            // then redrawn.
                                            recommendList.addAll(result)
                                            useAdapter?.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // A non-None status from the server shows a failure toast and leaves
                            // the lists empty.
                            showToast(this@CustomThemeActivity, "获取主题配置失败")
                        }
                    }
                }

                override fun onError(errorCode: Int, message: String?) {
                    super.onError(errorCode, message)
                    // The request itself failed; showErrorMessage reports it by its error code.
                    showErrorMessage(this@CustomThemeActivity, errorCode)
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTheme(bus: SelectThemeBus) {
        // Only events carrying Constants.typeCodeC select a theme here; events with any other code
        // are ignored.
        if (bus.code != Constants.typeCodeC) {
            return
        }
        selectedSub = bus.sub
        selectedCat = bus.cat
        confirmSelection()
    }

    /**
     * 生成分类-主题索引方便搜索
     */
    private fun indexThemes(list: ArrayList<CategoryResult>) {
        // Flattens categories into (cat, sub) pairs. A category A with subs x and y yields (A,x)
        // and (A,y), so a sub name shared by two categories appears once per category.
        for (item in list) {
            for (sub in item.subs) {
                this.allThemes.add(ThemeResult(item.cat, sub))
            }
        }
    }

    /**
     * 搜索
     */
    private fun searchThemes(key: String): ArrayList<ThemeResult> {
        val list: ArrayList<ThemeResult> = ArrayList()
        if (this.allThemes.size < 1) {
            return list
        }
        // 按字面匹配输入内容
        val pattern = Pattern.compile(Pattern.quote(key))
        // find() matches anywhere in the sub and is case-sensitive, so key "ab" matches "cabd".
        // Each hit is added as a new ThemeResult, not the indexed object.
        for (theme in this.allThemes) {
            val matcher = pattern.matcher(theme.sub)
            if (matcher.find()) {
                list.add(ThemeResult(theme.cat, theme.sub))
            }
        }
        return list
    }

    /**
     * 确认选择的主题
     */
    private fun confirmSelection() {
        // With no sub chosen, for example when define is pressed first, the user gets a toast and
        // the screen stays open.
        if (TextUtils.isEmpty(selectedSub)) {
            showToast(this, "请选择主题")
            return
        }
        val intent = Intent()
            .putExtra("theme_sub", selectedSub)
            .putExtra("theme_cat", selectedCat)
        // The result has to be set before finish so the caller receives both extras.
        setResult(resultCode, intent)
        this.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard makes unregister safe even if registration in initData never ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_custom_theme
}
