/*
 * Builds DBUser records for the requested uids from server user infos and emits them once as an
 * observable source. For each uid in order, the first info with that uid is converted, inserted
 * only if no stored row exists, added to the output and removed from the input list.
 */
package com.selreno.hyt.wedate.view.activity

import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.dao.DBUser
import com.selreno.hyt.wedate.tools.DataConverter
import www.dittor.chat.Pbct

internal class UserLoader(private val uids: List<Number>, private val userInfos: ArrayList<Pbct.UserInfo>) : io.reactivex.ObservableOnSubscribe<ArrayList<DBUser>> {

    override fun subscribe(e: io.reactivex.ObservableEmitter<ArrayList<DBUser>>) {
        val dusers = ArrayList<DBUser>()
        var push: DBUser
        for (u in uids) {
            val uid = u.toLong()
            for (user in userInfos) {
                if (user.uid == uid) {
                    push = DataConverter.toDBUser(user)
                    // 入库
                    val load = APP.instance?.userDao?.load(uid)
                    // An existing row is left unchanged, yet the freshly converted record is still
                    // emitted.
                    if (load == null) {
                        APP.instance?.userDao?.insert(push)
                    }
                    dusers.add(push)
                    // This mutates the caller's list. The break right after keeps the for-each
                    // loop from iterating the changed list, and a repeated uid then matches a
                    // later info or nothing.
                    userInfos.remove(user)
                    break
                }
            }
        }

        e.onNext(dusers)
        e.onComplete()
    }
}
