/*
 * Lets the user pick one local contact, then posts a CardBus holding the chosen DBUser on the
 * default EventBus and closes the screen. The contact list is loaded from the user DAO into
 * friends and shown in rv_members. It skips the uid passed as "intent_to_to_uid" and the signed-in
 * user. Typing in the search field runs a DAO search with the same exclusions and swaps rv_members
 * for rv_search while there are matches; clearing the field or finding no match swaps them back.
 * Both lists use SelectFriendsAdapter with the same select-and-close handler.
 */
package com.selreno.hyt.wedate.view.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.bus.CardBus
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.view.adapter.recycler.SelectFriendsAdapter
import org.greenrobot.eventbus.EventBus

class FriendsSelectActivity : BaseActivity() {
    /**
     * Built on the first search that finds matches, then reused for every later search.
     */
    private var searchAdapter: SelectFriendsAdapter? = null
    private var membersAdapter: SelectFriendsAdapter? = null

    /**
     * Backing list for membersAdapter; it is filled once in initViews and not changed afterwards.
     */
    private val friends = ArrayList<DBUser>()
    /**
     * Stays null until a search first returns matches; after that the same list is cleared and
     * refilled for each search.
     */
    private var searchResults: ArrayList<DBUser>? = null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
        findViewById<RecyclerView>(R.id.rv_members).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        membersAdapter = SelectFriendsAdapter(this, friends)
        findViewById<RecyclerView>(R.id.rv_members).adapter = membersAdapter
        // A picked member is handed back through EventBus rather than an activity result, then the
        // screen closes.
        membersAdapter?.setOnSelectedListener(object : SelectFriendsAdapter.FriendSelectListener {
            override fun onFriendSelected(u: DBUser, pos: Int) {
                EventBus.getDefault().post(CardBus(u))
                finish()
            }
        })
    }

    override fun initViews() {
        super.initViews()
        // 0 when the extra is absent.
        val uid = intent.getLongExtra("intent_to_to_uid", 0)
        val users = APP.getInstance()?.userDao?.loadAll(true)
        if (users != null && !users.isEmpty()) {
            for (user in users) {
                // Example: with the extra set to 5 and the signed-in uid 7, users 5, 7 and 9 leave
                // only 9 in friends.
                if (user.uid != uid && user.uid != APP.getUserInfo()?.uid) {
                    friends.add(user)
                }
            }
            // There is no notify when the DAO returns null or an empty list, so the member list
            // stays empty.
            membersAdapter?.notifyDataSetChanged()
        }
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field and trims it, so whitespace-only input counts as empty and
                // shows the member list again.
                val key = findViewById<EditText>(R.id.search).text.toString().trim()
                if (key.length > 0) {
                    val uid = intent.getLongExtra("intent_to_to_uid", 0)
                    // Applies the same two exclusions as the member list; the result is null if
                    // the app instance or the DAO is missing.
                    val dbUsers = APP.getInstance()?.userDao?.search(key)?.filter { it.uid != uid && it.uid != APP.getUserInfo()?.uid }
                    if (dbUsers != null && !dbUsers.isEmpty()) {
                        // The search adapter is constructed once with this list, so the list is
                        // refilled in place rather than reassigned.
                        if (searchResults == null) {
                            searchResults = ArrayList();
                        }
                        searchResults?.clear();
                        searchResults?.addAll(dbUsers)
                        findViewById<RecyclerView>(R.id.rv_members).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
                        refreshSearchResults();
                    } else {
                        // rv_search is hidden here, so its adapter is not notified until the next
                        // search that finds matches.
                        searchResults?.clear();
                        findViewById<RecyclerView>(R.id.rv_members).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
                    }
                } else {
                    searchResults?.clear();
                    findViewById<RecyclerView>(R.id.rv_members).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * On first use, creates the search adapter and its layout manager and wires the same
     * select-and-close handler as the member list, then notifies the adapter; it does nothing when
     * there are no results.
     */
    private fun refreshSearchResults() {
        if (searchResults != null && searchResults!!.isNotEmpty()) {
            if (searchAdapter == null) {
                searchAdapter = SelectFriendsAdapter(this, searchResults!!)
                findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                findViewById<RecyclerView>(R.id.rv_search).adapter = searchAdapter
                searchAdapter?.setOnSelectedListener(object : SelectFriendsAdapter.FriendSelectListener {
                    override fun onFriendSelected(u: DBUser, pos: Int) {
                        EventBus.getDefault().post(CardBus(u))
                        finish()
                    }
                })
            }
            searchAdapter?.notifyDataSetChanged()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_friends_select
    }
}
