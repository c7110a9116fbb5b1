/*
 * Shows a paged list of users for one status tab and loads each page through ChatPresenter. The
 * view must be ready (set in initView) and the tab visible (set in setUserVisibleHint) before
 * setupRecyclerView builds the adapters, hooks up refresh and load-more, and forces the first
 * refresh. After that it clears both flags, so setup runs once per created view. Refresh requests
 * the first page and load-more requests the page after lastUid. Each successful page is appended
 * to users, which the adapter holds, and updateEmptyView ends the refresh and shows or hides the
 * retry button depending on loadedCount.
 */
package com.selreno.hyt.wedate.view.fragment.status

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.view.activity.UserDetailActivity
import com.selreno.hyt.wedate.view.adapter.recycler.UserStatusListAdapter
import com.selreno.hyt.wedate.view.fragment.BaseFragment
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.google.protobuf.InvalidProtocolBufferException
import www.dittor.chat.Pbct
import www.dittor.chat.Pbwy
import java.util.ArrayList

/**
 * <p>
 * 用户状态Tab
 * </p>
 */
class StatusUserFragment : BaseFragment() {

    /**
     * Set by initView and cleared once setupRecyclerView has run; visibleToUser follows the same
     * rule with setUserVisibleHint.
     */
    private var viewReady: Boolean = false
    private var visibleToUser: Boolean = false
    /**
     * Stays 0.0 unless both coordinates are stored as non-empty strings for the current user.
     */
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()

    // the uid the next page starts after (0: the first page)
    private var lastUid: Int = 0
    /**
     * Sort type and category sent with each request; readArguments sets both together or leaves
     * these defaults.
     */
    private var statusType: Pbwy.SortTypes = Pbwy.SortTypes.ST_None
    private var statusCategory: String = ""

    /**
     * pageSize is sent as the request's page size, while refreshSize is only passed to
     * refreshComplete.
     */
    private val pageSize = 10
    private val refreshSize = 10
    /**
     * The adapter is built on this same list, and loadUsers only appends to it, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private var users = arrayListOf<Pbwy.UserOfState>()

    private var userAdapter: UserStatusListAdapter? = null
    private var wrapperAdapter: LRecyclerViewAdapter? = null
    /**
     * Running total of users received; it decides both whether a refresh reloads and whether the
     * retry button is shown.
     */
    private var loadedCount: Int = 0

    private var recyclerView: LRecyclerView? = null
    private var retryButton: TextView? = null

    /**
     * Builds and returns a new fragment rather than configuring the receiver; the keys must match
     * those read in readArguments.
     */
    fun newInstance(type: Int, status: String): StatusUserFragment {
        val bundle = Bundle()
        bundle.putInt("wy_status_type", type)
        bundle.putString("wy_status_cat", status)
        return StatusUserFragment().apply {
            arguments = bundle
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_status_user

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        viewReady = true

        recyclerView = view.findViewById(R.id.lrecy)
        retryButton = view.findViewById(R.id.btn_afresh)
    }

    override fun initData() {
        super.initData()

        // If uid is null, the string template puts "null" into the keys.
        val sharedKey = APP.userInfo?.uid
        if (AppPrefs.contains("amp_latitude_$sharedKey") && AppPrefs.contains("amp_longitude_$sharedKey")) {
            val latitudeStr = AppPrefs.getString("amp_latitude_$sharedKey", "") as String
            val longitudeStr = AppPrefs.getString("amp_longitude_$sharedKey", "") as String
            if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                latitude = latitudeStr.toDouble()
                longitude = longitudeStr.toDouble()
            }
        }

        // Arguments are read before setup so the first forced refresh already uses the right type
        // and category.
        readArguments()
        setupRecyclerView()
    }

    override fun initListeners() {
        super.initListeners()
        // The button is only visible while loadedCount is 0, so the forced refresh always takes
        // the first-page path.
        retryButton?.setOnClickListener {
            recyclerView?.forceToRefresh()
            retryButton?.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // This can arrive before initView, in which case setup waits until the view is ready too.
        if (isVisibleToUser) {
            visibleToUser = true
            setupRecyclerView()
        } else {
            visibleToUser = false
        }
    }

    private fun readArguments() {
        // getInt gives 0 for a missing key, so type is null only when there are no arguments; any
        // type other than 0 or 4, or an empty category, keeps the defaults, e.g. type 4 with
        // category "x" gives ST_Distance and "x".
        val type = arguments?.getInt("wy_status_type")
        val cat: String? = arguments?.getString("wy_status_cat")
        if (type != null && !TextUtils.isEmpty(cat)) {
            if (type == 0) {
                statusType = Pbwy.SortTypes.ST_None
                statusCategory = cat!!
            } else if(type == 4) {
                statusType = Pbwy.SortTypes.ST_Distance
                statusCategory = cat!!
            }
        }
    }

    private fun setupRecyclerView() {
        if (viewReady && visibleToUser) {
            // Requires the fragment to be attached to an activity.
            userAdapter = UserStatusListAdapter(activity!!, users)
            wrapperAdapter = LRecyclerViewAdapter(userAdapter)

            userAdapter?.listener = object : UserStatusListAdapter.OnStatusClickListener {
                override fun onStatusClick(item: Pbwy.UserOfState) {
                    val intent = Intent(context, UserDetailActivity::class.java)
                    intent.putExtra("intent_to_user_info_ui", item.uid)
                    startActivity(intent)
                }
            }
            recyclerView?.layoutManager = LinearLayoutManager(activity!!)
            recyclerView?.adapter = wrapperAdapter
            recyclerView?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    // Only reload from the first page while nothing has been loaded yet
                    if (loadedCount <= 0) {
                        // Requests the first page after a 2000 ms delay.
                        Handler().postDelayed({ -> loadUsers(0) }, 2000)
                    } else {
                        // With data already loaded, a pull-to-refresh only ends the refresh
                        // indicator and sends no request.
                        recyclerView?.refreshComplete(refreshSize)
                        wrapperAdapter!!.notifyDataSetChanged()
                    }
                }
            })

            recyclerView?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    loadUsers(lastUid)
                }
            })

            // Triggers onRefresh, which makes the first request because loadedCount is still 0.
            recyclerView?.forceToRefresh()

            // Clearing both flags stops later visibility changes from rebuilding the adapters.
            viewReady = false
            visibleToUser = false
        }
    }

    private fun loadUsers(lastUid: Int) {
        ChatPresenter.getInstance().wyUserOfState(statusType, latitude, longitude, pageSize, lastUid, statusCategory,
                object : ProtoSendCallback<Pbwy.WyUsersOfStateResponse>() {
                    @Throws(InvalidProtocolBufferException::class)
                    override fun onSucceeded(sequence: Long, response: Pbwy.WyUsersOfStateResponse?) {
                        super.onSucceeded(sequence, response)
                        // Responses carrying any other sequence end the refresh as a failure.
                        if (sequence == Constants.sequenceA && response != null) {
                            if (response.status == Pbct.Errors.None) {
                                if (response.uosCount > 0) {
                                    // Example: a first page of 10 users gives loadedCount 10 and
                                    // lastUid equal to the 10th user's uid, which the next
                                    // load-more sends.
                                    this@StatusUserFragment.loadedCount += response.uosCount
                                    // The next page starts after this page's last uid.
                                    this@StatusUserFragment.lastUid = response.uosList[response.uosCount - 1].uid.toInt()
                                    val items = ArrayList<Pbwy.UserOfState>()
                                    items.addAll(response.uosList)
                                    for (item in items) {
                                        users.add(item)
                                    }
                                } else {
                                    // An empty page ends paging; loadedCount is unchanged, so with
                                    // no earlier data the retry button appears.
                                    recyclerView?.setNoMore(true)
                                }
                                // This text is only shown when loadedCount is still 0, such as
                                // when the very first page is empty.
                                updateEmptyView("未获取到数据")
                            } else {
                                updateEmptyView("获取数据失败")
                            }
                        } else {
                            updateEmptyView("获取数据失败")
                        }
                    }

                    override fun onError(errCode: Int, errMsg: String?) {
                        super.onError(errCode, errMsg)
                        // The error code is only shown while an activity is attached; the retry
                        // state is updated either way.
                        activity?.let { showErrorCode(it, errCode) }
                        updateEmptyView("获取数据失败")
                    }
                })
    }

    private fun updateEmptyView(errorText: String?) {
        // Ends both refresh and load-more, since the same callback serves both paths.
        recyclerView?.refreshComplete(refreshSize)
        wrapperAdapter!!.notifyDataSetChanged()
        if (loadedCount <= 0) {
            retryButton?.visibility = View.VISIBLE
            retryButton?.text = errorText
        } else {
            retryButton?.visibility = View.GONE
        }
    }
}
