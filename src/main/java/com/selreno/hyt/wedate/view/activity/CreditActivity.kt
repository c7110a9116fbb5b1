/*
 * Shows the signed-in user's credit page: a one-page ViewPager holding a score gauge, a task list
 * and a three-column grid of tag counts, with task taps routed to other screens. initData builds
 * the pager page, the gauge and the theme dialog; initViews fills both lists and sends two
 * user-info requests for the same uid. initListeners needs taskAdapter from initViews and
 * themeDialog from initData, because its ?. calls skip the listener when either is still null. The
 * score callback writes the gauge, the video value and the tag grid. The verify callback writes
 * the identity and video states into the task list, and both callbacks overwrite the shared video
 * field.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.CreditTaskData
import com.selreno.hyt.wedate.bean.DiscussData
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.DateHelper as DateUtils
import com.selreno.hyt.wedate.view.adapter.decoration.DiscussDecoration
import com.selreno.hyt.wedate.view.adapter.pager.CreditPageAdapter
import com.selreno.hyt.wedate.view.adapter.recycler.CreditTaskRecyclerAdapter
import com.selreno.hyt.wedate.view.adapter.recycler.DiscussRecyclerAdapter
import com.selreno.hyt.wedate.view.custom.NewCreditSesameView
import com.selreno.hyt.wedate.view.custom.dialog.WyThemeDialog
import com.google.protobuf.InvalidProtocolBufferException
import kotlinx.android.synthetic.main.activity_my_credit.*
import www.dittor.chat.Pbct
import www.dittor.chat.Pbwy

/**
 * 信用度主页
 */
class CreditActivity : BaseActivity() ,View.OnClickListener{

    /**
     * Holds the pager's pages; only the inflated credit view is ever added, so the pager has a
     * single page.
     */
    private val pageViews = ArrayList<View>()
    private var sesameView : NewCreditSesameView?=null
    private var themeDialog : WyThemeDialog?=null
    private var taskAdapter: CreditTaskRecyclerAdapter? = null
    private var discussAdapter : DiscussRecyclerAdapter? = null
    private var pageAdapter: CreditPageAdapter? = null
    /**
     * Read once when the activity is constructed; the !! throws if no user info is loaded at that
     * moment.
     */
    private var uid = APP.getUserInfo()!!.uid
    /**
     * Backing list shared with discussAdapter; queryUserScores clears and refills this same
     * instance, so the adapter sees the changes after notifyDataSetChanged.
     */
    private var discussList = ArrayList<DiscussData>()
    /**
     * Video value from the latest successful response of either query; it stays empty until one
     * returns and is forwarded when task 2 is tapped.
     */
    private var video = ""

    /**
     * Bit values used as task states: flagPhone and flagVerified are the initial states below, and
     * the tap handler tests flagVerified and flagVideo.
     */
    private val flagVerified = 0x01
    private val flagPending = 0x02
    private val flagVideo = 0x04
    private val flagPhone = 0x08

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        // Inflated with a null parent, so it has no layout params until the pager adds it.
        val view = LayoutInflater.from(this).inflate(R.layout.view_credit, null)
        pageViews.add(view)
        pageAdapter = CreditPageAdapter(pageViews)
        pager.adapter = pageAdapter
        // The gauge lives inside the inflated page, not the activity layout, so it is looked up on
        // that view.
        sesameView = view.findViewById(R.id.sesame_view)
        themeDialog = WyThemeDialog(this)
    }

    override fun initViews() {
        super.initViews()
        //设置更新时间
        val timeStr = "更新时间:" + DateUtils.formatTimestamp((System.currentTimeMillis() / 1000).toString(), "yyyy.MM.dd")
        update_time.text = timeStr

        // List order is the position contract: onTaskAction receives these indexes, and
        // updateState targets 1 for identity and 2 for video, so reordering breaks both.
        val data = arrayListOf(CreditTaskData(R.mipmap.icon_me_tel, "立即手机号验证",flagPhone),
                CreditTaskData(R.mipmap.icon_me_weixin, "个人认证",flagVerified),
                CreditTaskData(R.mipmap.icon_me_data, "形象视频",flagVerified),
                CreditTaskData(R.mipmap.icon_me_engag_1, "立即让资料完成度达到100%",flagVerified),
                CreditTaskData(R.mipmap.icon_me_engag_1, "发布我约",flagVerified))
        taskAdapter = CreditTaskRecyclerAdapter(data)
        task_recy?.layoutManager = LinearLayoutManager(this)
        task_recy?.adapter = taskAdapter

        discussAdapter = DiscussRecyclerAdapter(discussList)
        discuss_recy?.layoutManager = GridLayoutManager(this, 3)
        discuss_recy?.adapter = discussAdapter
        //添加space
        discuss_recy?.addItemDecoration(DiscussDecoration())
        //加载信用分
        queryUserScores()
        //加载信用认证信息
        queryUserVerify()
    }

    override fun initListeners() {
        super.initListeners()
        back.setOnClickListener(this)
        result.setOnClickListener(this)
        credit_record.setOnClickListener(this)

        taskAdapter?.setListener(object : CreditTaskRecyclerAdapter.OnTaskActionListener {
            override fun onTaskAction(pos: Int,state : Int) {
                // Position 1 opens identity certification only when its state equals flagVerified
                // or flagVideo; taps in any other state, and any tap on position 0, do nothing.
                if(pos == 1){
                    if (state == flagVerified || state == flagVideo){
                        startActivity(Intent(this@CreditActivity, VerifiedActivity::class.java).putExtra("intent_to_identity_cert", true))
                    }
                }else if(pos == 2){
                       // Always opens the video part and passes the current video value, which is
                       // empty if no query has returned yet.
                       startActivity(Intent(this@CreditActivity, VerifiedActivity::class.java).putExtra("intent_to_identity_cert", false).putExtra("intent_to_identity_video",video))
                }else if(pos == 3){
                    startActivity(Intent(this@CreditActivity, MeInfoActivity::class.java))
                }else if(pos == 4){
                    //跳转发布我约弹窗
                    themeDialog?.show()
                }
            }
        })
        //指示点
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            // Resets every dot to the plain icon, then marks the selected one. The point container
            // needs an ImageView child at each page index, or the cast of getChildAt(position)
            // fails.
            override fun onPageSelected(position: Int) {
                //移动指示点
                val linear = point
                val count = linear.childCount
                for (i in 0 until count){
                   val item = linear.getChildAt(i) as ImageView
                   item.setImageResource(R.mipmap.icon_me_point)
                }
                val itemImg = linear.getChildAt(position) as ImageView
                itemImg.setImageResource(R.mipmap.icon_me_pointed)
            }
        })
        themeDialog?.setListener(object : WyThemeDialog.ThemeListener {
            override fun onThemeSelected(theme: String) {
                startActivity(Intent(this@CreditActivity,
                        CreateWoYueActivity::class.java)
                        .putExtra("intent_to_create_wy_post_theme", theme))
                // Dismissed after launching, so the dialog is not still open when the user comes
                // back.
                themeDialog?.dismiss()
            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back -> finish()
            // Opens a fixed explanation page inside the in-app web view.
            R.id.result -> startActivity(Intent(this, WebPageActivity::class.java).putExtra("HTTP_CONNECT_URL", "http://www.app-host.example/credit.html"))
            R.id.credit_record ->startActivity(Intent(this, CreditRecordActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_my_credit

    /**
     * 加载信用度积分
     */
    private fun queryUserScores(){
        // Asks for the single current uid and reads only the first returned user.
        ChatPresenter.getInstance().queryWyUserInfoByUids(arrayListOf(uid),object : ProtoSendCallback<Pbwy.WyQueryUserInfoResponse>(){
            @Throws(InvalidProtocolBufferException::class)
            override fun onSucceeded(sid: Long, response: Pbwy.WyQueryUserInfoResponse?) {
                super.onSucceeded(sid, response)
                // Responses with a different sid or a status other than None are dropped without
                // feedback.
                if (sid == Constants.sequenceA && response != null) {
                    when(response.status){
                        Pbct.Errors.None ->{
                            if (response.usersCount > 0){
                                val user =  response.usersList[0]
                                // The !! relies on initData having found the gauge in the page
                                // view.
                                sesameView!!.setSesameValues(user.score)
                                video = user.video
                                //解析json串
                                val tags = user.labels.toStringUtf8()
                                if (!TextUtils.isEmpty(tags)){
                                    val cucumbers = JSON.parse(tags) as Map<String, Int>
                                    // Cleared first, so a repeated success replaces the tags
                                    // instead of appending duplicates.
                                    discussList.clear()
                                    for ( (key, value) in cucumbers) {
                                         discussList.add(DiscussData(key,value))
                                    }
                                    discussAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                // Shows an error message for the failure code; the gauge and grid keep their
                // previous contents.
                showErrorMessage(this@CreditActivity,errorCode)
            }
        } )
    }

    /**
     * 加载用户认证信息
     */
    private  fun queryUserVerify(){
        // Sends the same request as queryUserScores; this callback reads only the video and the
        // two verification states.
        ChatPresenter.getInstance().queryWyUserInfoByUids(arrayListOf(uid),object : ProtoSendCallback<Pbwy.WyQueryUserInfoResponse>(){
            @Throws(InvalidProtocolBufferException::class)
            override fun onSucceeded(sid: Long, response: Pbwy.WyQueryUserInfoResponse?) {
                super.onSucceeded(sid, response)
                if (sid == Constants.sequenceA && response != null){
                    when(response.status){
                        Pbct.Errors.None->{
                            if (response.usersCount > 0){
                                val user = response.usersList[0]
                                video = user.video
                                // 1: 身份, 2: 视频
                                taskAdapter?.updateState(1,user.idstate)
                                taskAdapter?.updateState(2,user.vstate)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                super.onError(errorCode, errorMessage)
                showErrorMessage(this@CreditActivity,errorCode)
            }
        } )
    }
}
