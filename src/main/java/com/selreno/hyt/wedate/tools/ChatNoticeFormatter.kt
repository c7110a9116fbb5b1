/*
 * Turns stored chat and notice data into readable Chinese text, and acts on text from a scan.
 * formatChatPreview builds a one-line preview from the message type, body JSON and text.
 * formatAideNotice and formatEventMessage build strings from database records. handleScannedText
 * parses query parameters from scanned text and opens a screen, a web page or a toast. Every
 * function looks up people through APP.instance?.userDao, and a non-empty local note on the loaded
 * user replaces the name carried in the payload. The companion object holds no state, so the
 * functions can be called in any order without an instance.
 */
package com.selreno.hyt.wedate.tools

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.bus.BinaryBean
import com.selreno.hyt.wedate.bean.chatitem.NoticeOperation
import com.selreno.hyt.wedate.dao.DBWYAide
import com.selreno.hyt.wedate.dao.GroupManagement
import com.selreno.hyt.wedate.view.activity.GroupInviteActivity
import com.selreno.hyt.wedate.view.activity.UserDetailActivity
import com.selreno.hyt.wedate.view.activity.WebPageActivity
import com.selreno.hyt.wedate.view.activity.WoYueDetailActivity
import org.json.JSONException
import org.json.JSONObject
import www.dittor.chat.Pbct
import www.dittor.chat.Pbem
import java.util.ArrayList
import java.util.HashMap

/**
 * 消息数据格式化工具类。
 * <p>
 * 将消息体中的 JSON 数据转换为可读字符串，支持聊天消息预览、
 * 通知消息格式化、事件消息格式化等场景。
 * </p>
 */
class ChatNoticeFormatter {

    /**
     * All formatters live on the companion, so callers use
     * ChatNoticeFormatter.formatChatPreview(...) and the others without creating an instance.
     */
    companion object {

        /**
         * 根据消息类型格式化聊天消息预览文本。
         *
         * @param messageType 消息类型（0=二进制通知, 1=文字, 2=图片, 3=视频, 4=语音, 5=位置, 6=名片, 9=约局名片, 34=操作通知）
         * @param senderId    发送者ID
         * @param messageBody 消息体JSON字符串
         * @param messageText 消息文本
         * @param isGroup     是否在预览前加上发送者名称
         * @return 格式化后的预览文本
         */
        fun formatChatPreview(messageType: Int, senderId: Long?, messageBody: String?,
                              messageText: String?, isGroup: Boolean): String {
            /**
             * 根据发送者ID和本地备注名（如果消息体中有）获取显示名称。
             *
             * @param senderId      发送者ID
             * @param fallbackName  消息体中携带的昵称
             * @return 显示名称（优先使用本地备注）
             */
            fun getDisplayName(senderId: Long?, fallbackName: String): String {
                if (senderId == null) return ""
                val user = APP.instance?.userDao?.load(senderId)
                return if (user != null) {
                    // The note wins only when it is non-empty; otherwise user.name is used even if
                    // it is blank, and the payload name is used only when no user row exists.
                    if (!user.note.isNullOrEmpty()) user.note else user.name
                } else {
                    fallbackName // 使用消息体中的姓名
                }
            }

            // If body and text are both missing, every type yields an empty preview.
            if (messageBody.isNullOrEmpty() && messageText.isNullOrEmpty()) return ""

            // Every type except 0 and 34 reads the burn-after-reading flag and the sender nickname
            // from the body JSON.
            if (messageType != 0 && messageType != 34) {
                // 普通消息，消息体中携带阅后即焚标记和发送者昵称
                try {
                    // For these types the body is required even when messageText is present, so a
                    // text-only type 1 message previews as "".
                    if (messageBody.isNullOrEmpty()) return ""
                    val jsonObject = JSONObject(messageBody)
                    // A true isFire replaces the type label entirely, so a type 2 message with
                    // isFire true shows the burn-after-reading text instead of "[图片]".
                    val isFire = jsonObject.optBoolean("isFire", false)
                    val fname = jsonObject.optString("fname", "")
                    // The user lookup runs only for group previews; one-to-one previews never
                    // carry a name prefix.
                    val senderDisplayName = if (isGroup) getDisplayName(senderId, fname) else ""
                    val suffix = if (isFire) {
                        "\"阅后即焚\"消息"
                    } else {
                        // Types not listed here, such as 7 or 8, get an empty suffix, so a group
                        // preview becomes just "name:".
                        when (messageType) {
                            1 -> messageText ?: ""
                            2 -> "[图片]"
                            3 -> "[视频]"
                            4 -> "[语音]"
                            5 -> "[位置]"
                            6 -> "[名片]"
                            9 -> "[约局名片]"
                            else -> ""
                        }
                    }
                    // Example: isGroup true, stored note "Amy", type 2, isFire false gives
                    // "Amy:[图片]".
                    return if (senderDisplayName.isNotEmpty()) "$senderDisplayName:$suffix" else suffix
                } catch (e: JSONException) {
                    // Malformed body JSON is shown as the raw body string instead of a formatted
                    // preview.
                    return messageBody ?: ""
                }
            }

            // Type 0 carries a BinaryBean whose flag selects the notice wording.
            if (messageType == 0) {
                // 二进制消息，解析 BinaryBean 获取子类型
                try {
                    // With no body, type 0 falls back to the plain message text.
                    if (messageBody.isNullOrEmpty()) return messageText ?: ""
                    // A body that fastjson parses to null gives an empty preview.
                    val bean = JSON.parseObject(messageBody, BinaryBean::class.java) ?: return ""
                    // Screenshot notice: if the bean uid matches the logged-in user the text is
                    // second person; otherwise a non-empty local note replaces bean.name.
                    if (bean.flag == BinaryBean.Flag_shot) {
                        val user = APP.instance?.userDao?.load(bean.uid)
                        var senderName = bean.name
                        val userInfo = APP.userInfo
                        return if (userInfo != null && bean.uid == userInfo.uid) {
                            "你进行了截屏"
                        } else {
                            if (user != null && !user.note.isNullOrEmpty()) senderName = user.note
                            "\"$senderName\"进行了截屏"
                        }
                    }
                    // Add-friend notice: bean.txt when it is non-empty, otherwise the fixed "you
                    // are now friends" text. Any other flag falls through to the final empty
                    // return.
                    if (bean.flag == BinaryBean.Flag_add_friend) {
                        return bean.txt?.takeIf { it.isNotEmpty() } ?: "你们已是好友，可以进行聊天了！"
                    }
                } catch (e: JSONException) {
                    // Both JSON exception types are caught because org.json and fastjson each
                    // declare their own JSONException class.
                    return messageBody ?: ""
                } catch (e: com.alibaba.fastjson.JSONException) {
                    return messageBody ?: ""
                }
            } else if (messageType == 34) {
                // 操作通知消息，解析 NoticeOperation 格式化
                try {
                    // Type 34 describes a group operation; operation.operation selects the wording
                    // and excutor/members supply the names.
                    val operation: NoticeOperation = JSON.parseObject(messageBody, NoticeOperation::class.java) ?: return ""
                    // Executor name order: a non-empty note first, then the payload name, and
                    // user.name only when the payload name is empty.
                    val executorUser = APP.instance?.userDao?.load(operation.excutor?.uid)
                    var executorName = operation.excutor?.name ?: ""
                    if (executorUser != null) {
                        if (!executorUser.note.isNullOrEmpty()) {
                            executorName = executorUser.note
                        } else if (executorName.isEmpty()) {
                            executorName = executorUser.name ?: ""
                        }
                    }
                    val op = operation.operation ?: ""
                    val builder = StringBuilder()
                    // An operation string not listed below leaves the when and ends at the final
                    // empty return.
                    when (op) {
                        "add" -> {
                            builder.append("\"$executorName\"邀请")
                            // Any member count other than one, including zero, takes the list
                            // branch.
                            if (operation.members.size != 1) {
                                // The cast keeps the same list object, so removing the current
                                // user below also removes that entry from operation.members.
                                val members = operation.members as ArrayList<NoticeOperation.MembersBean>
                                // 被邀请者中含有自己时单独显示为“你”
                                var containsMe = false
                                // Only the first match is removed, and the break stops the loop
                                // before the shortened list is indexed again.
                                for (index in 0 until members.size) {
                                    if (members[index].uid == APP.userInfo?.uid) {
                                        members.removeAt(index)
                                        containsMe = true
                                        break
                                    }
                                }
                                if (containsMe) {
                                    // Example: members [me, B, C] invited by X give
                                    // "\"X\"邀请你和\"B、C\"进入群聊".
                                    builder.append("你和\"")
                                } else {
                                    builder.append("\"")
                                }
                                // Names are joined with "、", and the closing quote is added only
                                // after the last name.
                                for (index in 0 until members.size) {
                                    val member = members[index]
                                    val memberUser = APP.instance?.userDao?.load(member.uid)
                                    var memberName = member.name
                                    if (memberUser != null && !memberUser.note.isNullOrEmpty()) memberName = memberUser.note
                                    if (index != members.size - 1) {
                                        builder.append(memberName)
                                        builder.append("、")
                                    } else {
                                        builder.append(memberName)
                                        builder.append("\"")
                                    }
                                }
                            } else {
                                // With exactly one member, the current user is shown as "你" and
                                // anyone else as a quoted name, with the note taking priority.
                                if (operation.members[0].uid == APP.userInfo?.uid) {
                                    builder.append("你")
                                } else {
                                    val memberUser = APP.instance?.userDao?.load(operation.members[0].uid)
                                    var memberName = operation.members[0].name
                                    if (memberUser != null && !memberUser.note.isNullOrEmpty()) memberName = memberUser.note
                                    builder.append("\"$memberName\"")
                                }
                            }
                            return builder.append("进入群聊").toString()
                        }
                        "remove" -> {
                            // "remove" is always phrased as the current user being removed by the
                            // executor.
                            return builder.append("\"$executorName\"把你移除群聊").toString()
                        }
                        "quit" -> {
                            builder.append("\"$executorName\"退出群聊")
                            // The first member, when present, is the new group owner; without one
                            // only the quit text is shown.
                            if (operation.members != null && operation.members.isNotEmpty()
                                && operation.members[0] != null) {
                                val member = operation.members[0]
                                if (member.uid == APP.userInfo?.uid) {
                                    builder.append(",你成为新的群主")
                                } else {
                                    val memberUser = APP.instance?.userDao?.load(member.uid)
                                    var memberName = member.name
                                    if (memberUser != null) {
                                        if (!memberUser.note.isNullOrEmpty()) {
                                            memberName = memberUser.note
                                        } else if (memberName.isNullOrEmpty()) {
                                            memberName = memberUser.name
                                        }
                                    }
                                    builder.append(",\"$memberName\"成为新的群主")
                                }
                            }
                            return builder.toString()
                        }
                        "join" -> {
                            return builder.append("\"$executorName\"加入群聊").toString()
                        }
                        "me_add" -> {
                            // "me_add" treats the current user as the inviter. Example: members B
                            // and C give "你邀请\"B、C\"加入了群聊".
                            builder.append("你邀请")
                            builder.append("\"")
                            for (index in 0 until operation.members.size) {
                                val member = operation.members[index]
                                val memberUser = APP.instance?.userDao?.load(member.uid)
                                var memberName = member.name
                                if (memberUser != null && !memberUser.note.isNullOrEmpty()) memberName = memberUser.note
                                if (index != operation.members.size - 1) {
                                    builder.append(memberName)
                                    builder.append("、")
                                } else {
                                    builder.append(memberName)
                                    builder.append("\"")
                                }
                            }
                            return builder.append("加入了群聊").toString()
                        }
                        "me_remove" -> {
                            builder.append("你把")
                            builder.append("\"")
                            for (index in 0 until operation.members.size) {
                                val member = operation.members[index]
                                val memberUser = APP.instance?.userDao?.load(member.uid)
                                var memberName = member.name
                                if (memberUser != null && !memberUser.note.isNullOrEmpty()) memberName = memberUser.note
                                if (index != operation.members.size - 1) {
                                    builder.append("$memberName、")
                                } else {
                                    builder.append(memberName)
                                }
                            }
                            return builder.append("\"移除了群聊").toString()
                        }
                        "recall" -> {
                            // Recall wording depends only on whether the executor is the current
                            // user.
                            return if (operation.excutor.uid == APP.userInfo?.uid) {
                                builder.append("你撤回了一条消息").toString()
                            } else {
                                builder.append("\"$executorName\"撤回了一条消息").toString()
                            }
                        }
                        "change" -> {
                            // For "change", content holds the new group name, shown in quotes.
                            return builder.append("群主修改群名称为\"" + operation.content + "\"").toString()
                        }
                        "kickout" -> {
                            // Kickout has three wordings: the current user removed someone, the
                            // current user was removed, or neither. members[0] is always the
                            // removed person.
                            if (operation.excutor.uid == APP.userInfo?.uid) {
                                val member = operation.members[0]
                                val memberUser = APP.instance?.userDao?.load(member.uid)
                                var memberName = member.name
                                if (memberUser != null && !memberUser.note.isNullOrEmpty()) memberName = memberUser.note
                                builder.append("你把\"$memberName\"请出了约局")
                            } else if (operation.members[0].uid == APP.userInfo?.uid) {
                                builder.append("你被\"$executorName\"请出了约局")
                            } else {
                                val member = operation.members[0]
                                val memberUser = APP.instance?.userDao?.load(member.uid)
                                var memberName = member.name
                                if (memberUser != null && !memberUser.note.isNullOrEmpty()) memberName = memberUser.note
                                builder.append("\"$executorName\"把\"$memberName\"请出了约局")
                            }
                            return builder.toString()
                        }
                        "approve" -> {
                            // "approve" names the executor as the one who accepted the current
                            // user's request.
                            return builder.append("\"$executorName\"同意你进去群聊").toString()
                        }
                        "dismiss" -> {
                            return builder.append("该群已解散").toString()
                        }
                        "join_type" -> {
                            // An empty executor name is replaced by the quoted label "约主".
                            if (executorName.isEmpty()) {
                                builder.append("\"约主\"")
                            } else {
                                builder.append("\"$executorName\"")
                            }
                            // content is compared with the name of Pbct.JoinTypes.JT_Apply. Any
                            // other value, null included, reads as the review being switched off.
                            if (operation.content == Pbct.JoinTypes.JT_Apply.name) {
                                builder.append("开启了")
                            } else {
                                builder.append("关闭了")
                            }
                            builder.append("\"报名审核\"")
                            return builder.toString()
                        }
                    }
                } catch (e: JSONException) {
                    // Here a parse failure gives an empty preview, unlike the normal-message
                    // branch, which returns the raw body.
                    return ""
                } catch (e: com.alibaba.fastjson.JSONException) {
                    return ""
                }
            }
            // Reached by type 0 flags other than screenshot and add-friend, and by type 34
            // operations not matched above.
            return ""
        }

        /**
         * 格式化带标题的消息。
         *
         * @param infos 数值信息
         * @param sub   副标题文本
         * @return 组合后的格式化字符串
         */
        fun formatTitled(infos: Int, sub: String): String {
            // The number is passed to NumberFormatUtil.formatNumber as a string and joined to sub
            // with " · ", giving "<formatted number> · sub".
            return "${NumberFormatUtil.formatNumber(infos.toString())} · $sub"
        }

        /**
         * 格式化助手通知消息。
         *
         * @param aide WYAide 数据库记录
         * @return 格式化后的通知文本
         */
        fun formatAideNotice(aide: DBWYAide): String {
            // Type and level are compared with enum ordinals, so reordering the constants of
            // DBWYAide.AideType or AideStatus changes which stored records match each branch.
            if (aide.type == DBWYAide.AideType.TYPE_INVITE.ordinal) {
                // 邀请通知
                var inviterName = aide.name
                // The user is loaded with aide.createTime as the key. aide.name is the default and
                // a non-empty note overrides it. The same pattern repeats in the branches below.
                val inviter = APP.instance?.userDao?.load(aide.createTime)
                if (inviter != null && !inviter.note.isNullOrEmpty()) inviterName = inviter.note
                return "\"" + inviterName + "\"邀请您加入\"" + aide.title + "\"约局"
            } else if (aide.type == DBWYAide.AideType.TYPE_APPLY.ordinal) {
                // 申请通知
                var applicantName = aide.name
                val applicant = APP.instance?.userDao?.load(aide.createTime)
                if (applicant != null && !applicant.note.isNullOrEmpty()) applicantName = applicant.note
                return "\"$applicantName\"申请加入您的约局"
            } else if (aide.type == DBWYAide.AideType.TYPE_NOTICE.ordinal) {
                // 处理结果通知
                if (aide.level == DBWYAide.AideStatus.INVITE.ordinal) {
                    // For invite and apply results, the name comes from aide.avatar and the lookup
                    // key is aide.updateTime. isEnabledFlag picks "同意" (accepted) or "谢绝"
                    // (declined).
                    var invitedName = aide.avatar
                    val invited = APP.instance?.userDao?.load(aide.updateTime)
                    if (invited != null && !invited.note.isNullOrEmpty()) invitedName = invited.note
                    val isYes = if (aide.isEnabledFlag) "同意" else "谢绝"
                    return "您发出的邀请函已被\"$invitedName\"$isYes"
                } else if (aide.level == DBWYAide.AideStatus.APPLY.ordinal) {
                    var applicantName = aide.avatar
                    val applicant = APP.instance?.userDao?.load(aide.updateTime)
                    if (applicant != null && !applicant.note.isNullOrEmpty()) applicantName = applicant.note
                    val isYes = if (aide.isEnabledFlag) "同意" else "谢绝"
                    return "您的入局申请已被\"$applicantName\"$isYes"
                } else if (aide.level == DBWYAide.AideStatus.JOIN.ordinal) {
                    // Join, quit and dismiss results go back to aide.name and aide.createTime, and
                    // include aide.title as the group name.
                    var joinedName = aide.name
                    val joined = APP.instance?.userDao?.load(aide.createTime)
                    if (joined != null && !joined.note.isNullOrEmpty()) joinedName = joined.note
                    return "\"$joinedName\"成功加入您的\"${aide.title}\"约局"
                } else if (aide.level == DBWYAide.AideStatus.QUIT.ordinal) {
                    var quitName = aide.name
                    val quit = APP.instance?.userDao?.load(aide.createTime)
                    if (quit != null && !quit.note.isNullOrEmpty()) quitName = quit.note
                    return "\"$quitName\"已退出您的\"${aide.title}\"约局"
                } else if (aide.level == DBWYAide.AideStatus.DISMISS.ordinal) {
                    // 操作者名称
                    var dismissName = aide.name
                    val dismiss = APP.instance?.userDao?.load(aide.createTime)
                    if (dismiss != null && !dismiss.note.isNullOrEmpty()) dismissName = dismiss.note
                    return "\"$dismissName\"成功解散\"${aide.title}\"约局"
                } else if (aide.level == DBWYAide.AideStatus.SEMI_FINISHED.ordinal
                    || aide.level == DBWYAide.AideStatus.FINISHED.ordinal) {
                    // These statuses, and the countdown and done statuses below, deliberately
                    // produce no notice text.
                    return ""
                } else if (aide.level == DBWYAide.AideStatus.COUNTDOWN.ordinal) {
                    return ""
                } else if (aide.level == DBWYAide.AideStatus.DONE.ordinal) {
                    return ""
                }
            }
            // Any other type, or a TYPE_NOTICE level not listed above, gives an empty string.
            return ""
        }

        /**
         * 格式化群事件消息文本。
         *
         * @param db GroupManagement 数据库记录
         * @return 格式化后的事件文本
         */
        fun formatEventMessage(db: GroupManagement): String {
            // db.md holds the simple class name of the protobuf event, and that name decides which
            // parser reads db.data.
            if (db.md == Pbem.EventGroupInvite::class.java.simpleName) {
                // 邀请消息
                val invite = Pbem.EventGroupInvite.parseFrom(db.data)
                if (invite != null) {
                    val inviter = APP.instance?.userDao?.load(invite.inviter.uid)
                    var inviterName: String?
                    inviterName = if (inviter == null) {
                        invite.inviter.name
                    } else {
                        // Inviter name order: non-empty note, then the stored user name, then the
                        // payload name passed through TextCodec.decodeOctalEscapes when the stored
                        // name is null. With no stored user, the raw payload name is used.
                        if (!inviter.note.isNullOrEmpty()) inviter.note else inviter.name ?: TextCodec.decodeOctalEscapes(invite.inviter.name)
                    }

                    var invitedName = ""
                    if (invite.userList != null && invite.userList.isNotEmpty()) {
                        // Only the last invited user is named, picked by userCount - 1; with three
                        // users that is index 2.
                        val lastInvited = invite.userList[invite.userCount - 1]
                        if (lastInvited != null) {
                            invitedName = invite.userList[invite.userCount - 1].name ?: ""
                            val invited = APP.instance?.userDao?.load(lastInvited.uid)
                            if (invited != null && !invited.note.isNullOrEmpty()) invitedName = invited.note
                        }
                    }
                    // Example: inviter A and last invitee C give "A · 邀请\"C\"加入".
                    return "$inviterName · 邀请\"$invitedName\"加入"
                }
                return ""
            } else if (db.md == Pbem.EventGroupApply::class.java.simpleName) {
                // 申请加入
                val apply = Pbem.EventGroupApply.parseFrom(db.data)
                if (apply != null) {
                    var applicantName = ""
                    if (apply.user != null) {
                        // The applicant's payload name is the default, and a non-empty note from
                        // the local user row replaces it.
                        applicantName = apply.user.name ?: ""
                        val applicant = APP.instance?.userDao?.load(apply.user.uid)
                        if (applicant != null && !applicant.note.isNullOrEmpty()) applicantName = applicant.note
                    }
                    return "$applicantName · 申请加入"
                }
                return ""
            } else {
                // Any other event class name produces no text.
                return ""
            }
        }

        /**
         * 解析扫描结果文本中的参数，并自动进行跳转处理。
         *
         * @param context 当前上下文环境
         * @param text    扫描后获取的文本内容
         */
        fun handleScannedText(context: Context, text: String) {

            // Empty text ends without any screen or toast.
            if (text.isEmpty()) return

            val params = HashMap<String, String>()
            // parseQueryParams fills params with the key/value pairs found in the scanned text.
            CommonUtils.parseQueryParams(text, params)
            // Both keys are required to open a screen. Without them the text goes to the URL or
            // toast handling below.
            if (params.containsKey("groupType") && params.containsKey("uid")) {
                val groupType = params["groupType"]
                // A missing or empty uid ends handling silently, even though both keys were
                // present.
                val uid = params["uid"] ?: return
                if (uid.isEmpty()) return

                try {
                    // A non-numeric uid throws NumberFormatException, which is caught below and
                    // shown as a decode-failure toast.
                    val uidVal = uid.toLong()
                    // A groupType not listed here leaves the try without returning, so the text
                    // continues to the URL and toast handling.
                    when (groupType) {
                        "OpenWyGroup" -> {
                            context.startActivity(
                                Intent(context, WoYueDetailActivity::class.java)
                                    .putExtra("intent_to_wy_detail_gid", uidVal)
                            )
                            return
                        }

                        "OpenUserInfo" -> {
                            context.startActivity(
                                Intent(context, UserDetailActivity::class.java)
                                    .putExtra("intent_to_user_info_ui", uidVal)
                            )
                            return
                        }

                        "OpenJoinGroup" -> {
                            context.startActivity(
                                Intent(context, GroupInviteActivity::class.java)
                                    .putExtra("intent_group_invite_gid", uidVal)
                            )
                            return
                        }
                    }

                } catch (e: ClassCastException) {
                    e.printStackTrace()
                    // Both caught exception types show the same decode-failure toast and stop
                    // handling.
                    CommonUtils.showToast(context, context.getString(R.string.hw_decode_qr_failed), Toast.LENGTH_SHORT)
                    return
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    CommonUtils.showToast(context, context.getString(R.string.hw_decode_qr_failed), Toast.LENGTH_SHORT)
                    return
                }
            }

            // 如果 groupType 不在上述范围内，或没有这两个参数，继续执行普通文本处理逻辑
            if (text.startsWith("http://") || text.startsWith("https://")) {
                context.startActivity(
                    Intent(context, WebPageActivity::class.java)
                        .putExtra("HTTP_CONNECT_URL", text)
                )
            } else {
                // Any other text is shown to the user as a short toast.
                CommonUtils.showToast(context, text, Toast.LENGTH_SHORT)
            }
        }
    }
}
