/*
 * Builds the add-friend screen: a fixed list of four entry points (contact matching, QR scan,
 * contact invite, WeChat share) and a search box that looks up one user by uid or phone number.
 * The text watcher copies typed text into searchText, and the search button picks a uid or phone
 * lookup from its length and sends it through ChatPresenter. The callback fills searchResults and
 * creates the list adapter on the first hit. Scans go out through IntentIntegrator and come back
 * in onActivityResult, where the scanned text's query parameters choose the screen to open. Every
 * view lookup goes through findViewCached, which remembers each view by id.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.AddFriendBean
import com.selreno.hyt.wedate.bean.SearchResultData
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.DateUtils
import com.selreno.hyt.wedate.tools.WxShareHelper
import com.selreno.hyt.wedate.view.adapter.recycler.AddFriendRecyclerAdapter
import com.selreno.hyt.wedate.view.adapter.recycler.SearchResultAdapter
import com.google.zxing.integration.android.IntentIntegrator
import www.dittor.chat.Pbct
import www.dittor.chat.Pbuser

class AddFriendActivity : BaseActivity(), View.OnClickListener {

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        // wxShare is dereferenced with !! in the WeiXin item handler, so it must exist before any
        // list item can be clicked.
        wxShare = WxShareHelper(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_friend

    }

    override fun initViews() {
        super.initViews()
        // The !! on the next line throws if APP has no user; uid is also captured by the item
        // listener below to build the share link.
        currentUser = APP.getUserInfo()
        val uid = currentUser!!.uid
        (findViewCached(R.id.me_id) as TextView).text = "我约ID:$uid"

        val addChat1 = AddFriendBean(AddFriendBean.ItemType.ContactMatch, R.mipmap.btn_add_contact, "添加手机联系人", "匹配手机通讯录中的朋友")
        friendItems.add(addChat1)
        val addChat2 = AddFriendBean(AddFriendBean.ItemType.Scan, R.mipmap.btn_add2_qrc, "扫一扫", "扫描好友二维码")
        friendItems.add(addChat2)
        val addChat3 = AddFriendBean(AddFriendBean.ItemType.Invite, R.mipmap.btn_add2_tel, "邀请手机联系人", "邀请手机通讯录中的好友")
        // The Invite item's flag is replaced only when the preference was stored; otherwise the
        // value AddFriendBean starts with stays.
        if (AppPrefs.contains("contact_register_notice")) {
            addChat3.setBoolean(AppPrefs.get("contact_register_notice", false) as Boolean)
        }
        friendItems.add(addChat3)
        val addChat4 = AddFriendBean(AddFriendBean.ItemType.WeiXin, R.mipmap.btn_adds_weixin, "微信好友", "邀请微信中的朋友")
        friendItems.add(addChat4)

        // The adapter gets the same friendItems list, so flag changes made below appear after
        // notifyDataSetChanged.
        friendAdapter = AddFriendRecyclerAdapter(friendItems)
        friendAdapter?.setListener(object : AddFriendRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Ignores positions outside the list, such as a click reported during a refresh.
                if (position < 0 || position >= friendItems.size)
                    return

                val itemType = friendItems[position].type ?: return
                when (itemType) {
                    AddFriendBean.ItemType.ContactMatch -> {
                        startActivity(Intent(this@AddFriendActivity, ContactMatchActivity::class.java))
                        // Index 0 is the ContactMatch item and index 2 the Invite item only
                        // because of the order of the adds above; changing that order means
                        // changing these indexes.
                        friendItems[0].setBoolean(false)
                        friendAdapter?.notifyDataSetChanged()
                    }
                    AddFriendBean.ItemType.Scan -> startQrScan()
                    AddFriendBean.ItemType.Invite -> {
                        startActivity(Intent(this@AddFriendActivity, InviteFriendsActivity::class.java))
                        friendItems[2].setBoolean(false)
                        friendAdapter?.notifyDataSetChanged()
                    }
                    AddFriendBean.ItemType.WeiXin -> {
                        val isWxInstalled = wxShare!!.isWXAppInstall
                        if (isWxInstalled) {
                            // The link carries groupType=OpenUserInfo and the user's uid, the same
                            // query parameters that handleScanResult reads.
                            val sb = "https://share.example/share.html?scheme=${getString(R.string.app_scheme)}&host=${getString(R.string.app_host)}&groupType=OpenUserInfo&uid=$uid&inviter=$uid"
                            wxShare!!.shareWebPage(0, sb, "我约", "我正在使用我约，一款为有共同兴趣爱好用户打造的聊天、约会交友软件。")
                        } else {
                            showToast(this@AddFriendActivity, "未安装微信程序")
                        }
                    }
                    else -> {
                    }
                }
            }
        })
        (findViewCached(R.id.add_recy) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewCached(R.id.add_recy) as RecyclerView).adapter = friendAdapter
    }

    override fun initListeners() {
        super.initListeners()

        (findViewCached(R.id.add_back) as TextView).setOnClickListener(this)
        (findViewCached(R.id.me_id) as TextView).setOnClickListener(this)

        //搜索取消
        (findViewCached(R.id.exit_cancel) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (findViewCached(R.id.search) as EditText).setText("")
                // Clearing the EditText also runs the watcher's empty branch, which hides the same
                // views and clears the same results.
                searchResults!!.clear()
                searchAdapter?.notifyDataSetChanged()
                (findViewCached(R.id.searchBackground) as ConstraintLayout).visibility = View.GONE
                (findViewCached(R.id.exit_cancel) as TextView).visibility = View.GONE
            }
        })

        //搜索button
        (findViewCached(R.id.btn_search) as ConstraintLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // For example "1234567" (7 digits) searches uid 1234567, "13800000000" (11
                // characters) searches phone "+86-13800000000", and "abc" shows the not-found
                // text. An 11-character entry is not checked for digits before it is sent.
                val length = searchText.length

                // A length of 6 to 10 characters is taken as a uid when it parses as a number.
                // Other text of that length is reported as not found.
                if (6 <= length && 10 >= length && searchText.toLongOrNull() != null) {
                    val types = Pbuser.UserFindAccuratelyTypes.FUAT_Uid
                    // parseLong cannot throw here because toLongOrNull already parsed the same
                    // text.
                    val uid = java.lang.Long.parseLong(searchText)
                    searchUser(types, uid, "")
                } else if (length == 11) {
                    val types = Pbuser.UserFindAccuratelyTypes.FUAT_Phone
                    val phone = "+86-$searchText"
                    // uid is passed as 0 because, per searchUser's doc, it only counts for uid
                    // lookups.
                    searchUser(types, 0, phone)
                } else {
                    (findViewCached(R.id.search_text) as TextView).text = "该用户不存在!"
                }
            }
        })

        (findViewCached(R.id.search) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text hides the overlay and cancel button and clears the results.
                // searchText keeps the last non-empty value, but the search button is inside the
                // hidden overlay.
                if (charSequence == null || charSequence.length == 0) {
                    (findViewCached(R.id.searchBackground) as ConstraintLayout).visibility = View.GONE
                    (findViewCached(R.id.exit_cancel) as TextView).visibility = View.GONE
                    searchResults!!.clear()
                    searchAdapter?.notifyDataSetChanged()
                } else {
                    (findViewCached(R.id.searchBackground) as ConstraintLayout).visibility = View.VISIBLE
                    (findViewCached(R.id.exit_cancel) as TextView).visibility = View.VISIBLE
                    (findViewCached(R.id.btn_search) as ConstraintLayout).visibility = View.VISIBLE
                    // searchText is the only input the search button reads.
                    searchText = charSequence.toString()
                    (findViewCached(R.id.search_text) as TextView).text = searchText
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // consume clicks on the search overlay
        (findViewCached(R.id.searchBackground) as ConstraintLayout).setOnClickListener { }

    }

    /**
     * Runs only on the first successful search, so the ListView is bound once and later results
     * just refresh it.
     */
    private fun setupSearchList() {
        searchAdapter = SearchResultAdapter(this, searchResults)
        (findViewCached(R.id.list) as ListView?)?.adapter = searchAdapter
        searchAdapter?.listener = object : SearchResultAdapter.OnItemClickListener {
            // Clears the query and results before leaving, so the screen comes back empty. The uid
            // goes under the same extra key the scan path uses for UserDetailActivity.
            override fun onUserClick(uid: Long) {
                (findViewCached(R.id.search) as EditText).setText("")
                val intent = Intent(this@AddFriendActivity, UserDetailActivity::class.java)
                intent.putExtra("intent_to_user_info_ui", uid)
                startActivity(intent)
                searchResults!!.clear()
                searchAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_back -> {
                finish()
            }
            R.id.me_id -> {
                // The false flag and the user's uid make MyQRcodeActivity show the user's own code
                // rather than a group's.
                val i = Intent(this,
                        MyQRcodeActivity::class.java).putExtra("intent_to_my_qr_code_group", false)
                val user = APP.getUserInfo()
                startActivity(i.putExtra("intent_to_my_qr_code", user!!.uid))
            }
        }
    }

    /**
     * 搜索用户
     *
     * @param types 查询类型
     * @param uid   当查询类型为查询uid时有效
     * @param phone 当查询类型为查询phone时有效
     */
    private fun searchUser(types: Pbuser.UserFindAccuratelyTypes, uid: Long, phone: String) {
        ChatPresenter.getInstance().userFindAccurately(types, uid, phone, object :
                ProtoSendCallback<Pbuser.UserFindAccuratelyResponse>() {
            override fun onSucceeded(session: Long, bean: Pbuser.UserFindAccuratelyResponse?) {
                super.onSucceeded(session, bean)
                // Only responses with session 0 and a body are handled; anything else is dropped
                // with no message.
                if (session == 0L && bean != null) {
                    if (bean.status === Pbct.Errors.None) {
                        // Results are cleared first, so the list holds at most the one user found.
                        searchResults!!.clear()
                        val user = bean.user
                        val l = SearchResultData()
                        l.uid = user.uid
                        l.avatar = user.avatar
                        val dao = APP.getInstance()?.userDao
                        val dbUser = dao?.load(user.uid)
                        // A non-empty note stored locally for that uid takes priority over the
                        // server's name.
                        if (dbUser != null){
                            if (!TextUtils.isEmpty(dbUser.note)){
                                l.name = dbUser.note
                            }else{
                                l.name = user.name
                            }
                        }else{
                            l.name = user.name
                        }

                        l.sex = user.gender
                        // Age comes from the first birthday entry; with no entries it is 0.
                        if (user.birthdayCount != 0) {
                            l.age = DateUtils.getAge(user.birthdayList[0].toInt())
                        } else {
                            l.age = 0
                        }
                        // A user with an empty name is not added, but the list is still refreshed
                        // and the button hidden, so the screen shows no result and no not-found
                        // text.
                        if (l.name!!.length > 0)
                            searchResults!!.add(l)
                        if (searchAdapter == null) {
                            setupSearchList()
                        } else {
                            searchAdapter?.notifyDataSetChanged()
                        }
                        (findViewCached(R.id.btn_search) as ConstraintLayout).visibility = View.GONE
                    } else if (bean.status === Pbct.Errors.NotFound) {
                        (findViewCached(R.id.search_text) as TextView).text = "该用户不存在!"
                    } else {
                        // Any other status is shown as its raw value in a toast.
                        showToast(this@AddFriendActivity, "statu:" + bean.status!!)
                    }
                }
            }

            override fun onError(session: Int, errMsg: String?) {
                super.onError(session, errMsg)
                // Transport errors are reported from the session value through BaseActivity's
                // showErrorMessage.
                showErrorMessage(this@AddFriendActivity, session)
            }
        })
    }

    private fun startQrScan() {
        // Opens CustomCaptureActivity for all code types on camera 0 with a beep; the result comes
        // back through onActivityResult.
        IntentIntegrator(this)
                .setCaptureActivity(CustomCaptureActivity::class.java)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("请对准需要识别的二维码").setCameraId(0).setBeepEnabled(true).initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to super. A cancelled scan has null contents and is ignored.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents != null) {
                val codeSource = result.contents
                handleScanResult(codeSource)

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleScanResult(codeSource: String) {
        Uri.parse(codeSource).getQueryParameter("scheme")
        Uri.parse(codeSource).getQueryParameter("host")
        val groupType = Uri.parse(codeSource).getQueryParameter("groupType")
        val id = Uri.parse(codeSource).getQueryParameter("uid")
        // Known groupType values open the matching screen with the uid parameter as the id. Any
        // other code, including one without groupType or a numeric uid, opens the scanned text in
        // WebPageActivity.
        if (groupType != null && id?.toLongOrNull() != null) {
            // For example "...?groupType=OpenWyGroup&uid=42" opens WoYueDetailActivity with gid
            // 42, and "groupType=OpenUserInfo&uid=abc" falls through to the web page below. Each
            // matched case returns so the fallback does not also run.
            when (groupType) {
                "OpenUserInfo" -> {
                    val intent = Intent(this, UserDetailActivity::class.java)
                    intent.putExtra("intent_to_user_info_ui", java.lang.Long.parseLong(id))
                    startActivity(intent)
                    return
                }
                "OpenWyGroup" -> {
                    val i1 = Intent(this, WoYueDetailActivity::class.java)
                    i1.putExtra("intent_to_wy_detail_gid", java.lang.Long.parseLong(id))
                    startActivity(i1)
                    return
                }
                "OpenJoinGroup" -> {
                    val i2 = Intent(this, GroupInviteActivity::class.java)
                    i2.putExtra("intent_group_invite_gid", java.lang.Long.parseLong(id))
                    startActivity(i2)
                    return
                }
            }
        }
        // The full scanned text, not just its parameters, is handed to WebPageActivity as the URL.
        val intent = Intent(this, WebPageActivity::class.java)
        startActivity(intent.putExtra("HTTP_CONNECT_URL", codeSource))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private val className = javaClass.name

    private var friendAdapter: AddFriendRecyclerAdapter? = null

    /**
     * Filled once in initViews in the order ContactMatch, Scan, Invite, WeiXin; the click
     * handler's fixed indexes depend on this order.
     */
    private val friendItems = ArrayList<AddFriendBean>()

    /**
     * Last non-empty text typed into the search box; the search button builds its query from it.
     */
    private var searchText = ""

    private var searchAdapter: SearchResultAdapter? = null

    /**
     * Shared with SearchResultAdapter, which renders it directly; it is cleared on cancel, on
     * empty text, on a result click and before each successful search adds its entry.
     */
    private val searchResults = ArrayList<SearchResultData>()

    private var currentUser: Pbct.UserInfo? = null

    private val scanRequestCode = 111

    private var wxShare: WxShareHelper? = null

    /**
     * Maps view ids to views found once and keeps them for the life of the activity.
     */
    private val viewCache2 = HashMap<Int, View>()

    /**
     * The first call for an id runs findViewById and stores the view; later calls return the
     * stored one. An id that is not in the layout stores null and then throws at the !!.
     */
    override fun findViewCached(id: Int): View {
        var view = viewCache2[id];
        if (view == null) {
            view = findViewById(id);
            viewCache2.put(id, view);
        }
        return view!!;
    }

}
