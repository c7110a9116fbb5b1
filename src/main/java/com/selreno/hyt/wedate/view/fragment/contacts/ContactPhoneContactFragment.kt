/*
 * Shows the phone's address book as a contact list, with people who have registered on the service
 * first and everyone else after. On lazy load it rebuilds the adapter and checks the contacts
 * permission. It then reads the device contacts into the visitor store, caches them in
 * localContacts, and sends their numbers to the server for matching. The reply either builds the
 * combined list in processUserInfoList or falls back to a local-only list in loadLocalContacts.
 * Both paths mutate displayList, which the adapter also holds, and then refresh the adapter, index
 * bar, error view and stored registered-user count.
 */
package com.selreno.hyt.wedate.view.fragment.contacts

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.Constants
import com.selreno.hyt.wedate.R

import com.selreno.hyt.wedate.bean.PhoneUserData
import com.selreno.hyt.wedate.bean.bus.AddFriendBus
import com.selreno.hyt.wedate.bean.bus.ContactRemindBus
import com.selreno.hyt.wedate.dao.DBContact
import com.selreno.hyt.wedate.network.presenter.ChatPresenter
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback
import com.selreno.hyt.wedate.tools.AppPrefs
import com.selreno.hyt.wedate.tools.DataConverter
import com.selreno.hyt.wedate.tools.cn.PinyinUtil
import com.selreno.hyt.wedate.tools.comparator.PinyinComparator
import com.selreno.hyt.wedate.view.activity.UserDetailActivity
import com.selreno.hyt.wedate.view.adapter.recycler.PhoneContactReyclerAdapter
import com.selreno.hyt.wedate.view.custom.IndexBarView
import com.selreno.hyt.wedate.view.custom.contact.ContactErrorView
import com.selreno.hyt.wedate.view.fragment.LazyLoadFragment
import org.greenrobot.eventbus.EventBus
import www.dittor.chat.Pbct
import www.dittor.chat.Pbfriend
import www.dittor.chat.Pbuser
import java.util.Collections

/**
 * Both async callbacks check activity or view for null before touching the UI, because replies can
 * arrive after the view is gone.
 */
class ContactPhoneContactFragment : LazyLoadFragment() {


    /**
     * Index into contactProjection for the display name; it must stay in step with the projection
     * order, as must phoneColumn.
     */
    private var nameColumn = 0
    private var adapter: PhoneContactReyclerAdapter? = null

    /**
     * Item type for server-matched users; localItemType marks contacts that only come from the
     * phone.
     */
    private var remoteItemType = 0

    private val contactProjection = arrayOf<String>(
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER)

    private val phoneColumn = 1

    /**
     * The adapter receives this same list instance, so it is cleared and refilled in place and
     * never reassigned.
     */
    private var displayList = ArrayList<PhoneUserData>()
    private val permissionRequestCode = 1023

    /**
     * Cache of every stored visitor contact; it drives the number list for matching, the local
     * fallback list and the error-view state.
     */
    private var localContacts = ArrayList<DBContact>()

    private val localItemType = 1

    private val permissionTip = "通讯录权限已关闭，到手机设置中<font color='#007EFA'>立即开启</font>"

    /**
     * Attached to the tip text so that taps on it are consumed and do nothing.
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) = Unit
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_contact_phone_contact
    }


    /**
     * Order matters: the adapter must exist before any contact loading path calls
     * notifyDataSetChanged on it.
     */
    override fun loadLazyData() {
        resetState()
        checkContactPermission()
    }

    override fun initListeners() {
        super.initListeners()

        view!!.findViewById<TextView>(R.id.textView_tip).setOnClickListener(NoOpClickListener)
        view!!.findViewById<IndexBarView>(R.id.phone_IndexBar).setOnIndexBarChangedListener(IndexBarChangeHandler())
        // The button only asks for the permission when the error view is in the state that
        // checkContactPermission sets on denial (11); in other states a click does nothing.
        view!!.findViewById<ContactErrorView>(R.id.errorView).setBtnonClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val errorView = view!!.findViewById<ContactErrorView>(R.id.errorView)
                if (errorView.currentState == 11) {
                    requestPermissions(Array<String>(1) { Manifest.permission.READ_CONTACTS }, permissionRequestCode)
                }
            }
        })
    }




    /**
     * Builds a fresh adapter over displayList on every lazy load, so any earlier sticky position
     * or listener is discarded.
     */
    private fun resetState() {
        adapter = PhoneContactReyclerAdapter(activity!!, displayList)
        view!!.findViewById<RecyclerView>(R.id.phone_recy).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.phone_recy).adapter = adapter
        adapter?.setListener(object : PhoneContactReyclerAdapter.PhoneContactListener {

            // For an existing friend this opens their detail screen by uid. Otherwise it sends a
            // friend request and updates the row at pos from the reply's friend type.
            override fun onAddClick(t: PhoneUserData, pos: Int) {
                val user = t.info
                if (user != null) {
                    //添加好友
                    if (t.isFriend) {
                        startActivity(Intent(context, UserDetailActivity::class.java).putExtra("intent_to_user_info_ui", user.uid))
                    } else {
                        ChatPresenter.getInstance().addFriends(user.uid, object : ProtoSendCallback<Pbfriend.FriendsApplyResponse>() {
                            override fun onSucceeded(callNo: Long, data: Pbfriend.FriendsApplyResponse?) {
                                super.onSucceeded(callNo, data)
                                if (activity == null) return
                                // A reply with a nonzero callNo or null data is ignored without
                                // feedback.
                                if (callNo == 0L && data != null) {
                                    if (data?.getStatus() == Pbct.Errors.None) {
                                        when (data?.ft) {
                                            //发送申请
                                            Pbfriend.FriendsTypes.FT_None -> {
                                                Toast.makeText(activity, "申请成功", Toast.LENGTH_SHORT).show()
                                                adapter?.updateContact(pos, true, false)
                                            }
                                            //发送成功
                                            Pbfriend.FriendsTypes.FT_New -> {
                                                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show()
                                            }
                                            //添加成功
                                            Pbfriend.FriendsTypes.FT_Old -> {
                                                // A completed add notifies other screens by uid and
                                                // re-runs matching, so friend flags are reloaded
                                                // from userDao.
                                                EventBus.getDefault().post(AddFriendBus(user.uid))
                                                requestContactMatch()
                                                showToast(activity!!, "添加成功")
                                                adapter?.updateContact(pos, false, true)
                                            }
                                            //在黑名单
                                            Pbfriend.FriendsTypes.FT_Black -> {
                                                Toast.makeText(activity, "已在黑名单", Toast.LENGTH_SHORT).show()
                                            }
                                            //已发送
                                            Pbfriend.FriendsTypes.FT_Queued -> {
                                                Toast.makeText(activity, "已发送", Toast.LENGTH_SHORT).show()
                                            }

                                            else -> {
                                            }
                                        }


                                    } else {
                                        showToast(activity!!, "statu:" + data?.getStatus())
                                    }
                                }
                            }

                            override fun onError(error: Int, errMsg: String?) {
                                super.onError(error, errMsg)
                                if (activity == null) return
                                showErrorCode(activity!!, error)
                            }
                        })
                    }
                }
            }

            // The row is updated with the same flags as a sent request, even when openSmsApp
            // returns early for an empty number.
            override fun onInviteClick(t: PhoneUserData, pos: Int) {
                //邀请--发送短信
                val num = t.tel

                openSmsApp(num, "我正在使用我约，一款为有共同兴趣爱好用户打造的聊天、约会交友软件。https://www.app.example/share.html")

                adapter?.updateContact(pos, true, false)
            }
        })
    }

    /**
     * When the permission is missing, only the error view is updated and nothing is read; loading
     * resumes from onRequestPermissionsResult after the error-view button is used.
     */
    private fun checkContactPermission() {

        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS) !=
            PackageManager.PERMISSION_GRANTED) {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(9, 11)
        } else {
            //加载通讯录
            loadPhoneContacts()
            requestContactMatch()
        }
    }



    /**
     * Each phone row is saved into the visitor store keyed by its normalised number. An existing
     * entry only gets its name refreshed; otherwise a new one is saved.
     */
    private fun loadPhoneContacts() {
        // 获取手机通讯录联系人
        val cursor = activity!!.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactProjection, null, null, null)
        if (cursor != null) {
            while (cursor!!.moveToNext()) {
                // Normalisation prefixes every number and strips spaces, so "138 0013 8000"
                // becomes "+86-13800138000". Numbers already carrying a country code get the
                // prefix as well.
                val temp = "+86-" + cursor!!.getString(phoneColumn)
                val number = temp.replace(" ", "") // 对手机号码进行预处理（去掉一些杂质）

                // The emptiness check is on the raw cursor value, so rows with no number are
                // skipped even though temp was already built.
                if (TextUtils.isEmpty(cursor!!.getString(phoneColumn))) {
                    continue
                }

                val name = cursor!!.getString(nameColumn)
                /*创建联系人类实体*/
                val contact = DBContact().setPhone(number).setName(name)

                var entity = APP.getInstance()?.visitorDao?.findByKey(contact.phone)

                if (entity != null) {
                    entity.setName(contact.name)
                    APP.getInstance()?.visitorDao?.update(entity)
                } else {
                    APP.getInstance()?.visitorDao?.save(contact)
                }
            }
            cursor.close()
        }

        //是否更新缓存
        val contacts = APP.getInstance()?.visitorDao?.loadAll(DBContact::class.java)
        // If the store holds nothing, the previous localContacts contents are kept rather than
        // cleared.
        if (contacts != null && contacts.isNotEmpty()) {
            localContacts.clear()
            localContacts.addAll(contacts)
        }
    }



    /**
     * With no cached contacts, no request is sent and only the error view is refreshed. Every
     * failure outcome (error status, empty user list, nonzero callNo, transport error) falls back
     * to the local-only list.
     */
    private fun requestContactMatch() {

        if (localContacts.size > 0) {
            val contacts = ArrayList<String>()
            for (contact in localContacts) {
                contacts.add(contact.phone)
            }

            ChatPresenter.getInstance().contactPhoneMatch(contacts, object : ProtoSendCallback<Pbuser.UserQueryInfo3Response>() {
                override fun onSucceeded(callNo: Long, data: Pbuser.UserQueryInfo3Response?) {
                    super.onSucceeded(callNo, data)
                    if (view == null) return
                    if (callNo == 0L && data != null) {
                        when (data?.status) {
                            Pbct.Errors.None -> {
                                if (data.usersCount > 0) {
                                    val users = ArrayList<Pbct.UserInfo>()
                                    users.addAll(data.getUsersList())
                                    processUserInfoList(users)
                                } else {
                                    loadLocalContacts()
                                    updateErrorView()
                                }
                            }
                            else -> {
                                loadLocalContacts()//显示本地联系人
                                updateErrorView()
                            }
                        }
                    } else {
                        loadLocalContacts()
                        updateErrorView()
                    }
                }

                override fun onError(error: Int, errMsg: String?) {
                    super.onError(error, errMsg)
                    if (view == null) return
                    showErrorCode(activity!!, error)
                    loadLocalContacts()
                    updateErrorView()
                }

            })
        } else {
            updateErrorView()
        }


    }

    /**
     * Builds the combined list: matched users first (except the signed-in user), then visitor
     * entries from loadByFlag(false) sorted by pinyin. The adapter's sticky position is the number
     * of matched rows.
     */
    private fun processUserInfoList(users: ArrayList<Pbct.UserInfo>) {
        displayList.clear()

        if (users.size > 0) {

            val remoteList = ArrayList<PhoneUserData>()//注册用户

            for (i in users.indices) {

                // Requires APP.getUserInfo() to be non-null; the !! throws if no signed-in user is
                // available.
                if (users[i].uid != APP.getUserInfo()!!.uid) {

                    val contactData = PhoneUserData(
                        remoteItemType, users[i],
                        users[i].phone, users[i].name,
                        DataConverter.normalizeName(users[i].name),
                        PinyinUtil.getLetter(users[i].name)
                    )
                    // Friend status comes from the local user store; users missing from it are
                    // shown as not friends.
                    val userTemp = APP.getInstance()?.userDao?.load(users.get(i).uid)
                    if (userTemp != null) {
                        contactData.isFriend = userTemp.isFriend
                    } else {
                        contactData.isFriend = false
                    }

                    //更改数据库标记
                    if (!TextUtils.isEmpty(users[i].phone)) {
                        val entity = APP.getInstance()?.visitorDao?.findByKey(users[i].phone)

                        if (entity != null) {
                            contactData.setTelName(entity.name)
                            // Each matched phone's visitor entry gets isBlocked set to true, its
                            // createTime set to the uid, and the stored name copied onto the row
                            // as its tel name.
                            entity.isBlocked = true //已经注册
                            entity.createTime = users[i].uid
                            APP.getInstance()?.visitorDao?.updateInTx(entity)
                        }
                    }
                    remoteList.add(contactData)
                }
            }
            val locals = APP.getInstance()?.visitorDao?.loadByFlag(false)

            if (locals != null && locals.isNotEmpty()) {
                for (contact in locals) {
                    val contactData = PhoneUserData(
                        localItemType, null, contact.phone, contact.name,
                        DataConverter.normalizeName(contact.name),
                        PinyinUtil.getLetter(contact.name)
                    )
                    displayList.add(contactData)
                }
                // Only the local rows are sorted and indexed; the index bar never lists letters
                // from matched users, and it is left unchanged when there are no local rows.
                Collections.sort(displayList, PinyinComparator())

                setupIndexBar(displayList)
            }


            // Inserting at index i keeps the server order at the top: with 2 matched and 5 local
            // rows the list has 7 entries, the matched ones at positions 0 and 1, and the sticky
            // position is 2.
            if (displayList.size > 0) {
                for (i in remoteList.indices) {
                    displayList.add(i, remoteList.get(i))
                }
            } else {
                displayList.addAll(remoteList)
            }
            adapter?.setStickyPosition(remoteList.size)

            adapter?.notifyDataSetChanged()

            // Passes the server's user count, which can be larger than remoteList.size when the
            // signed-in user is among the results.
            notifyNewRegistered(users.size)
        } else {
            loadLocalContacts()
        }
        updateErrorView()
    }

    /**
     * Rebuilds displayList from localContacts alone, sorted by pinyin, and refreshes the index bar
     * from those rows.
     */
    private fun loadLocalContacts() {
        displayList.clear()
        for (contact in localContacts) {
            val contactData = PhoneUserData(localItemType, null, contact.phone, contact.name,
                DataConverter.normalizeName(contact.name), PinyinUtil.getLetter(contact.name))
            displayList.add(contactData)
        }
        Collections.sort(displayList, PinyinComparator())
        adapter?.notifyDataSetChanged()
        // The fallback keeps the stored registered count as it is.
        if (AppPrefs.contains("contact_register_num")) {
            notifyNewRegistered(AppPrefs.get("contact_register_num", 0) as Int)
        }

        setupIndexBar(displayList)
    }

    /**
     * The first call only records the count. Later calls post a reminder when the count grows,
     * then store the new value even if it dropped. Example: stored 3, new 5 posts a reminder with
     * 2 and stores 5; new 2 posts nothing and stores 2.
     */
    private fun notifyNewRegistered(registerNum: Int) {
        if (AppPrefs.contains("contact_register_num")) {
            val num = AppPrefs.get("contact_register_num", 0) as Int
            if (registerNum > num) {
                EventBus.getDefault().post(ContactRemindBus(Constants.sequenceA.toInt(), registerNum - num))
                // Sets a separate flag that stays true after the reminder; nothing in this class
                // clears it.
                AppPrefs.put("contact_register_notice", true)
            }
            AppPrefs.put("contact_register_num", registerNum)
        } else {
            AppPrefs.put("contact_register_num", registerNum)
        }
    }

    /**
     * The error view shows a different state (1 or 4) depending only on whether any contacts are
     * cached, not on whether matching succeeded.
     */
    private fun updateErrorView() {
        if (localContacts.size > 0) {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(9, 1)
        } else {
            view!!.findViewById<ContactErrorView>(R.id.errorView).updateState(9, 4)
        }
    }


    /**
     * Only results for permissionRequestCode are handled. An empty result array, which is what a
     * cancelled request gives, is treated as a denial and opens the settings dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //查询手机通讯录权限
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhoneContacts()
                requestContactMatch()
            } else {
                showSettingsDialog()
            }
        }
    }

    /**
     * Collects each row's fastPinyin once through a set, then sorts by natural string order, so
     * the bar shows each letter once in ascending order.
     */
    private fun setupIndexBar(data: ArrayList<PhoneUserData>) {

        val indexs = HashSet<String>()
        for (userData in data) {
            indexs.add(userData.fastPinyin)
        }
        val list = ArrayList(indexs)
        list.sort()
        val indexBarView = view!!.findViewById<IndexBarView>(R.id.phone_IndexBar)
        indexBarView.setIndexs(list)
    }

    /**
     * 打开短信应用
     */
    private fun openSmsApp(phoneNumber: String, content: String) {
        // An empty number opens nothing; the caller still updates the row.
        if (phoneNumber.length == 0) {
            return
        }
        // The "smsto:" URI with ACTION_SENDTO targets messaging apps, and "sms_body" pre-fills the
        // text.
        val uri = Uri.parse("smsto:$phoneNumber")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", content)
        startActivity(intent)
    }


    /**
     * The positive button opens the general system settings screen, not the app's own permission
     * page.
     */
    private fun showSettingsDialog() {

        val builder = AlertDialog.Builder(activity!!)
            .setTitle("")
            .setMessage(getString(R.string.handle_need_permission))

        builder.setPositiveButton(
            getString(R.string.string_conform_hw)
        ) { dialog, which ->
            val intent = Intent(Settings.ACTION_SETTINGS)
            startActivity(intent)
        }.setCancelable(true)

        // setCancelable(false) on the created dialog overrides the builder's setCancelable(true),
        // so back presses and outside taps do not close it.
        val dialog = builder.create()
        dialog.getWindow()!!.setWindowAnimations(R.style.dialog_anim)
        dialog.setCancelable(false)
        dialog.show()
        // The button colour is set after show() because AlertDialog creates its buttons only when
        // it is shown, and getButton returns null before then.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.color_007EFA
            )
        )



    }


    class IndexBarChangeHandler : IndexBarView.OnIndexBarChangedListener {

        override fun onIndexChanged(index: String) {

        }

    }

}
