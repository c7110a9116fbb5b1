/*
 * Downloads the signed-in user's friend list page by page, then fetches user details for the
 * friends and reports their uids to a LoadCallback. startLoading resets the cursor fields and
 * friend buffer and calls requestFriendPage, whose success callback appends each page and calls
 * itself again while pages come back full. The last page stores the server time mark in AppPrefs
 * under the same up_app_ key startLoading reads, then loadMembers runs and creates a ChatSession
 * through relationDao for each uid not yet stored. Set the listener before startLoading, since
 * results arrive only through it. Running startLoading again mid-load clears the same list and
 * cursor that pending callbacks write to.
 */
package com.selreno.hyt.wedate.tools

import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.callback.ProtoResponseCallback
import com.selreno.hyt.wedate.callback.UserListCallback
import com.selreno.hyt.wedate.dao.ChatSession
import com.selreno.hyt.wedate.view.model.FriendNetworkModel
import com.google.protobuf.GeneratedMessageV3
import www.dittor.chat.Pbct
import www.dittor.chat.Pbfriend

class FriendListLoader {

    /**
     * Read from AppPrefs in startLoading and sent unchanged with every page request of that load.
     */
    private var cachedIndex = 0
    /**
     * Time mark returned by the server with each page. It is sent with the next request and saved
     * to AppPrefs once paging ends.
     */
    private var timeMark = 0
    /**
     * Paging cursor taken from the previous page and sent as LimitID.id; 0 starts from the first
     * page.
     */
    private var lastFriendId = 0L
    private var hasMore = false

    val sourceType = 0

    val networkErrorCode = 1
    val serverErrorCode = 1

    interface LoadCallback {
        fun onLoaded(code: Int, uidList: ArrayList<Long>?)
    }

    private val pageSize = 100
    private val networkModel = FriendNetworkModel()
    private val friends = ArrayList<Pbfriend.FriendInfo>()
    private var listener: LoadCallback? = null

    fun setListener(listener: LoadCallback?) {
        this.listener = listener
    }

    fun startLoading() {
        // Requires APP.userInfo to be set, since the !! throws otherwise; the stored value is read
        // as an Int, defaulting to 0.
        cachedIndex = AppPrefs["up_app_" + APP.userInfo!!.uid, 0] as Int
        lastFriendId = 0L
        timeMark = 0
        friends.clear()
        requestFriendPage(cachedIndex, timeMark)
    }

    private fun requestFriendPage(index: Int, mark: Int) {
        val lmtId = Pbct.LimitID.newBuilder().run {
            count = pageSize
            id = lastFriendId
            build()
        }

        networkModel.queryFriendList(4, index, mark, lmtId, object : ProtoResponseCallback {
            override fun onProtoResponse(success: Boolean, code: Int, data: GeneratedMessageV3?) {
                if (success) {
                    // A successful transport with a nonzero code ends the load with
                    // serverErrorCode, and nothing is saved.
                    if (code != 0) {
                        listener?.onLoaded(serverErrorCode, null)
                        return
                    }

                    DebugLog.error("--------------->>>>query apply success")
                    val response = data as Pbfriend.FriendsQueryListResponse
                    timeMark = response.tm

                    if (response.friendsList != null && !response.friendsList.isEmpty()) {
                        // A full page of pageSize entries means more may follow, while a shorter
                        // page ends paging.
                        hasMore = response.friendsList.size >= pageSize

                        friends.addAll(response.friendsList)

                        // The cursor takes whichever end holds the higher id. Ascending [5, 9, 12]
                        // gives the last one, 12; descending [12, 9, 5] gives the first one, 12; a
                        // single entry gives its own id.
                        if (response.friendsList.size > 1 && response.friendsList[0].id < response.friendsList[1].id) {
                            lastFriendId = response.friendsList[response.friendsList.size-1].id
                        } else {
                            lastFriendId = response.friendsList[0].id
                        }
                        if (hasMore) {
                            // Recurses from inside the callback with the updated time mark and
                            // cursor, so friends keeps growing across pages.
                            requestFriendPage(cachedIndex, timeMark)
                            return
                        }
                    } else hasMore = false

                    // Reached on the last page or on an empty page. An empty first page still
                    // saves the time mark, but loadMembers then returns without calling the
                    // listener.
                    AppPrefs["up_app_" + APP.userInfo!!.uid] = timeMark
                    loadMembers()
                } else if (!success) {
                    listener?.onLoaded(networkErrorCode, null)
                }
            }
        })
    }

    private fun loadMembers() {
        // With no friends collected, the listener is never called.
        if (friends.size <= 0) return

        val ids = ArrayList<Long>()
        for (friendInfo in friends) {
            ids.add(friendInfo.fid)
        }

        // A failed query or an empty user list also ends without notifying the listener.
        networkModel.queryMembers(ids, object : UserListCallback {
            override fun onUserListLoaded(success: Boolean, users: ArrayList<Pbct.UserInfo>) {
                if (success) {
                    if (!users.isEmpty()) {

                        val userIds = ArrayList<Long>()
                        for (userInfo in users) {

                            var f = APP.instance?.relationDao?.findById(userInfo.uid)

                            // Only uids with no stored record get a new ChatSession; existing
                            // records are left unchanged.
                            if (f == null) {
                                f = ChatSession()
                                f.setTime(userInfo.uid)
                                f.setTitle(userInfo.name)
                                f.setContent(userInfo.avatar ?: "")
                                f.setType(userInfo.gender)
                                f.setUnread(getFirstBirthday(userInfo))
                                f.setPriority(0)
                                APP.instance?.relationDao?.saveInTx(f)
                            }

                            userIds.add(userInfo.uid)
                        }

                        // Reports every returned uid, whether already stored or just created, with
                        // sourceType as the code.
                        listener?.onLoaded(sourceType, userIds)
                    }
                }
            }
        })
    }

    private fun getFirstBirthday(userInfo: Pbct.UserInfo): Int {
        // Returns the first birthday entry, or 0 when the list is empty.
        return if (userInfo.birthdayCount > 0) userInfo.birthdayList[0] else 0
    }

}
