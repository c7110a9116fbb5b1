/*
 * Shows the signed-in user's own posts as a paged list with pull-to-refresh and load-more.
 * initView creates the dialogs and calls resetState, which wires the adapter and list callbacks
 * and forces the first refresh. Both refresh and load-more go through loadPosts, which queries the
 * presenter from the cursor lastPostId and in pages of pageSize. A successful batch is sorted,
 * appended to posts and counted, and the count is saved to prefs. Both success and failure then
 * end the load and set errorView's state. The loading, hasMore, lastPostId and loadedCount fields
 * are this shared paging state, and initListeners needs the dialogs and errorView from initView,
 * because its null-safe calls do nothing otherwise.
 */
package com.selreno.hyt.wedate.view.fragment.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.bean.WyPostTotal
import com.selreno.hyt.wedate.bean.bus.MyWyTotalBus
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.view.activity.ChatActivity
import com.selreno.hyt.wedate.view.activity.CreateWoYueActivity
import com.selreno.hyt.wedate.view.activity.UserDetailActivity
import com.selreno.hyt.wedate.view.activity.WoYuePicturePreviewActivity
import com.selreno.hyt.wedate.view.activity.WyEvaluationManagerActivity
import com.selreno.hyt.wedate.view.adapter.recycler.MeInitiateRecyclerAdapter
import com.selreno.hyt.wedate.view.custom.dialog.WyPostDetailDialog
import com.selreno.hyt.wedate.view.custom.dialog.WyPostReportDialog
import com.selreno.hyt.wedate.view.custom.dialog.WyThemeDialog
import com.selreno.hyt.wedate.view.custom.wy.ListRefreshHeader
import com.selreno.hyt.wedate.view.custom.wy.WyListErrorView
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import org.greenrobot.eventbus.EventBus
import www.dittor.chat.Pbct
import www.dittor.chat.Pbwy
import java.io.Serializable

/**
 * 我的页面 -> 我发起的
 */

class MeInitiateFragment : LazyLoadFragment() {

    private var recyclerView: LRecyclerView? = null
    private var adapter: MeInitiateRecyclerAdapter? = null
    private var wrapperAdapter: LRecyclerViewAdapter? = null
    private var actionDialog: WyPostDetailDialog? = null
    private var reportDialog: WyPostReportDialog? = null
    /**
     * Sum of the batch sizes received since the last reset, so it can exceed posts.size when
     * appendPosts skips items; refreshPosts uses it to decide whether a refresh must clear the old
     * list.
     */
    private var loadedCount = 0
    /**
     * True when the last batch held a full page, which lets loadMorePosts send another query.
     */
    private var hasMore = false
    /**
     * Cursor sent as startId for the next page; 0 requests the first page.
     */
    private var lastPostId: Long = 0
    /**
     * Set by loadPosts and cleared by finishLoading; only refreshPosts checks it.
     */
    private var loading = false
    private var errorView: WyListErrorView? = null
    private var themeDialog: WyThemeDialog? = null
    /**
     * Passed to the adapter's constructor; resetPosts clears both this list and the adapter's
     * items.
     */
    private var posts = ArrayList<WyPostTotal>()
    /**
     * Number of posts asked for per query; a batch of this size or more counts as a full page.
     */
    private val pageSize = 5

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        this.recyclerView = view.findViewById(R.id.me_woyue_recy) as LRecyclerView
        this.errorView = view.findViewById(R.id.errorView) as WyListErrorView
        this.actionDialog = WyPostDetailDialog(this.activity!!, R.style.dialog)
        this.reportDialog = WyPostReportDialog(this.context!!)
        this.themeDialog = WyThemeDialog(this.activity!!)
        // Needs recyclerView assigned above, and ends by forcing a refresh that triggers the first
        // load.
        resetState()
    }

    override fun initListeners() {
        this.actionDialog?.listener = (object : WyPostDetailDialog.PostActionListener {
            override fun onEvaluate(mWpi: Pbwy.WyPostInfo, evaluateMems: ArrayList<Pbct.UserInfo>) {
                this@MeInitiateFragment.startActivity(
                        Intent(this@MeInitiateFragment.activity!!, WyEvaluationManagerActivity::class.java)
                                .putExtra("intent_to_evaluate_wy_post_gid", mWpi.gid)
                )
                this@MeInitiateFragment.actionDialog?.cancel()
            }

            override fun onApply(position: Int, wpi: Pbwy.WyPostInfo) {}

            override fun onEnterGroup(postid: Long) {
                this@MeInitiateFragment.startActivity(
                        Intent(this@MeInitiateFragment.activity, ChatActivity::class.java)
                                .putExtra("intent_to_chat_group", true)
                                .putExtra("intent_to_chat_user_info", postid)
                )
                this@MeInitiateFragment.actionDialog?.cancel()
            }

            override fun onImageClick(position: Int, pics: ArrayList<String>) {
                this@MeInitiateFragment.startActivity(
                        Intent(this@MeInitiateFragment.activity!!, WoYuePicturePreviewActivity::class.java)
                                .putExtra("intent_to_preview_images_position", position)
                                .putExtra("intent_to_woyue_picture_preview_images", pics as Serializable)
                )
            }

            override fun onReport(uid: Long) {
                this@MeInitiateFragment.reportDialog?.show()
                this@MeInitiateFragment.reportDialog?.setTarget(uid, true)
            }

            override fun onUserClick(uid: Long) {
                val intent = Intent(this@MeInitiateFragment.context, UserDetailActivity::class.java)
                intent.putExtra("intent_to_user_info_ui", uid)
                startActivity(intent)
            }

        })
        this.errorView?.setBtnOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Type 3 is set by updateErrorState for an empty list without a network error, so
                // the button opens the theme picker to create a post; type 7 means a failed load
                // with no posts, so it retries.
                if (this@MeInitiateFragment.errorView?.errorType == 3) {
                    this@MeInitiateFragment.themeDialog?.show()
                } else if (this@MeInitiateFragment.errorView?.errorType == 7) {
                    this@MeInitiateFragment.errorView?.errorType = 2
                    this@MeInitiateFragment.recyclerView?.forceToRefresh()
                }
            }
        })
        this.themeDialog?.setListener(object : WyThemeDialog.ThemeListener {
            override fun onThemeSelected(str: String) {
                this@MeInitiateFragment.startActivity(
                        Intent(this@MeInitiateFragment.activity, CreateWoYueActivity::class.java)
                                .putExtra("intent_to_create_wy_post_theme", str)
                )
                this@MeInitiateFragment.themeDialog?.dismiss()
            }
        })
    }

    /**
     * Wraps the adapter in LRecyclerViewAdapter for the header and footer, routes pull-to-refresh
     * to refreshPosts and load-more to loadMorePosts, then forces a refresh, which calls
     * refreshPosts.
     */
    private fun resetState() {
        this.recyclerView?.setHeaderViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white)
        this.recyclerView?.setFooterViewColor(R.color.color_007EFA, R.color.color_8396ee, android.R.color.white)
        this.recyclerView?.setFooterViewHint("拼命加载中", "没有更多的数据", "加载失败，请点击重试")
        this.adapter = MeInitiateRecyclerAdapter(this.activity!!, this.posts)
        this.recyclerView?.setRefreshHeader(ListRefreshHeader(this.activity!!))
        this.wrapperAdapter = LRecyclerViewAdapter(this.adapter)
        this.adapter?.listener = object : MeInitiateRecyclerAdapter.MeInitiateListener {
            override fun onItemScored(item: WyPostTotal, position: Int) {
                this@MeInitiateFragment.actionDialog?.show()
                // Throws if the item has no postInfo.
                this@MeInitiateFragment.actionDialog?.setupPost(item.postInfo!!.gid, false, item.postInfo!!.score)
            }

            override fun onItemEvaluated(item: WyPostTotal) {
                this@MeInitiateFragment.startActivity(
                        Intent(this@MeInitiateFragment.activity!!, WyEvaluationManagerActivity::class.java)
                                .putExtra("intent_to_evaluate_wy_post_gid", item.postInfo!!.gid)
                )
            }

        }
        this.recyclerView?.setLayoutManager(LinearLayoutManager(this.activity))
        this.recyclerView?.setAdapter(this.wrapperAdapter)
        this.recyclerView?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                refreshPosts()
            }
        })
        this.recyclerView?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadMorePosts()
            }
        })
        this.recyclerView?.forceToRefresh()
    }

    /**
     * Passes refresh=true only when posts were already loaded, so the old list is cleared only
     * once a new non-empty batch arrives; a failed refresh keeps the current items.
     */
    private fun refreshPosts() {
        if (this.loading) {
            return
        }
        if (this.loadedCount > 0) {
            loadPosts(0, true)
        } else {
            loadPosts(0, false)
        }
    }

    /**
     * Without a full previous page it marks the footer as having no more data and sends no query.
     */
    private fun loadMorePosts() {
        if (this.hasMore) {
            loadPosts(this.lastPostId, false)
        } else {
            this.recyclerView?.setNoMore(true)
        }
    }

    /**
     * With posts on screen, the footer's retry reloads from lastPostId, the next page, rather than
     * from the start.
     */
    private fun updateNetworkErrorState() {
        if (this.posts.size > 0) {
            finishLoading()
            this.recyclerView?.setOnNetWorkErrorListener(object : OnNetWorkErrorListener {
                override fun reload() {
                    loadPosts(this@MeInitiateFragment.lastPostId, false)
                }
            })
            return
        }
        finishLoading()
    }

    /**
     * Clearing loading here lets the next pull-to-refresh go through, since refreshPosts ignores
     * calls while it is set.
     */
    private fun finishLoading() {
        this.recyclerView?.refreshComplete(this.pageSize)
        this.wrapperAdapter?.notifyDataSetChanged()
        this.loading = false
    }

    private fun resetPosts() {
        this.posts.clear()
        this.adapter?.clearItems()
        this.wrapperAdapter?.notifyDataSetChanged()
        this.loadedCount = 0
    }

    /**
     * Pairs each post with the current user's info and, if saved, the user's score from prefs;
     * posts are dropped while no user info exists, yet loadedCount still counts them.
     */
    private fun appendPosts(wpiList: ArrayList<Pbwy.WyPostInfo>) {
        this.loadedCount += wpiList.size
        for (wpi in wpiList) {
            val userInfo = APP.getUserInfo()
            if (userInfo != null) {
                val mWyPostTotal = WyPostTotal(wpi, userInfo)
                if (AppPrefs.contains("user_score_" + APP.getUserInfo()!!.uid)) {
                    mWyPostTotal.authorScore = AppPrefs["user_score_" + APP.getUserInfo()!!.uid, ""] as String
                }
                this.posts.add(mWyPostTotal)
            }
        }
    }

    private fun loadPosts(startId: Long, refresh: Boolean) {
        this.loading = true
        // startId is the cursor; 0 together with refresh=false appends the first page without
        // clearing.
        ChatPresenter.getInstance().queryMyWyPosts(startId, this.pageSize, 0, object : ProtoSendCallback<Pbwy.WyMyPostsResponse>() {
            override fun onSucceeded(l: Long, chatRes: Pbwy.WyMyPostsResponse?) {
                super.onSucceeded(l, chatRes)
                // Any response with another sequence, a null body or a non-None status is ignored,
                // but loading still ends and the error state is still updated below.
                if (l == Constants.sequenceA && chatRes != null && chatRes.status == Pbct.Errors.None) {
                    val wpiList = chatRes.wpiList
                    if (wpiList != null && wpiList.isNotEmpty()) {
                        // For example, a batch of 5 sets hasMore to true and a batch of 3 sets it
                        // to false.
                        this@MeInitiateFragment.hasMore = wpiList.size >= this@MeInitiateFragment.pageSize
                        val wpiList2 = ArrayList<Pbwy.WyPostInfo>()
                        wpiList2.addAll(chatRes.wpiList)
                        if (wpiList2.size > 1) {
                            wpiList2.sortWith(PostIdComparator())
                        }
                        // Cursor for the next page, taken from the id-sorted batch
                        this@MeInitiateFragment.lastPostId = if (wpiList2.size > 1) {
                            // After the ascending sort this is true unless the two smallest ids
                            // are equal: ids 12, 9, 15 sort to 9, 12, 15, giving a cursor of 9,
                            // while ids 4, 4, 7 give 7.
                            if (wpiList2[0].id < wpiList2[1].id) {
                                wpiList2[0].id
                            } else {
                                wpiList2[wpiList2.size - 1].id
                            }
                        } else {
                            wpiList2[wpiList2.size - 1].id
                        }
                        if (wpiList2.size > 1) {
                            // Re-sorts the batch newest first by ctm for display, after the cursor
                            // was taken from the id order.
                            wpiList2.sortWith(PostTimeComparator())
                        }
                        // Clearing is deferred until this point, so old items stay visible until
                        // their replacements have arrived.
                        if (refresh) {
                            this@MeInitiateFragment.resetPosts()
                        }
                        this@MeInitiateFragment.appendPosts(wpiList2)
                        this@MeInitiateFragment.saveUpCount(this@MeInitiateFragment.loadedCount)
                    } else {
                        // An empty batch stops paging and leaves the current list as it is, even
                        // on a refresh.
                        this@MeInitiateFragment.hasMore = false
                        this@MeInitiateFragment.recyclerView?.setNoMore(true)
                    }
                }
                // Runs for every success callback, including ignored responses.
                this@MeInitiateFragment.finishLoading()
                this@MeInitiateFragment.updateErrorState(false)
            }

            override fun onError(code: Int, info: String?) {
                super.onError(code, info)
                // The error code is shown only while the fragment is attached to an activity.
                this@MeInitiateFragment.activity?.let { this@MeInitiateFragment.showErrorCode(it, code) }
                this@MeInitiateFragment.updateNetworkErrorState()
                this@MeInitiateFragment.updateErrorState(true)
            }
        })
    }

    /**
     * Sets type 4 whenever any post exists; otherwise type 7 after a network error or type 3 for
     * an empty result, which the errorView button handler in initListeners acts on.
     */
    private fun updateErrorState(networkError: Boolean) {
        if (this.posts.size > 0) {
            this.errorView?.errorType = 4
        } else if (networkError) {
            this.errorView?.errorType = 7
        } else {
            this.errorView?.errorType = 3
        }
    }

    /**
     * Keeps the highest count per user and posts MyWyTotalBus only when it grows: with 5 stored
     * and 10 loaded it stores 10 and posts the event; a later refresh that drops loadedCount to 5
     * writes nothing.
     */
    private fun saveUpCount(upCount: Int) {
        val oldCount = AppPrefs["up_mywoyue_" + APP.getUserInfo()?.uid, 0] as Int
        if (upCount > oldCount) {
            AppPrefs.put("up_mywoyue_" + APP.getUserInfo()!!.uid, upCount)
            EventBus.getDefault().post(MyWyTotalBus(upCount))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_me_initiate
    }

    /**
     * Left empty because loading starts from the forced refresh in resetState.
     */
    override fun loadLazyData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
