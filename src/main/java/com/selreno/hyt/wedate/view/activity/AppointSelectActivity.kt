/*
 * Lets the user pick one person from a list the caller passes in, either straight from that list
 * or from a filtered list built as they type, and returns the pick as the activity result.
 * initViews fills selectedUsers from the intent and binds one adapter over all passed users and
 * one over the search hits. The click listeners reach the adapters through safe calls, so nothing
 * is attached if they are still null. Each text change switches which of the two lists is visible,
 * using matchUsers to filter.
 */
package com.selreno.hyt.wedate.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.R.id
import com.selreno.hyt.wedate.callback.ProgressCallback
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.view.adapter.recycler.AppointAdapter
import java.util.regex.Pattern

class AppointSelectActivity : BaseActivity() {
    /**
     * Every user passed in; it backs the member list and is the pool that matchUsers searches.
     */
    private val selectedUsers = ArrayList<DBUser>()
    private var memberAdapter: AppointAdapter?=null

    /**
     * Search hits. searchAdapter wraps this same list, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val searchResults = ArrayList<DBUser>()
    private var searchAdapter: AppointAdapter?=null

    override fun getLayoutId(): Int = R.layout.activity_appoint_select

    override fun initViews() {
        super.initViews()
        // A missing or empty extra leaves selectedUsers empty, and the check below then closes the
        // screen.
        intent.getParcelableArrayListExtra<DBUser>("intent_select_appoint")?.let {
            if (!it.isEmpty()) {
                selectedUsers.addAll(it)
            }
        }
        if (selectedUsers.isEmpty()) {
            // finish() does not return from initViews, so the view setup below still runs.
            finish()
        }

        findViewById<EditText>(id.search).run {
            clearFocus()
        }
        // The search list stays hidden until some typed text produces at least one match.
        findViewById<RecyclerView>(id.rv_search).run {
            visibility = View.GONE
        }

        findViewById<RecyclerView>(id.rv_members).run {
            layoutManager = LinearLayoutManager(this@AppointSelectActivity, LinearLayoutManager.VERTICAL, false)
        }
        findViewById<RecyclerView>(id.rv_search).run {
            layoutManager = LinearLayoutManager(this@AppointSelectActivity, LinearLayoutManager.VERTICAL, false)
        }
        memberAdapter = AppointAdapter(this, selectedUsers)
        searchAdapter = AppointAdapter(this, searchResults)

        findViewById<RecyclerView>(id.rv_members).run {
            adapter = memberAdapter
        }
        findViewById<RecyclerView>(id.rv_search).run {
            adapter = searchAdapter
        }
    }

    override fun initListeners() {
        findViewById<TextView>(id.tv_back).setOnClickListener {
            finish()
        }
        memberAdapter?.setOnItemClickListener(object : ProgressCallback {
            override fun onProgress(progress: Int) {
                // The position the adapter reports is used as an index into the same list that
                // adapter shows.
                val result = selectedUsers[progress]
                val itent = Intent().putExtra("itent_appoint_result", result as Parcelable)
                // The caller reads the chosen user from the extra "itent_appoint_result" under
                // result code 102.
                setResult(102, itent)
                finish()
            }
        })
        searchAdapter?.setOnItemClickListener(object : ProgressCallback {
            override fun onProgress(progress: Int) {
                val result = searchResults[progress]
                val itent = Intent().putExtra("itent_appoint_result", result as Parcelable)
                setResult(102, itent)
                finish()
            }
        })

        findViewById<EditText>(id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Whitespace-only input such as "  " counts as blank and brings back the full
                // member list.
                if (p0 == null || p0.isEmpty() || p0.trim().isEmpty()) {
                    findViewById<RecyclerView>(id.rv_search).run {
                        visibility = View.GONE
                    }
                    findViewById<RecyclerView>(id.rv_members).run {
                        visibility = View.VISIBLE
                    }
                    searchResults.clear()
                } else {
                    val matchedUsers = matchUsers(p0.toString())
                    if (matchedUsers.isEmpty()) {
                        findViewById<RecyclerView>(id.rv_search).run {
                            visibility = View.GONE
                        }
                        findViewById<RecyclerView>(id.rv_members).run {
                            visibility = View.VISIBLE
                        }
                        searchResults.clear()
                    } else {
                        findViewById<RecyclerView>(id.rv_search).run {
                            visibility = View.VISIBLE
                        }
                        findViewById<RecyclerView>(id.rv_members).run {
                            visibility = View.GONE
                        }
                        // The list is cleared before adding so hits from an earlier query do not
                        // linger.
                        searchResults.clear()
                        searchResults.addAll(matchedUsers)
                        searchAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Returns users whose note, notePinyin, name or pinyin contains the text, ignoring case. The
     * set keeps users in selectedUsers order and holds each user once. For example, "li" matching
     * both a name "Li Wei" and a pinyin "liwei" still adds that user a single time.
     */
    private fun matchUsers(target: String): LinkedHashSet<DBUser> {
        val result = LinkedHashSet<DBUser>()
        // the typed text is matched literally, not as a regular expression
        val pattern = Pattern.compile(Pattern.quote(target.toLowerCase()))
        for (it in selectedUsers) {
            // Null or empty fields are skipped, so only fields that have text can match.
            if (!it.note.isNullOrEmpty() && pattern.matcher(it.note.toLowerCase()).find()) {
                result.add(it)
            }
            if (!it.notePinyin.isNullOrEmpty() && pattern.matcher(it.notePinyin.toLowerCase()).find()) {
                result.add(it)
            }
            if (!it.name.isNullOrEmpty() && pattern.matcher(it.name.toLowerCase()).find()) {
                result.add(it)
            }
            if (!it.pinyin.isNullOrEmpty() && pattern.matcher(it.pinyin.toLowerCase()).find()) {
                result.add(it)
            }
        }
        return result
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setStatusBarMode()
    }
}
