/*
 * Renders one system notice row in a chat list by parsing a message's JSON payload into a single
 * styled sentence. setMessageContent picks a parser by message type: type 0 reads a BinaryBean
 * (screenshot or friend-added notice) and type 34 reads a NoticeOperation, whose operation string
 * selects the sentence to build; any other type hides the text. Wherever a person is named, a note
 * saved for that uid in the local userDao takes precedence over the name carried in the payload.
 * createClickableName wraps each name in a ColorClickableSpan, which fixes the colour in
 * userNameColor at build time but reads nameClickListener only when tapped. LinkMovementMethod is
 * set on the TextView whenever spans are present so that those taps reach the spans.
 */
package com.selreno.hyt.wedate.view.custom.chat.item

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.google.gson.JsonParseException
import com.json.parser.JsonUtils
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.MessageContent
import com.selreno.hyt.wedate.bean.bus.BinaryBean
import com.selreno.hyt.wedate.bean.chatitem.NoticeOperation
import com.selreno.hyt.wedate.view.adapter.recycler.ChatItemAdapter
import com.selreno.hyt.wedate.view.custom.chat.ColorClickableSpan

import org.json.JSONException

import www.dittor.chat.Pbct

/**
 * A ConstraintLayout that inflates its own notice layout and fills one TextView; callers configure
 * colour and listener, then call setMessageContent.
 */
class SystemItem : ConstraintLayout {


    /**
     * Looked up once in initView; nullable, so every later access is a safe call and becomes a
     * no-op if the layout has no R.id.notice.
     */
    private var noticeText: AppCompatTextView? = null

    /**
     * Stays 0 until a setter runs; each span copies this value when it is created, so changing it
     * later does not recolour text already on screen.
     */
    @ColorInt
    private var userNameColor: Int = 0
    /**
     * Read only inside a span's onClick, so it may be set or replaced after the text is built and
     * still take effect.
     */
    private var nameClickListener: ChatItemAdapter.OnItemEventListener? = null

    /**
     * Every constructor ends in initView, so the child views exist whichever constructor the
     * inflater or code uses.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initView()
    }

    constructor(context: Context, attr: AttributeSet?, defAttr: Int) : super(
        context,
        attr, defAttr
    ) {
        initView()
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this view, which must
     * happen before findViewById can find the notice TextView.
     */
    private fun initView() {
        LayoutInflater.from(context)
            .inflate(R.layout.item_chat_notice_layout, this)
        noticeText = findViewById(R.id.notice)

    }
    /**
     * Converts a colour resource to a packed ARGB value through ContextCompat; it affects only
     * names built after the call.
     */
    fun setUserNameColorRes(@ColorRes  colorId: Int) {
        if (context == null) return
        userNameColor = ContextCompat.getColor(context, colorId)
    }

    fun setNameClickListener(listener: ChatItemAdapter.OnItemEventListener?) {
        nameClickListener = listener
    }

    /**
     * Takes an already-resolved ARGB colour, unlike setUserNameColorRes, which takes a resource
     * id.
     */
    fun setUserNameColor(@ColorInt color: Int) {
        userNameColor = color
    }

    /**
     * Visibility is reset to VISIBLE first because an earlier call on the same view may have
     * hidden the TextView after a failed parse or an unknown type.
     */
    fun setMessageContent(message: MessageContent) {
        noticeText?.visibility = View.VISIBLE
        if (message.mt == 0) {
            try {
                // A JsonParseException from this parse is caught below, and the row is then hidden
                // instead of failing.
                val bean = JsonUtils.fromJson(
                    message.md,
                    BinaryBean::class.java
                )
                val builder = SpannableStringBuilder()

                // Screenshot notice: the payload name is replaced by the local note for bean.uid
                // when one exists.
                if (bean.flag == BinaryBean.Flag_shot) {
                    var name = bean.name
                    var user = APP.getInstance()?.userDao?.load(bean.uid)
                    if (user != null && !TextUtils.isEmpty(user.note)) {
                        name = user.note
                    }
                    //截图
                    val uid = user?.uid
                    // Compares the uid of the locally loaded user, not bean.uid, with the current
                    // user's uid; if no local user is found, uid is null and the third-person
                    // sentence is chosen, unless the current user's uid is null too, in which case
                    // the "you" sentence is used.
                    if (uid != APP.getUserInfo()?.uid) {
                        builder.append("\"").append(createClickableName(name, bean.uid)).append("\"进行了截屏")
                    } else {
                        builder.append("你进行了截屏")
                    }
                    noticeText?.text = builder
                    // LinkMovementMethod is needed for the ClickableSpan in the name to receive
                    // taps.
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (bean.flag == BinaryBean.Flag_add_friend) {
                    // Friend-added notice: falls back to the new_friend_tips string when the
                    // payload text is empty; the text has no spans, so the movement method is
                    // cleared.
                    if (TextUtils.isEmpty(bean.txt)) {
                        builder.append(context.getString(R.string.new_friend_tips))
                    } else {
                        builder.append(bean.txt)
                    }
                    noticeText?.text = builder
                    noticeText?.movementMethod = null
                }
            } catch (e: JsonParseException) {
                e.printStackTrace()
                noticeText?.visibility = View.GONE
            }

        } else if (message.mt === 34) {
            try {
                val noticeOperation: NoticeOperation? = JsonUtils.fromJson(
                    message.md,
                    NoticeOperation::class.java
                )
                // A null result returns early and leaves the TextView with whatever text it
                // already had.
                if (noticeOperation == null) return

                val operation: String = noticeOperation.operation
                val builder = SpannableStringBuilder()
                // Executor label order: local note if non-empty, else the payload name if
                // non-empty, else the local user's name, else "". For example, payload "Ann" with
                // note "Boss" gives "Boss"; payload "" with an empty note and a local name "Ann2"
                // gives "Ann2".
                var excutor: String = noticeOperation.excutor?.name ?: ""

                if (noticeOperation.excutor != null) {
                    var user = APP.getInstance()?.userDao?.load(noticeOperation.excutor.uid)
                    if (user != null) {
                        excutor = if (!TextUtils.isEmpty(user.note)) {
                            user.note
                        } else {
                            if (excutor.isEmpty()) {
                                user.name ?: ""
                            } else {
                                excutor
                            }
                        }
                    }
                }
                // Invite notice: the sentence begins with the quoted, clickable executor followed
                // by the invite verb, then lists the invitees.
                if (operation == "add") {
                    //添加群成员
                    builder.append("\"")
                    builder.append(
                        createClickableName(
                            excutor,
                            noticeOperation.excutor.uid
                        )
                    )
                    builder.append("\"")
                    builder.append("邀请")

                    // 0 没有删除当前用户
                    // 1 删除了当前用户
                    var havaDeletedUser = 0
                    // With several invitees, the first entry whose uid matches the current user is
                    // removed, and the sentence then opens with "你和" before the others. This cast
                    // list is the payload's own members list, so it is changed in place. Example:
                    // members [A, me, B] gives 你和"A、B". The break after removeAt stops the loop
                    // before any index shifts.
                    if (noticeOperation.members.size !== 1) {
                        var dataList = noticeOperation.members as ArrayList<NoticeOperation.MembersBean>
                        for (index in 0 until dataList.size) {
                            if (dataList[index].uid == APP.getUserInfo()?.uid) {
                                dataList.removeAt(index)
                                havaDeletedUser = 1
                                break
                            }
                        }

                        if (havaDeletedUser == 1) {
                            builder.append("你和\"")
                        } else {
                            builder.append("\"")
                        }

                        // Names are separated by "、", and the closing quote follows only the last
                        // one; each name uses the local note when present.
                        for (i in 0 until dataList.size) {
                            val item = dataList[i]
                            var name = item.name
                            val user = APP.getInstance()?.userDao?.load(item.uid)
                            if (user != null && !TextUtils.isEmpty(user.note)) {
                                name = user.note
                            }
                            builder.append(
                                if (i != dataList.size - 1) {
                                    createClickableName(name, item.uid)
                                } else {
                                    createClickableName(name, item.uid)
                                }
                            )
                            if (i != dataList.size - 1) {
                                builder.append("、")
                            } else {
                                builder.append("\"")
                            }
                        }
                    } else {
                        // With exactly one invitee, the current user is shown as a plain "你" with
                        // no span; anyone else is quoted and clickable.
                        if (noticeOperation.members.get(0).uid == APP.getUserInfo()?.uid) {
                            builder.append("你")
                        } else {
                            var name = noticeOperation.members.get(0).name
                            val user = APP.getInstance()
                                ?.userDao?.load(noticeOperation.members.get(0).uid)
                            if (user != null && !TextUtils.isEmpty(user.note)) {
                                name = user.note
                            }
                            builder.append("\"")
                            builder.append(
                                createClickableName(
                                    name,
                                    noticeOperation.members.get(0).uid
                                )
                            )
                            builder.append("\"")
                        }
                    }
                    // Every add variant ends with the same suffix and needs link handling because
                    // at least the executor is a span.
                    builder.append("进入群聊")
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "remove") {
                    //移除群成员
                    builder.append("\"")
                    // Remove notice: the sentence always says the executor removed the current
                    // user; members is not read in this branch.
                    builder.append(
                        createClickableName(
                            excutor,
                            noticeOperation.excutor.uid
                        )
                    )
                    builder.append("\"")
                    builder.append("把你移除群聊")
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "quit") {
                    //退出群聊时,是否产生新的群主
                    builder.append("\"")
                    builder.append(
                        createClickableName(
                            excutor,
                            noticeOperation.excutor.uid
                        )
                    )
                    builder.append("\"")
                    builder.append("退出群聊")
                    // Quit notice: members[0], if present with a non-null uid, is treated as the
                    // new group owner. Without it the sentence stops at "退出群聊".
                    if (noticeOperation.members != null
                        && !noticeOperation.members.isEmpty()
                        && noticeOperation.members.get(0) != null
                        && noticeOperation.members.get(0) != null
                        && noticeOperation.members.get(0).uid != null
                    ) {
                        // The new owner is the current user, so a fixed "you became owner" clause
                        // is added with no span.
                        if (noticeOperation.members.get(0).uid == APP.getUserInfo()?.uid) {
                            builder.append("，你成为新的群主")
                        } else {
                            // Another user became owner; the payload name is replaced by the local
                            // note when one exists, and a null name becomes "" before it is
                            // spanned.
                            var name = noticeOperation.members.get(0).name
                            var user = APP.getInstance()
                                ?.userDao?.load(noticeOperation.members.get(0).uid)
                            if (user != null) {
                                if (!TextUtils.isEmpty(user.note)) {
                                    name = user.note
                                }
                            }
                            builder.append(",\"")
                            builder.append(
                                createClickableName(
                                    name ?: "",
                                    noticeOperation.members.get(0).uid
                                )
                            )
                            builder.append("\"成为新的群主")
                        }
                    }
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "join") {
                    builder.append("\"")
                    // Join notice: only the executor is named.
                    builder.append(
                        createClickableName(
                            excutor,
                            noticeOperation.excutor.uid
                        )
                    )
                    builder.append("\"")
                    builder.append("加入群聊")
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "me_add") {
                    //当前用户邀请好友进群
                    builder.append("你邀请")
                    builder.append("\"")
                    // Current user invited others: entries with a null uid are skipped, and the
                    // others are joined by "、" with a closing quote after the last index.
                    for (i in 0 until noticeOperation.members.size) {
                        val item = noticeOperation.members.get(i)
                        if (item.uid != null) {
                            var name = item.name
                            var user = APP.getInstance()?.userDao?.load(item.uid)
                            if (user != null && !TextUtils.isEmpty(user.note)) {
                                name = user.note
                            }
                            builder.append(
                                if (i != noticeOperation.members.size - 1) {
                                    createClickableName(name, item.uid)
                                } else {
                                    createClickableName(name, item.uid)
                                }
                            )
                            if (i != noticeOperation.members.size - 1) {
                                builder.append("、")
                            } else {
                                builder.append("\"")
                            }
                        }
                    }
                    builder.append("加入了群聊")
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "me_remove") {
                    //当前用户将好友踢出群聊时
                    builder.append("你把")
                    builder.append("\"")
                    // Current user removed others: same joining rules as me_add, with a different
                    // verb and suffix.
                    for (i in 0 until noticeOperation.members.size) {
                        val item = noticeOperation.members.get(i)
                        if (item.uid != null) {
                            var name = item.name
                            var user = APP.getInstance()?.userDao?.load(item.uid)
                            if (user != null && !TextUtils.isEmpty(user.note)) {
                                name = user.note
                            }
                            builder.append(
                                if (i != noticeOperation.members.size - 1) {
                                    createClickableName(name, item.uid)
                                } else {
                                    createClickableName(name, item.uid)
                                }
                            )
                            if (i != noticeOperation.members.size - 1) {
                                builder.append("、")
                            } else {
                                builder.append("\"")
                            }
                        }
                    }
                    builder.append("移除了群聊")
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "recall") {
                    //撤回了一条消息时
                    if (noticeOperation.excutor.uid == APP.getUserInfo()?.uid) {
                        // Recall by the current user: no span is built, so the movement method is
                        // cleared.
                        builder.append("你撤回了一条消息")
                        noticeText?.text = builder
                        noticeText?.movementMethod = null
                    } else {
                        // Recall by someone else: the executor name is clickable.
                        builder.append("\"")
                        builder.append(
                            createClickableName(
                                excutor,
                                noticeOperation.excutor.uid
                            )
                        )
                        builder.append("\"撤回了一条消息")
                        noticeText?.text = builder
                        noticeText?.movementMethod = LinkMovementMethod.getInstance()
                    }
                } else if (operation == "screen") {
                    //触发了截屏通知（当前用户，或者其他用户截屏）
                    if (noticeOperation.excutor.uid == APP.getUserInfo()?.uid) {
                        // Screenshot by the current user: plain text with no span; another user's
                        // name is clickable in the else branch.
                        builder.append("你进行了截屏")
                        noticeText?.text = builder
                        noticeText?.movementMethod = null
                    } else {
                        builder.append("\"")
                        builder.append(
                            createClickableName(
                                excutor,
                                noticeOperation.excutor.uid
                            )
                        )
                        builder.append("\"进行了截屏")
                        noticeText?.text = builder
                        noticeText?.movementMethod = LinkMovementMethod.getInstance()
                    }
                } else if (operation == "change") {
                    // Rename notice: the new group name from content is inserted as plain quoted
                    // text, not as a span.
                    builder.append("群主修改群名称为" + "\"" + noticeOperation.content + "\"")
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "kickout") {
                    // Kick-out has three forms: the current user as executor, the current user as
                    // target (members[0]), or two third parties, where the executor is unquoted
                    // and the target is quoted. The first form spans the executor's own name.
                    if (noticeOperation.excutor.uid == APP.getUserInfo()?.uid) {
                        builder
                            .append("你把\"")
                            .append(
                                createClickableName(
                                    excutor,
                                    noticeOperation.excutor.uid
                                )
                            )
                            .append("\"请出了约局")
                    } else {
                        // members[0] is read without a size check here, unlike in the quit branch.
                        if (noticeOperation.members.get(0).uid == APP.getUserInfo()?.uid) {
                            builder
                                .append("你被\"")
                                .append(
                                    createClickableName(
                                        excutor,
                                        noticeOperation.excutor.uid
                                    )
                                )
                                .append("\"请出了约局")
                        } else {
                            // Target label: the local note when non-empty, otherwise the payload
                            // name.
                            var name = noticeOperation.members.get(0).name
                            var user = APP.getInstance()
                                ?.userDao?.load(noticeOperation.members.get(0).uid)
                            if (user != null) {
                                if (!TextUtils.isEmpty(user.note)) {
                                    name = user.note
                                }
                            }

                            builder
                                .append(createClickableName(excutor, noticeOperation.excutor.uid))
                                .append("把\"")
                                .append(
                                    createClickableName(
                                        name,
                                        noticeOperation.members.get(0).uid
                                    )
                                )
                                .append("\"请出了约局")
                        }
                    }
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "approve") {
                    // Approval notice: names the executor who accepted the current user into the
                    // group.
                    builder
                        .append("\"")
                        .append(
                            createClickableName(
                                excutor,
                                noticeOperation.excutor.uid
                            )
                        )
                        .append("\"同意你进入群聊")
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                } else if (operation == "dismiss") {
                    // Dissolved-group notice is fixed text without spans, so link handling is
                    // cleared.
                    builder.append("该群已解散")
                    noticeText?.text = builder
                    noticeText?.movementMethod = null
                } else if (operation == "join_type") {
                    //约局加入方式变更：开启或关闭报名审核
                    if (excutor.isEmpty()) {
                        // With no resolvable executor label, a fixed quoted role name is shown
                        // without a span, so no empty clickable span is made.
                        builder.append("\"约主\"")
                    } else {
                        builder.append("\"")
                        builder.append(
                            createClickableName(
                                excutor,
                                noticeOperation.excutor.uid
                            )
                        )
                        builder.append("\"")
                    }

                    // content is compared with the enum constant name of JT_Apply; that value
                    // turns review on, and any other value, null included, turns it off.
                    if (noticeOperation.content == Pbct.JoinTypes.JT_Apply.name) {
                        builder.append("开启了")
                    } else {
                        builder.append("关闭了")
                    }
                    builder.append("\"报名审核\"")
                    noticeText?.text = builder
                    noticeText?.movementMethod = LinkMovementMethod.getInstance()
                }
            } catch (e: JSONException) {
                // A JSONException from building the sentence hides the row and clears link
                // handling.
                noticeText?.visibility = View.GONE
                noticeText?.movementMethod = null
            }

        } else {
            // Message types other than 0 and 34 are not shown.
            noticeText?.visibility = View.GONE
            noticeText?.movementMethod = null
        }
    }

    /**
     * Wraps the whole name in a coloured clickable span that reports the displayed name and uid to
     * the listener on tap. An empty name gives a zero-length span that cannot be tapped.
     */
    private fun createClickableName(name: String, uid: Long): SpannableString {
        val spannableString = SpannableString(name)
        val clickableDateSpan =
            object : ColorClickableSpan(userNameColor) {
                // The listener is fetched when tapped, so a listener set after the text was built
                // is still used; with no listener the tap does nothing.
                override fun onClick(widget: View) {
                    if (nameClickListener != null) {
                        nameClickListener?.onUrlClick(name, uid)
                    }
                }
            }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to the name, such as the quote marks
        // and verbs, outside the clickable range.
        spannableString.setSpan(clickableDateSpan, 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }
}
