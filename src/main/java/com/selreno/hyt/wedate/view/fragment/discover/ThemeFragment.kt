/*
 * Shows one category's sub-theme names in a three-column grid and posts the user's choice on the
 * EventBus. newInstance packs the category and list into arguments. initView finds the
 * RecyclerView, then initData reads those arguments into subs and sets up the adapter, grid and
 * spacing. Views found by id are cached until onDestroyView clears them.
 */
package com.selreno.hyt.wedate.view.fragment.discover

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.bus.SelectThemeBus
import com.selreno.hyt.wedate.view.adapter.recycler.ThemeTypeListAdapter
import com.selreno.hyt.wedate.view.fragment.BaseFragment
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import org.greenrobot.eventbus.EventBus

class ThemeFragment : BaseFragment() {

    private var recyclerView: RecyclerView? = null
    private var adapter: ThemeTypeListAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_theme
    }

    private val subs = arrayListOf<String>()


    /**
     * The keys "cat" and "subs" must match the ones setupView reads back.
     */
    fun newInstance(cat: String, subs: ArrayList<String>): ThemeFragment {
        val bundle = Bundle()
        bundle.putString("cat", cat)
        bundle.putStringArrayList("subs", subs)
        return ThemeFragment().apply {
            arguments = bundle
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.theme_recy)
    }

    override fun initData() {
        super.initData()
        setupView()
    }


    /**
     * Both arguments are required: a missing list makes the cast throw, and a missing cat fails at
     * cat!!. recyclerView must already be found by initView, or the safe calls silently skip
     * setup.
     */
    private fun setupView() {
        val cat = arguments?.getString("cat")
        val list = arguments?.getStringArrayList("subs") as ArrayList<String>
        // Clearing first keeps a repeated call from duplicating entries.
        subs.clear()
        subs.addAll(list)
        adapter = ThemeTypeListAdapter(activity!!, cat!!, subs)
        recyclerView?.adapter = adapter

        recyclerView?.layoutManager =
            GridLayoutManager(activity!!, 3)
        // The first argument, 3, matches the GridLayoutManager span count.
        recyclerView?.addItemDecoration(
            GridSpacingItemDecoration(
                3,
                resources.getDimensionPixelSize(R.dimen.chat_item_notice_padding_start),
                true
            )
        )

        adapter?.setListener(object : ThemeTypeListAdapter.ThemeClickListener {
            override fun onThemeClick(str: String, i: Int) {
                showToast(activity!!, str)
                //主题选择后发送事件
                EventBus.getDefault().post(SelectThemeBus("SELECT_THEME", Constants.typeCodeC, cat!!, str))
            }
        })
    }


    private val viewCache by lazy(mode = LazyThreadSafetyMode.NONE) { HashMap<Int, View?>() }

    override fun findCachedView(viewId: Int): View? {
        // getOrPut also retries ids whose stored view is null.
        return viewCache.getOrPut(viewId)
        {
            view?.findViewById<View>(viewId)
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Dropping cached views with the view hierarchy keeps stale ones from being returned later.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
