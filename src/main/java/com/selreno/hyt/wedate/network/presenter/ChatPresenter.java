/*
 * Runs as the app-wide client for one chat server: it picks a server address, reacts to the
 * connection callbacks of the inherited Presenter, and turns each request method into a protobuf
 * message sent with a numeric command id. Replies whose header flags equal 1 are matched by
 * sequence id to a waiting PacketGate in onDispatch. Every other packet goes to handleEvent, which
 * parses it by command id and posts it on the default EventBus. A failed connect or a disconnect
 * fails every waiting request and then schedules a reconnect after 3000 ms, at most once per 3000
 * ms window; after a disconnect, that reconnect first replays a uid/token login through autoLogin.
 * Most request methods first call feedbackUnConnection, then wrap the caller's callback with
 * dispose and a parser for the matching response type, and reset() stops retries and drops the
 * shared instance.
 */
package com.selreno.hyt.wedate.network.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.bean.CreateWyData;
import com.selreno.hyt.wedate.bean.UdpServer;
import com.selreno.hyt.wedate.bean.WyFilterQuery;
import com.selreno.hyt.wedate.bean.bus.NetworkState;
import com.selreno.hyt.wedate.bean.bus.RtcEvent;
import com.selreno.hyt.wedate.dao.base.ChatDao;
import com.selreno.hyt.wedate.dao.base.ChatHistoryStore;
import com.selreno.hyt.wedate.dao.base.GroupChatHistoryStore;
import com.selreno.hyt.wedate.dao.DBChatHistory;
import com.selreno.hyt.wedate.dao.Contact;
import com.selreno.hyt.wedate.dao.DBConversation;
import com.selreno.hyt.wedate.network.netty.Presenter;
import com.selreno.hyt.wedate.network.udp.PacketCodec;
import com.selreno.hyt.wedate.network.udp.PacketGate;
import com.selreno.hyt.wedate.network.udp.PacketHandler;
import com.selreno.hyt.wedate.network.udp.PacketHandlerHolder;
import com.selreno.hyt.wedate.receiver.PushRegistrar;
import com.selreno.hyt.wedate.tools.ActivityStack;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.tools.ChatNoticeFormatter;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.tools.Md5Utils;
import com.selreno.hyt.wedate.tools.ThreadUtils;
import com.selreno.hyt.wedate.view.activity.ChatActivity;
import com.selreno.hyt.wedate.view.activity.LoginActivity;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import www.dittor.chat.Pbcfg;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbfriend;
import www.dittor.chat.Pbgroup;
import www.dittor.chat.Pbmsg;
import www.dittor.chat.Pbp2p;
import www.dittor.chat.Pbuser;
import www.dittor.chat.Pbwy;

/**
 * 网络访问实现类。
 */
public class ChatPresenter extends Presenter {

    /**
     * The one shared presenter, built lazily by getInstance and set back to null by reset. The
     * delayed retry tasks read it, so they do nothing once a reset has run.
     */
    private static ChatPresenter instance;
    /**
     * Platform code written into the os field of every LoginInfo this class builds; each login
     * path and autoLogin send the same value.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int OS = 1;
    /**
     * Id of the current user. setUid, the two uid login methods and a successful auto-login set
     * it, and dispatchSendMessage uses it as the sender. Zero means unknown, and autoLogin then
     * reads the id saved in AppPrefs instead.
     */
    private long uid = 0;
    /**
     * Sequence id of the auto-login request still waiting for its reply, or -1 when none is
     * waiting. onDispatch compares it before it looks in packageHandlerMap, so the auto-login
     * reply never goes through the normal pending map.
     */
    private int autoLoginQid = -1;
    /**
     * Reply handler for auto-login. It is built on the first autoLogin that finds it null, and
     * onDispatch nulls it again after it has handled a reply.
     */
    private PacketHandler autoLoginIp;
    /**
     * Time in milliseconds of the last scheduled reconnect, shared by onConnectError and
     * onDisconnect. Example: a failure at t=10000 schedules a retry; a second failure at t=12000
     * gives diff 2000, which is not above 3000, so no second retry is queued.
     */
    private long oldRetryTime = 0;
    /**
     * Armed by onDisconnect while needRetry is on, it makes the delayed reconnect send a login
     * first. Only reset() clears it.
     */
    private boolean isAutoLogin;

    /**
     * Keeps any address the superclass already holds. Otherwise it asks APP for the next server
     * and uses that server's first address with its chat port.
     */
    private ChatPresenter() {
        super();
        // An address that is already present is left alone and no server is requested.
        if (getAddress() != null) {
            return;
        }

        APP app = APP.Companion.getInstance();
        if (app != null) {
            // nextServer may return null. Then no address is set, and getAddress stays null until
            // onConnectSuccess or onConnectError sets one.
            UdpServer.DataBean server = app.nextServer();

            if (server != null) {
                // 使用第一个ip
                String ip = server.getAddrs().get(0);
                // Only index 0 of the address list is read, so the server must list at least one
                // address or get(0) throws.
                int port = server.getChat_port();

                if (!(TextUtils.isEmpty(ip) || port == 0)) {
                    setAddress(new InetSocketAddress(ip, port));
                }

            }
        }

    }

    /**
     * Checks for null before and again inside a lock on the class, so two threads making the first
     * call build only one presenter. After reset() nulls the field, the next call builds a new
     * presenter, which picks a server again.
     */
    public static ChatPresenter getInstance() {
        if (instance == null) {
            synchronized (ChatPresenter.class) {
                if (instance == null) {
                    instance = new ChatPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * A non-zero uid set here takes priority over the id stored in AppPrefs when autoLogin builds
     * its request.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public void onConnecting() {
        // Posts NetworkState(1) to EventBus subscribers when a connect starts. This class also
        // posts 0 on disconnect or a failed auto-login, and 2 after a successful auto-login.
        EventBus.getDefault().post(new NetworkState(1));
    }

    @Override
    public void onConnectSuccess(InetSocketAddress address) {
        // Stores the address that actually connected, so later retries and autoLogin reuse it.
        // Then it reports true to the one-shot connect callback, if one is set.
        DebugLog.error("--->> network connected. onConnectSuccess");
        setAddress(address);
        if (onConnectedCallback != null) {
            onConnectedCallback.onResult(true);
        }
    }

    @Override
    public void onConnectError() {
        // Reports false to the connect callback and fails every waiting request with code 3. It
        // then fetches another server from APP and schedules a reconnect to it.
        DebugLog.error("--->> network connect error. onConnectError");
        super.clearNetworkCallback();
        if (onConnectedCallback != null) {
            onConnectedCallback.onResult(false);
        }
        // feed all expired packets
        feedAllForError(3);

        //用户在没手动停止或者没退出的时候，持续重连
        APP app = APP.Companion.getInstance();
        if (app == null) {
            return;
        }
        // A new server is requested on every connect error instead of retrying the previous
        // address.
        UdpServer.DataBean server = app.nextServer();

        if (server == null) {
            return;
        }
        // 使用第一个ip
        String ip = server.getAddrs().get(0);
        // The same first-address rule as in the constructor applies, so an empty address list
        // makes get(0) throw here.
        int port = server.getChat_port();

        // With no usable host or port, the method returns before it sets an address or schedules a
        // retry, so no reconnect follows from this error.
        if (TextUtils.isEmpty(ip) || port == 0) {
            return;
        }
        setAddress(new InetSocketAddress(ip, port));

        // Retry throttle shared with onDisconnect: a retry is scheduled only if more than 3000 ms
        // have passed since the last one scheduled from either method.
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - oldRetryTime;
        if (diff > 3000) {
            oldRetryTime = currentTime;

            // The task runs after 3000 ms and reconnects only if the instance still exists and
            // needRetry is still on, so a reset() in the meantime stops it.
            ThreadUtils.runDelayed(3000, () -> {
                if (instance != null && needRetry) {
                    connectToServer(getAddress());
                }
            });
        }
    }

    @Override
    public void onDisconnect() {
        // Fails every waiting request with code 1 and posts NetworkState(0). While retrying is on,
        // it also schedules a delayed login followed by a reconnect, using the same 3000 ms
        // throttle as onConnectError.
        DebugLog.error("--->> network disconnected. onDisconnect");
        super.clearNetworkCallback();
        if (onConnectedCallback != null) {
            onConnectedCallback.onResult(false);
        }
        // feed all expired packets
        feedAllForError(1);

        // needRetry is the base-class flag that reset() turns off. While it is on, a disconnect
        // arms isAutoLogin, so the next reconnect logs in again without the user.
        if (needRetry) {
            isAutoLogin = true;
        }

        // notify view disconnected
        EventBus.getDefault().post(new NetworkState(0));

        //用户在没手动停止或者没退出的时候，持续重连
        if (isAutoLogin) {
            // Same window test as in onConnectError, on the same oldRetryTime field, so a connect
            // error and a disconnect close together schedule only one retry.
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - oldRetryTime;
            if (diff > 3000) {
                oldRetryTime = currentTime;
                DebugLog.error("--->> start connect");
                // The delayed task builds and sends the auto-login, then connects to the current
                // address. Both steps run only if the instance still exists and needRetry is on
                // when the delay ends.
                ThreadUtils.runDelayed(3000, () -> {
                    if (instance != null && needRetry) {
                        autoLogin();
                        connectToServer(getAddress());
                    }
                });
            }
        }
    }

    /**
     * ############## 发送异常 ==>>> 消息发送条件不满足 ##############
     */
    @Override
    public void onSendFailed(PacketCodec.Packet packet) {
        // A packet without a header carries no sequence id, so there is nothing to look up and the
        // method returns.
        if (packet == null || packet.header == null) {
            return;
        }

        // A sequence id of -5 is skipped: no pending entry is removed or failed for it.
        if (packet.header.sequenceId == -5) {
            return;
        }

        // Only the request whose send failed is failed, with status 2. Other waiting requests stay
        // in the map.
        if (packageHandlerMap != null) {
            // remove() both returns the gate and drops it, so if a reply with the same id still
            // arrives, onDispatch finds nothing and ignores it.
            PacketGate packetGate = packageHandlerMap.remove(packet.header.sequenceId);

            if (packetGate != null && packetGate.getHandler() != null) {
                packetGate.getHandler().handle(null, 2);
            }
        }
    }

    /**
     * ############## 服务器无响应 或 网络断开 ############## 回调所有的包。
     *
     * @param code 错误类型
     */
    private void feedAllForError(int code) {
        // Hands each waiting handler a null packet with the given code (3 from onConnectError, 1
        // from onDisconnect), so every caller hears of the failure through its own callback
        // instead of waiting.
        Iterator<Map.Entry<Integer, PacketGate>> iter = packageHandlerMap.entrySet().iterator();
        Map.Entry<Integer, PacketGate> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            // Entries with a null gate or a null handler are removed without any callback.
            if (entry.getValue() != null && entry.getValue().getHandler() != null) {
                entry.getValue().getHandler().handle(null, code);
            }
            // Each entry is removed through the iterator as soon as its handler has run, so the
            // map shrinks as the walk goes on.
            iter.remove();
        }
        // Empties whatever is still in the map after the walk.
        packageHandlerMap.clear();
        DebugLog.error("--->> clear all callback.");
    }

    /**
     * 逻辑处理异常
     */
    @Override
    public void onError(Throwable cause) {
        // Logic errors from the network layer are only logged with their stack trace. No waiting
        // request is failed and no connection state changes.
        DebugLog.error("---->>> 逻辑异常 " + Log.getStackTraceString(cause));
    }

    /**
     * 数据包分发：<p>
     * flags 为 1 时按序号回调对应的 {@link ProtoSendCallback}；否则作为事件分发。
     */
    @Override
    public void onDispatch(PacketCodec.Packet packet) {
        if (packet == null) {
            return;
        }

        // Only the header's flags and sequence id decide the route; the body is not read here.
        PacketCodec.PacketHeader header = packet.getHeader();

        //业务数据返回
        if (header.flags == 1) {

            // A reply with sequence id 0 matches no request and is dropped without any callback.
            if (header.sequenceId != 0) {
                //自动登录的回调
                if (header.sequenceId == autoLoginQid) {
                    // The auto-login reply skips packageHandlerMap and goes to autoLoginIp with
                    // status 0. Both fields are then cleared, so a later packet that reuses the id
                    // is routed normally.
                    autoLoginIp.handle(packet, 0);
                    autoLoginQid = -1;
                    autoLoginIp = null;
                    return;
                }

                // With no pending map there is no gate to find, so the reply is dropped.
                if (packageHandlerMap == null) {
                    return;
                }
                // The gate is removed before submit, so a duplicate reply with the same sequence
                // id fails the null check and is dropped.
                PacketGate packetGate = packageHandlerMap.remove(header.sequenceId);
                if (packetGate == null) {
                    return;
                }

                // Hands the whole reply packet to the gate that was waiting for this sequence id.
                packetGate.submit(packet);
            }

        } else {// event
            // Any flags value other than 1 is treated as a server push and routed by command id
            // instead of by sequence id.
            handleEvent(packet);
        }
    }

    public static void reset() {
        // Logs the caller's stack so each reset can be traced back to where it was triggered.
        DebugLog.error("-->>presenter reset: " + Log.getStackTraceString(new Throwable()));

        if (instance != null) {
            // needRetry and isAutoLogin are cleared before destroyConnect, so an onDisconnect that
            // runs afterwards neither arms a login nor schedules a retry.
            instance.needRetry = false;
            instance.isAutoLogin = false;
            instance.destroyConnect();
            // The packet handler holder is torn down only when an instance existed; with no
            // instance, reset only nulls the field.
            PacketHandlerHolder.destroy();
        }
        // Always ends with no instance, so the next getInstance builds a fresh presenter, which
        // picks a server again.
        instance = null;
    }


    @Override
    public void destroyConnect() {
        // Besides the base teardown, this removes the message event listener from
        // PacketHandlerHolder, so listeners added with addChatMessageEventListener are dropped
        // along with the connection.
        super.destroyConnect();
        // 注销消息事件监听
        removeMessageEventListener();
    }

    /**
     * 处理服务器推送的事件
     */
    private void handleEvent(PacketCodec.Packet packet) {

        // Picks the protobuf type from the header's command id, parses the body and posts the
        // parsed message on the default EventBus. Command ids not listed in the switch are ignored
        // without logging.
        if (packet == null)
            return;

        PacketCodec.PacketHeader header = packet.header;

        try {
            switch (header.commandId) {
                //消息通知
                case 33281:
                    // Each parsing branch uses the generated parseFrom, which throws
                    // InvalidProtocolBufferException on a malformed body. That exception is caught
                    // below and only logged, so a bad push is dropped rather than posted.
                    Pbmsg.MessageToEvent messageToEvent = Pbmsg.MessageToEvent
                            .parseFrom(packet.getBody());
                    EventBus.getDefault().post(messageToEvent);
                    break;
                case 33025:
                    Pbuser.LoginRemoteEvent loginRemoteEvent = Pbuser.LoginRemoteEvent
                            .parseFrom(packet.getBody());
                    EventBus.getDefault().post(loginRemoteEvent);
                    break;
                case 33284:
                    Pbmsg.MessageReadEvent messageReadEvent = Pbmsg.MessageReadEvent
                            .parseFrom(packet.getBody());
                    EventBus.getDefault().post(messageReadEvent);
                    break;
                case 33569: // a call query, answered by RtcQueryHandler with this sequence number
                    // This push is posted without parsing. The RtcEvent keeps the header's
                    // sequence id, the command id and the raw body, with null in its third
                    // argument, so a parse error cannot happen in this branch.
                    EventBus.getDefault().post(new RtcEvent(header.sequenceId, header.commandId, null, packet.getBody()));
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // Logs the command id of the push that failed to parse, so the failing message type
            // can be found.
            DebugLog.error("--->>  event dispatch error: fid: " + header.commandId);
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the caller must stop, because there is no live connection or no
     * networkLayer. In that case the callback has already received onError(4001, ...), so callers
     * only return. When it returns false, nothing is reported and the request goes ahead.
     */
    private boolean feedbackUnConnection(@NonNull ProtoSendCallback callback) {
        //网络不可用
        if (!isConnected() || networkLayer == null) {
            callback.onError(4001, "No connection to server");
        }
        return !isConnected() || networkLayer == null;
    }


    //lower case string
    private String encodeTokenOrPassword(@NonNull String now, @NonNull String token) {
        // Joins the timestamp, the literal "Token" and the secret, hashes the result with
        // Md5Utils.md5 and lower-cases it. Example: now "100" and secret "abc" hash the string
        // "100Tokenabc". Every caller puts the same now value into Login.tm.
        String content = now + "Token" + token;
        return Md5Utils.md5(content).toLowerCase();
    }

    private void autoLogin() {
        // Builds a uid/token login from saved state with no caller callback. The request goes out
        // with command 257 under a sequence id kept in autoLoginQid, so onDispatch routes the
        // reply to autoLoginIp and not through the pending map.
        String deviceid = CommonUtils.Companion.getDeviceId();
        String device = CommonUtils.Companion.getDeviceName();
        // The field wins when it is non-zero. Otherwise the id saved in AppPrefs is used. Example:
        // field 0 and saved 42 give 42; field 7 gives 7 whatever is saved. The cast needs the
        // stored value to be a Long, which the 0L default keeps true when nothing is saved.
        long uid = this.uid != 0 ? this.uid :
                (long) AppPrefs.INSTANCE.get(Constants.uidKey, 0L);
        // The saved token is hashed here; the raw token never goes into the message.
        String token = (String) AppPrefs.INSTANCE.get(Constants.tokenKey, "");

        Pbuser.LoginInfo info = Pbuser.LoginInfo.newBuilder()
                .setOs(OS)
                .setDevice(device)
                .setDeviceid(deviceid)
                .setDevicetoken(PushRegistrar.getInstance().getPushToken())
                .setFirm(PushRegistrar.getInstance().getDeviceFirm())
                .setVersion(String.valueOf(APP.Companion.getVersionCode()))
                .build();

        // One read of the current seconds feeds both the hash and Login.tm, so the two values
        // always match.
        int now = DateHelper.helper.currentSeconds();
        String encryToken = encodeTokenOrPassword(String.valueOf(now), token);

        Pbuser.UidTokenLogin uidTokenLogin = Pbuser.UidTokenLogin.newBuilder()
                .setUid(uid)
                .setToken(encryToken)
                .build();

        Pbuser.Login login = Pbuser.Login.newBuilder()
                .setInfo(info)
                .setTm(now)
                .setLogintype(Pbuser.LoginTypes.LT_UID_TOKEN)
                .setUidtoken(uidTokenLogin)
                .build();

        // The id is reserved and stored before the send, so it is already in autoLoginQid when the
        // reply comes in. sendWithSequence then sends under that same id.
        autoLoginQid = networkLayer.nextSequenceId();

        // The handler is built only when none is cached. onDispatch clears it after each reply, so
        // each attempt gets a new one unless an earlier attempt never got a reply.
        if (autoLoginIp == null) {
            // The anonymous callback goes to dispose together with a parser that reads the reply
            // body as a LoginResponse.
            autoLoginIp = ((packet, status) -> dispose(packet, status,
                    new ProtoSendCallback<Pbuser.LoginResponse>() {
                        @Override
                        public void onSucceeded(long id, Pbuser.LoginResponse success)
                                throws InvalidProtocolBufferException {
                            super.onSucceeded(id, success);
                            // Only an id equal to Constants.sequenceA with a non-null response is
                            // examined for a status. Any other id or a null response posts
                            // NetworkState(0) if the app context exists.
                            if (id == Constants.sequenceA && success != null) {
                                // With status None, the user, uid and the new token are saved
                                // before NetworkState(2) is posted, so subscribers see the updated
                                // user info.
                                if (success.getStatus() == Pbct.Errors.None) {
                                    APP.Companion.setUserInfo(success.getUser());
                                    ChatPresenter.this.uid = success.getUser().getUid();
                                    // The token from the response replaces the saved one, so the
                                    // next autoLogin hashes the newest token.
                                    AppPrefs.INSTANCE.put(Constants.uidKey, success.getUser().getUid());
                                    AppPrefs.INSTANCE.put(Constants.tokenKey, success.getToken());
                                    //自动登录成功，发射 NetworkState
                                    EventBus.getDefault().post(new NetworkState(2));
                                } else if (success.getStatus() == Pbct.Errors.Token) {
                                    // A Token status sends the user back to LoginActivity: it
                                    // starts that activity, finishes every other activity, then
                                    // calls reset() so no retry or auto-login keeps using the
                                    // rejected token. With no context, nothing happens; any other
                                    // status is ignored in this branch.
                                    Context activity = APP.Companion.getContext();
                                    if (activity == null) {
                                        return;
                                    }

                                    //切换成登陆界面
                                    Intent i = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(i);

                                    //关闭掉除登陆界面外的界面
                                    ActivityStack.Companion.getInstance().finishActivitiesExceptClass(LoginActivity.class);

                                    //停止长连接
                                    ChatPresenter.reset();

                                }
                            } else {
                                if (APP.Companion.getContext() != null) {
                                    EventBus.getDefault().post(new NetworkState(0));
                                }
                            }
                        }

                        @Override
                        public void onError(int msgid, String desc) {
                            // A transport or parse error posts NetworkState(0), but only while the
                            // app context exists.
                            super.onError(msgid, desc);
                            if (APP.Companion.getContext() != null) {
                                EventBus.getDefault().post(new NetworkState(0));
                            }
                        }
                    }, packet1 -> Pbuser.LoginResponse.parseFrom(packet1.body)));
        }

        // Sends with the reserved id under the same command 257 that the caller-driven login
        // methods use.
        networkLayer.sendWithSequence(257, autoLoginQid, login);
    }

    /**
     * Answers a server-initiated request by sending back its sequence number and service id. When
     * offline it returns without reporting anything, since there is no callback to tell.
     */
    public void responseServer(int sequenceNo, int serviceId, @NonNull final GeneratedMessageV3 generatedMessageV3) {
        if (!isConnected() || networkLayer == null) {
            return;
        }
        networkLayer.respond(sequenceNo, serviceId, generatedMessageV3);

    }

    public void doLoginByUidToken(final long uid, @NonNull final String token,
                                  @NonNull final ProtoSendCallback<Pbuser.LoginResponse> callback) {

        // Offline calls end here with error 4001, and this.uid is left unchanged.
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The uid is stored before the request is sent, so autoLogin uses it later even if this
        // login fails.
        this.uid = uid;

        String deviceid = CommonUtils.Companion.getDeviceId();
        DebugLog.error("---->>  device unique id: " + deviceid);
        String device = CommonUtils.Companion.getDeviceName();

        Pbuser.LoginInfo info = Pbuser.LoginInfo.newBuilder()
                .setOs(OS)
                .setDevice(device)
                .setDeviceid(deviceid)
                .setDevicetoken(PushRegistrar.getInstance().getPushToken())
                .setFirm(PushRegistrar.getInstance().getDeviceFirm())
                .setVersion(String.valueOf(APP.Companion.getVersionCode()))
                .build();

        int now = DateHelper.helper.currentSeconds();

        // The token is hashed with the same seconds value that goes into tm, as in autoLogin.
        String encryToken = encodeTokenOrPassword(String.valueOf(now), token);

        Pbuser.UidTokenLogin uidTokenLogin = Pbuser.UidTokenLogin.newBuilder()
                .setUid(uid)
                .setToken(encryToken)
                .build();

        Pbuser.Login login = Pbuser.Login.newBuilder()
                .setInfo(info)
                .setTm(now)
                .setLogintype(Pbuser.LoginTypes.LT_UID_TOKEN)
                .setUidtoken(uidTokenLogin)
                .build();

        // Unlike autoLogin, the reply goes through the normal pending map, under a sequence id
        // that send chooses.
        networkLayer.send(257, login, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.LoginResponse.parseFrom(packet1.body))));
    }

    public void doLoginByMob(@NonNull String phone, @NonNull String zone, @NonNull String mob,
                             @NonNull final ProtoSendCallback<Pbuser.LoginResponse> callback) {

        // Logs in with phone, zone and mob code, which are sent as given with no hashing. this.uid
        // is not changed here.
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Only tm carries the timestamp for this login type; nothing is hashed with it.
        int now = DateHelper.helper.currentSeconds();
        String deviceid = CommonUtils.Companion.getDeviceId();
        String device = CommonUtils.Companion.getDeviceName();

        Pbuser.LoginInfo info = Pbuser.LoginInfo.newBuilder()
                .setOs(OS)
                .setDevice(device)
                .setDeviceid(deviceid)
                .setDevicetoken(PushRegistrar.getInstance().getPushToken())
                .setFirm(PushRegistrar.getInstance().getDeviceFirm())
                .setVersion(String.valueOf(APP.Companion.getVersionCode()))
                .build();

        Pbuser.PhoneMobLogin phoneMobLogin = Pbuser.PhoneMobLogin.newBuilder()
                .setPhone(phone)
                .setZone(zone)
                .setMob(mob)
                .build();

        // LoginInfo is filled exactly as in the other login paths; only the phonemob part and the
        // login type differ.
        Pbuser.Login login = Pbuser.Login.newBuilder()
                .setInfo(info)
                .setTm(now)
                .setPhonemob(phoneMobLogin)
                .setLogintype(Pbuser.LoginTypes.LT_PHONE_MOB)
                .build();

        networkLayer.send(257, login, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.LoginResponse.parseFrom(packet1.body))));

    }

    public void doLoginByUidPassword(final long uid, @NonNull final String passwd,
                                     @NonNull final ProtoSendCallback<Pbuser.LoginResponse> callback) {

        // Offline calls return with 4001 before this.uid is touched.
        if (feedbackUnConnection(callback)) {
            return;
        }

        this.uid = uid;
        int now = DateHelper.helper.currentSeconds();
        String deviceid = CommonUtils.Companion.getDeviceId();
        // The password is hashed the same way as a token, with the literal "Token" in the middle.
        // Example: now 100 and password "pw" hash "100Tokenpw".
        String password = encodeTokenOrPassword(String.valueOf(now), passwd);
        String device = CommonUtils.Companion.getDeviceName();

        Pbuser.LoginInfo info = Pbuser.LoginInfo.newBuilder()
                .setOs(OS)
                .setDevice(device)
                .setDeviceid(deviceid)
                .setDevicetoken(PushRegistrar.getInstance().getPushToken())
                .setFirm(PushRegistrar.getInstance().getDeviceFirm())
                .setVersion(String.valueOf(APP.Companion.getVersionCode()))
                .build();

        Pbuser.UidPasswdLogin uidPasswdLogin = Pbuser.UidPasswdLogin.newBuilder()
                .setUid(uid)
                .setPasswd(password)
                .build();

        Pbuser.Login login = Pbuser.Login.newBuilder()
                .setInfo(info)
                .setTm(now)
                .setUidpasswd(uidPasswdLogin)
                .setLogintype(Pbuser.LoginTypes.LT_UID_PASSWD)
                .build();

        // Shares command 257 and the LoginResponse parser with every other login method in this
        // class.
        networkLayer.send(257, login, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.LoginResponse.parseFrom(packet1.body))));

    }

    public void doLoginByPhonePassword(@NonNull String phone, @NonNull String zone,
                                       @NonNull String passwd, @NonNull final ProtoSendCallback<Pbuser.LoginResponse> callback) {

        // Phone-password login. The password is hashed like the uid variant, but no uid is known,
        // so this.uid stays as it was.
        if (feedbackUnConnection(callback)) {
            return;
        }

        int now = DateHelper.helper.currentSeconds();
        String deviceid = CommonUtils.Companion.getDeviceId();
        // Same hashing as doLoginByUidPassword, using the seconds value that is also sent as tm.
        String password = encodeTokenOrPassword(String.valueOf(now), passwd);
        String device = CommonUtils.Companion.getDeviceName();

        Pbuser.LoginInfo info = Pbuser.LoginInfo.newBuilder()
                .setOs(OS)
                .setDevice(device)
                .setDeviceid(deviceid)
                .setDevicetoken(PushRegistrar.getInstance().getPushToken())
                .setFirm(PushRegistrar.getInstance().getDeviceFirm())
                .setVersion(String.valueOf(APP.Companion.getVersionCode()))
                .build();

        Pbuser.PhonePasswdLogin phonePasswdLogin = Pbuser.PhonePasswdLogin.newBuilder()
                .setPhone(phone)
                .setZone(zone)
                .setPasswd(password)
                .build();

        Pbuser.Login login = Pbuser.Login.newBuilder()
                .setInfo(info)
                .setTm(now)
                .setPhonepasswd(phonePasswdLogin)
                .setLogintype(Pbuser.LoginTypes.LT_PHONE_PASSWD)
                .build();

        // Reply is parsed as LoginResponse, like every other login method in this class.
        networkLayer.send(257, login, ((packet, status) -> dispose(packet, status, callback, packet1 -> Pbuser.LoginResponse.parseFrom(packet1.body))));
    }

    /**
     * @param isGroup 区分是否群组消息  true-群组  false-单聊
     * @param fid     群组 id
     * @param tid     单聊接收者
     * @param ctrl    消息控制
     * @param type    消息类型
     * @param digest  消息摘要
     * @param data    消息体
     */
    public void sendMessage(boolean isGroup, long fid, long tid, int ctrl, final int type, long mid,
                            @NonNull String digest, @NonNull String data, @NonNull final ProtoSendCallback<Pbmsg.MessageToResponse> callback) {

        // Offline sends fail here with 4001 and nothing is written to local storage, since
        // dispatchSendMessage is never reached.
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The id type tells the server whether targetId names a group or a user.
        Pbct.IdTypes idt = isGroup ? Pbct.IdTypes.IT_Group : Pbct.IdTypes.IT_Uid;

        // TextUtils.isEmpty treats null and "" alike, so a null digest is still sent as an empty
        // byte string.
        String mdText = TextUtils.isEmpty(digest) ? "" : digest;

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        ByteString md = ByteString.copyFrom(mdText.getBytes());

        String dataText = TextUtils.isEmpty(data) ? "" : data;

        ByteString byteData = ByteString.copyFrom(dataText.getBytes());

        // Example: isGroup false, fid 5 and tid 9 send target 9; isGroup true sends target 5.
        long targetId = isGroup ? fid : tid;

        Pbmsg.MessageTo messageTo = Pbmsg.MessageTo.newBuilder()
                .setIt(idt)
                .setTid(targetId)
                .setCtrl(ctrl)
                .setMt(type)
                .setMd(md)
                .setData(byteData)
                .build();

        // The raw digest, data, type and ids are captured, so dispatchSendMessage can store the
        // message locally whichever way the send ends.
        networkLayer.send(513, messageTo, (packet, status) -> dispatchSendMessage(callback, type, digest, data, isGroup, mid, fid, tid, packet, status));
    }

    /**
     * Wraps the caller's callback in a ProtoSendCallback handed to dispose. On either outcome the
     * caller is notified first, and then the message is written locally: a Contact row for a group
     * or a DBChatHistory row for a private chat, plus a DBConversation row. On success the rows
     * are marked successful only when the server status is None.
     */
    final void dispatchSendMessage(ProtoSendCallback callback, int type, String digest,
                                   String data, boolean isGroup, long mid, long fid, long tid, PacketCodec.Packet packet, int status) {

        dispose(packet, status, new ProtoSendCallback<Pbmsg.MessageToResponse>() {
            @Override
            public void onSucceeded(long id, Pbmsg.MessageToResponse success)
                    throws InvalidProtocolBufferException {
                super.onSucceeded(id, success);

                // Called before the sequenceA check, so the caller hears of every success, even
                // when nothing is stored.
                callback.onSucceeded(id, success);

                // Only an id equal to Constants.sequenceA leads to local storage.
                if (id != Constants.sequenceA) {
                    return;
                }

                APP app = APP.Companion.getInstance();
                if (app == null) {
                    return;
                }

                // The conversation's display text comes from ChatNoticeFormatter, using the type,
                // the sender uid, digest, data and the group flag. The raw digest is also kept on
                // its own.
                String newDigest = ChatNoticeFormatter.Companion.formatChatPreview(type, uid, digest, data, isGroup);

                DBConversation conversation = new DBConversation()
                        .setContent(newDigest)
                        .setDigest(digest)
                        .setType(type)
                        .setRead(false)
                        .setTime(DateHelper.helper.currentSeconds());

                // Looked up only when the server status is not None, because only that branch
                // needs a fallback message id.
                ChatActivity chatActivity = null;

                // Rule for the message id: status None uses the server's mid. Otherwise a positive
                // caller mid is used, or else the open ChatActivity's last mid plus one, or else
                // the id stays unset. Example: mid 0 and lastMid 41 give 42; mid 17 gives 17.
                if (success != null && success.getStatus() == Pbct.Errors.None) {
                    conversation.setMid(success.getMid());
                } else {
                    chatActivity = ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);
                    if (mid <= 0) {
                        if (chatActivity != null) {
                            conversation.setMid(chatActivity.getLastMid() + 1);
                        }
                    } else {
                        conversation.setMid(mid);
                    }
                }

                if (isGroup) {
                    // Group messages are keyed by gid fid, and the sender stored with them is this
                    // presenter's uid.
                    conversation.setGroup(true).setGid(fid);

                    // The group history store may be null. The conversation row is still written
                    // below in that case.
                    GroupChatHistoryStore<Contact> contactChatDao = app.getMomentDao();
                    if (contactChatDao != null) {
                        Contact contact = new Contact()
                                .setUid(uid)
                                .setGid(fid)
                                .setTime(DateHelper.helper.currentSeconds())
                                .setType(type)
                                .setDigest(digest)
                                .setData(data);
                        // Same mid rule as for the conversation. Success is true only for status
                        // None, so the local row shows whether the server accepted it.
                        if (success != null && success.getStatus() == Pbct.Errors.None) {
                            contact.setSuccess(true).setMid(success.getMid());
                        } else {
                            if (mid <= 0) {
                                if (chatActivity != null) {
                                    contact.setMid(chatActivity.getLastMid() + 1);
                                }
                            } else {
                                contact.setMid(mid);
                            }
                            contact.setSuccess(false);
                        }

                        // Inserted whatever the status, so a rejected message still appears in
                        // history, marked as not successful.
                        contactChatDao.insert(contact);
                    }
                } else {
                    // Private messages are keyed by the receiver tid. The stored sender is this
                    // presenter's uid, not a parameter.
                    conversation.setGroup(false).setUid(tid);

                    // The private history store may be null. The conversation row is still written
                    // below in that case.
                    ChatHistoryStore<DBChatHistory> chatHistoryDao = app.getChatDao();
                    if (chatHistoryDao != null) {
                        DBChatHistory chatHistory = new DBChatHistory()
                                .setSendUid(uid)
                                .setReceiveUid(tid)
                                .setTime(DateHelper.helper.currentSeconds())
                                .setType(type)
                                .setDigest(digest)
                                .setRead(false)
                                .setData(data);
                        // Same success and mid rule as in the group branch.
                        if (success != null && success.getStatus() == Pbct.Errors.None) {
                            chatHistory.setMid(success.getMid()).setSuccess(true);
                        } else {
                            if (mid <= 0) {
                                if (chatActivity != null) {
                                    chatHistory.setMid(chatActivity.getLastMid() + 1);
                                }
                            } else {
                                chatHistory.setMid(mid);
                            }
                            chatHistory.setSuccess(false);
                        }
                        // Inserted whatever the status, matching the group branch.
                        chatHistoryDao.insert(chatHistory);
                    }

                }
                // insertOrReplace overwrites a row with the same key instead of adding a second
                // one, so the conversation shows the latest message.
                ChatDao<DBConversation> conversationDao = app.getSettingDao();
                if (conversationDao != null) {
                    conversationDao.insertOrReplace(conversation);
                }
            }

            @Override
            public void onError(int msgid, String desc) {
                // After the caller hears of the error, the message is stored locally with success
                // false, so it can be shown as failed.
                super.onError(msgid, desc);
                callback.onError(msgid, desc);

                APP app = APP.Companion.getInstance();
                if (app == null) {
                    return;
                }

                // For type 1 the data is shown instead of the digest. Example: type 1, digest "x",
                // data "hello" give content "hello". Other types keep the digest, and the
                // formatter used on success is not applied here.
                String newDigest = digest;
                if (type == 1) {
                    newDigest = data;
                }

                ChatActivity chatActivity = ActivityStack.Companion.getInstance().getActivity(ChatActivity.class);

                // The mid starts as the current milliseconds. It is then replaced by a positive
                // caller mid or by the open ChatActivity's last mid plus one. Only when neither
                // applies does the millisecond value stay as the conversation's mid.
                DBConversation conversation = new DBConversation()
                        .setContent(newDigest)
                        .setType(type)
                        .setRead(false)
                        .setMid(System.currentTimeMillis());

                if (mid <= 0) {
                    if (chatActivity != null) {
                        conversation.setMid(chatActivity.getLastMid() + 1);
                    }
                } else {
                    conversation.setMid(mid);
                }

                if (isGroup) {
                    // Group branch: stores a failed Contact keyed by gid fid.
                    conversation.setGroup(true).setGid(fid);

                    GroupChatHistoryStore<Contact> contactChatDao = app.getMomentDao();
                    if (contactChatDao != null) {
                        Contact contact = new Contact()
                                .setUid(uid)
                                .setGid(fid)
                                .setTime(DateHelper.helper.currentSeconds())
                                .setType(type)
                                .setSuccess(false)
                                .setDigest(digest)
                                .setData(data);
                        // Unlike the conversation, the Contact has no millisecond fallback: with
                        // mid not above 0 and no open ChatActivity, its mid stays unset.
                        if (mid <= 0) {
                            if (chatActivity != null) {
                                contact.setMid(chatActivity.getLastMid() + 1);
                            }
                        } else {
                            contact.setMid(mid);
                        }

                        contactChatDao.insert(contact);
                    }
                } else {
                    // Private branch: stores a failed DBChatHistory from this presenter's uid to
                    // tid.
                    conversation.setGroup(false).setUid(tid);

                    ChatHistoryStore<DBChatHistory> chatHistoryDao = app.getChatDao();
                    if (chatHistoryDao != null) {
                        DBChatHistory chatHistory = new DBChatHistory()
                                .setSendUid(uid)
                                .setReceiveUid(tid)
                                .setTime(DateHelper.helper.currentSeconds())
                                .setType(type)
                                .setSuccess(false)
                                .setDigest(digest)
                                .setData(data);
                        // Same fallback as the Contact: the history row's mid stays unset when
                        // neither a positive mid nor an open ChatActivity exists.
                        if (mid <= 0) {
                            if (chatActivity != null) {
                                chatHistory.setMid(chatActivity.getLastMid() + 1);
                            }
                        } else {
                            chatHistory.setMid(mid);
                        }
                        chatHistoryDao.insert(chatHistory);
                    }
                }
                // The conversation row is written even if both history stores were null.
                ChatDao<DBConversation> conversationDao = app.getSettingDao();
                if (conversationDao != null) {
                    conversationDao.insertOrReplace(conversation);
                }
            }
        }, packet1 -> Pbmsg.MessageToResponse.parseFrom(packet1.body));
    }

    public void addChatMessageEventListener(@NonNull PacketHandler handler) {
        // Adds the handler to the shared PacketHandlerHolder. It stays there until
        // removeMessageEventListener or destroyConnect removes it, and reset() destroys the
        // holder.
        PacketHandlerHolder.getInstance().addListener(handler);
    }

    public void removeMessageEventListener() {
        // Called by destroyConnect as well, so a teardown also removes the listener.
        PacketHandlerHolder.getInstance().removeListener();
    }

    /**
     * 好友
     */
    public void queryFriendsList(int types, int tm, int tmn, Pbct.LimitID limitID,
                                 @NonNull final ProtoSendCallback<Pbfriend.FriendsQueryListResponse> callback) {

        // Request methods from here on follow one pattern: check the connection, build the request
        // from the arguments as given, and send it with a command id and a parser for the matching
        // response.
        if (feedbackUnConnection(callback)) {
            return;
        }

        // types, tm, tmn and the LimitID paging window are copied into the request unchanged.
        Pbfriend.FriendsQueryList queryList = Pbfriend.FriendsQueryList.newBuilder()
                .setTypes(types)
                .setTm(tm)
                .setTmn(tmn)
                .setLimit(limitID)
                .build();

        networkLayer.send(784, queryList, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbfriend.FriendsQueryListResponse
                        .parseFrom(packet1.body))));
    }

    /**
     * The uid parameter hides the field of the same name. The presenter's own uid is not read or
     * changed here.
     */
    public void queryUserInfo(long uid, @NonNull final ProtoSendCallback<Pbuser.UserQueryInfoResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbuser.UserQueryInfo userQueryInfo = Pbuser.UserQueryInfo.newBuilder()
                .setUid(uid)
                .build();
        networkLayer.send(769, userQueryInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserQueryInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void queryUserInfoByUids(@NonNull List<Long> uids, @NonNull final ProtoSendCallback<Pbuser.UserQueryInfo2Response> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // An empty list is refused with error 4002 before any send. The connection check comes
        // first, so an offline call reports 4001 even when the list is empty.
        if (uids.isEmpty()) {
            callback.onError(4002, "There is no data in the collection");
            return;
        }

        Pbuser.UserQueryInfo2 userQueryInfo2 = Pbuser.UserQueryInfo2.newBuilder()
                .addAllUids(uids)
                .build();
        networkLayer.send(770, userQueryInfo2, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserQueryInfo2Response
                        .parseFrom(packet1.body))));

    }

    /**
     * Looks up users by phone number under command 771. An empty list is refused with 4002 after
     * the connection check.
     */
    public void queryUserInfoByPhones(@NonNull ArrayList<String> phones, @NonNull final ProtoSendCallback<Pbuser.UserQueryInfo3Response> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        if (phones.isEmpty()) {
            callback.onError(4002, "There is no data in the collection");
            return;
        }

        Pbuser.UserQueryInfo3 userQueryInfo3 = Pbuser.UserQueryInfo3.newBuilder()
                .addAllPhones(phones)
                .build();
        networkLayer.send(771, userQueryInfo3, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserQueryInfo3Response
                        .parseFrom(packet1.body))));
    }

    /**
     * uid user id
     */
    public void addFriends(long uid, @NonNull final ProtoSendCallback<Pbfriend.FriendsApplyResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbfriend.FriendsApply friendsApply = Pbfriend.FriendsApply.newBuilder()
                .setUid(uid)
                .build();

        networkLayer.send(785, friendsApply, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbfriend.FriendsApplyResponse
                        .parseFrom(packet1.body))));
    }

    /**
     * uid user id
     */
    public void approveFriends(long uid, boolean isRefuse, @NonNull final ProtoSendCallback<Pbfriend.FriendsApproveResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbfriend.FriendsApprove friendsApprove = Pbfriend.FriendsApprove.newBuilder()
                .setUid(uid)
                .setIgnore(isRefuse)
                .build();

        networkLayer.send(786, friendsApprove, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbfriend.FriendsApproveResponse
                        .parseFrom(packet1.body))));
    }

    public void groupCreate(String groupName, ArrayList<Pbct.UidName> users, @NonNull final ProtoSendCallback<Pbgroup.GroupCreateResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // The join type is fixed to GJT_None for every group made here, and the users list is
        // copied in as given.
        Pbgroup.GroupCreate groupCreate = Pbgroup.GroupCreate.newBuilder()
                .setName(groupName)
                .setGjt(Pbct.GroupJoinTypes.GJT_None)
                .addAllUsers(users)
                .build();

        networkLayer.send(1025, groupCreate, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupCreateResponse
                        .parseFrom(packet1.body))));
    }

    /**
     * gid  group id
     */
    public void groupJoin(long gid, String token, String txt, @NonNull final ProtoSendCallback<Pbgroup.GroupJoinResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // Generated protobuf setters reject null, so a null token or txt throws
        // NullPointerException here instead of sending.
        Pbgroup.GroupJoin groupJoin = Pbgroup.GroupJoin.newBuilder()
                .setGid(gid)
                .setToken(token)
                .setTxt(txt)
                .build();

        networkLayer.send(1026, groupJoin, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupJoinResponse
                        .parseFrom(packet1.body))));
    }

    /**
     * gid  group id
     */
    public void groupQuit(long gid, @NonNull final ProtoSendCallback<Pbgroup.GroupQuitResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // Only the group id is sent; the reply is parsed as GroupQuitResponse.
        Pbgroup.GroupQuit groupQuit = Pbgroup.GroupQuit.newBuilder()
                .setGid(gid)
                .build();
        networkLayer.send(1027, groupQuit, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupQuitResponse
                        .parseFrom(packet1.body))));
    }

    public void groupRemoveMembers(long gid, boolean saveMsg,
                                   @NonNull ArrayList<Pbct.UidName> members, @NonNull final ProtoSendCallback<Pbgroup.GroupRemoveMembersResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // An empty member list is refused with 4002; an offline call reports 4001 first.
        if (members.isEmpty()) {
            callback.onError(4002, "There is no data in the collection");
            return;
        }

        // saveMsg is written into the all field unchanged.
        Pbgroup.GroupRemoveMembers groupRemoveMembers = Pbgroup.GroupRemoveMembers
                .newBuilder()
                .setGid(gid)
                .setAll(saveMsg)
                .addAllMems(members)
                .build();

        networkLayer.send(1031, groupRemoveMembers, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupRemoveMembersResponse
                        .parseFrom(packet1.body))));
    }

    public void groupAddMembers(long gid, boolean sameOnly,
                                @NonNull ArrayList<Pbct.UidName> members, @NonNull final ProtoSendCallback<Pbgroup.GroupAddMembersResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        if (members.isEmpty()) {
            callback.onError(4002, "There is no data in the collection");
            return;
        }

        // sameOnly is written into the all field, the same field that saveMsg fills in
        // groupRemoveMembers.
        Pbgroup.GroupAddMembers groupAddMembers = Pbgroup.GroupAddMembers
                .newBuilder()
                .setGid(gid)
                .setAll(sameOnly)
                .addAllMems(members)
                .build();

        networkLayer.send(1030, groupAddMembers, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupAddMembersResponse
                        .parseFrom(packet1.body))));
    }

    public void groupAddMembersApply(long gid, boolean saveMsg, String comment,
                                     @NonNull ArrayList<Pbct.UidName> members, @NonNull final ProtoSendCallback<Pbgroup.GroupAddMembersApplyResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        if (members.isEmpty()) {
            callback.onError(4002, "There is no data in the collection");
            return;
        }

        // The builder result is named groupRemoveMembers, but it is a GroupAddMembersApply and
        // goes out under command 1029.
        Pbgroup.GroupAddMembersApply groupRemoveMembers = Pbgroup.GroupAddMembersApply
                .newBuilder()
                .setGid(gid)
                .setAll(saveMsg)
                .setComment(comment)
                .addAllMems(members)
                .build();

        networkLayer.send(1029, groupRemoveMembers, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupAddMembersApplyResponse
                        .parseFrom(packet1.body))));

    }

    public void groupMyGroups(int gts, int tm, int tmn, Pbct.LimitID limit, @NonNull final ProtoSendCallback<Pbgroup.GroupMyGroupsResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // gts, tm, tmn and the limit are sent unchanged; the reply is parsed as
        // GroupMyGroupsResponse.
        Pbgroup.GroupMyGroups groupMyGroups = Pbgroup.GroupMyGroups.newBuilder()
                .setGts(gts)
                .setTm(tm)
                .setTmn(tmn)
                .setLimit(limit)
                .build();

        networkLayer.send(16401, groupMyGroups, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupMyGroupsResponse
                        .parseFrom(packet1.body))));
    }

    public void groupQueryInfo(long gid, boolean getNumber, @NonNull final ProtoSendCallback<Pbgroup.GroupQueryInfoResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // getNumber fills the members field of the query.
        Pbgroup.GroupQueryInfo groupQueryInfo = Pbgroup.GroupQueryInfo.newBuilder()
                .setGid(gid)
                .setMembers(getNumber)
                .build();

        networkLayer.send(16402, groupQueryInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupQueryInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void userFindAccurately(Pbuser.UserFindAccuratelyTypes type, long uid, String value,
                                   @NonNull final ProtoSendCallback<Pbuser.UserFindAccuratelyResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // The find type, uid and value are sent as given. A null value throws in the generated
        // setter before anything is sent.
        Pbuser.UserFindAccurately userFindAccurately = Pbuser.UserFindAccurately.newBuilder()
                .setFuat(type)
                .setUid(uid)
                .setValue(value)
                .build();

        networkLayer.send(897, userFindAccurately, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserFindAccuratelyResponse
                        .parseFrom(packet1.body))));

    }

    /**
     * Uses command 771 and the same request type as queryUserInfoByPhones, but has no empty-list
     * check, so an empty list is sent to the server.
     */
    public void contactPhoneMatch(ArrayList<String> phones, @NonNull final ProtoSendCallback<Pbuser.UserQueryInfo3Response> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbuser.UserQueryInfo3 userQueryInfo3 = Pbuser.UserQueryInfo3.newBuilder()
                .addAllPhones(phones)
                .build();

        networkLayer.send(771, userQueryInfo3, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserQueryInfo3Response
                        .parseFrom(packet1.body))));
    }

    public void queryUserAllConfigs(int tm, ArrayList<String> names, @NonNull final ProtoSendCallback<Pbcfg.ConfigUserQueryResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // tm and the name list are sent unchanged; the reply is parsed as ConfigUserQueryResponse.
        Pbcfg.ConfigUserQuery configUserQuery = Pbcfg.ConfigUserQuery.newBuilder()
                .setTm(tm)
                .addAllNames(names)
                .build();

        networkLayer.send(340, configUserQuery, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbcfg.ConfigUserQueryResponse
                        .parseFrom(packet1.body))));
    }

    public void writeUserConfig(String name, @NonNull String cfg, @NonNull final ProtoSendCallback<Pbcfg.ConfigUserWriteResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The config text is turned into bytes with the platform default charset, UTF-8 on
        // Android, before it goes into the cfg field.
        ByteString bytesCfg = ByteString.copyFrom(cfg.getBytes());
        Pbcfg.ConfigUserWrite configUserWrite = Pbcfg.ConfigUserWrite.newBuilder()
                .setName(name)
                .setCfg(bytesCfg)
                .build();

        networkLayer.send(341, configUserWrite, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbcfg.ConfigUserWriteResponse
                        .parseFrom(packet1.body))));
    }

    public void queryUserConfig(String name, @NonNull final ProtoSendCallback<Pbcfg.ConfigUserReadResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Reads one named user config; the reply is parsed as ConfigUserReadResponse.
        Pbcfg.ConfigUserRead configUserRead = Pbcfg.ConfigUserRead.newBuilder()
                .setName(name)
                .build();

        networkLayer.send(342, configUserRead, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbcfg.ConfigUserReadResponse
                        .parseFrom(packet1.body))));
    }

    public void addUserConfig(String name, @NonNull String cfg, @NonNull final ProtoSendCallback<Pbcfg.ConfigUserAddResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Encoded the same way as writeUserConfig, but sent under command 343.
        ByteString bytesCfg = ByteString.copyFrom(cfg.getBytes());
        Pbcfg.ConfigUserAdd configUserAdd = Pbcfg.ConfigUserAdd.newBuilder()
                .setName(name)
                .setCfg(bytesCfg)
                .build();

        networkLayer.send(343, configUserAdd, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbcfg.ConfigUserAddResponse
                        .parseFrom(packet1.body))));
    }

    public void delUserConfig(String name, ArrayList<String> keys, @NonNull final ProtoSendCallback<Pbcfg.ConfigUserDelResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Deletes the given keys from the named config under command 344.
        Pbcfg.ConfigUserDel configUserDel = Pbcfg.ConfigUserDel.newBuilder()
                .setName(name)
                .addAllKeys(keys)
                .build();

        networkLayer.send(344, configUserDel, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbcfg.ConfigUserDelResponse
                        .parseFrom(packet1.body))));
    }

    public void addFriendToBlack(long uid, @NonNull final ProtoSendCallback<Pbfriend.FriendsToBlackResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // The uid parameter is the user to add to the list and hides the presenter's own uid
        // field.
        Pbfriend.FriendsToBlack friendsToBlack = Pbfriend.FriendsToBlack.newBuilder()
                .setUid(uid)
                .build();

        networkLayer.send(787, friendsToBlack, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbfriend.FriendsToBlackResponse
                        .parseFrom(packet1.body))));
    }

    public void removeFriend(List<Long> uids, int saveMessage, @NonNull final ProtoSendCallback<Pbfriend.FriendsRemoveResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // saveMessage is sent in the relations field, and every uid in the list goes into one
        // request.
        Pbfriend.FriendsRemove friendsRemove = Pbfriend.FriendsRemove.newBuilder()
                .addAllUid(uids)
                .setRelations(saveMessage)
                .build();

        networkLayer.send(788, friendsRemove, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbfriend.FriendsRemoveResponse
                        .parseFrom(packet1.body))));
    }

    /**
     * 获取离线消息数量
     */
    public void getOfflineMessageCount(@NonNull final ProtoSendCallback<Pbmsg.MessagePullNewMessageCountResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // The request has no fields; the server answers from the session alone.
        Pbmsg.MessagePullNewMessageCount mc = Pbmsg.MessagePullNewMessageCount.newBuilder().build();
        networkLayer.send(518, mc, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.MessagePullNewMessageCountResponse
                        .parseFrom(packet1.body))));
    }


    /**
     * 更新最后一次拉取离线消息的时间
     */
    public void updateOfflineGetTime(int time, @NonNull final ProtoSendCallback<Pbmsg.MessageUpdatePullNewMessageTimeResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // time is sent as tm; the reply is parsed as MessageUpdatePullNewMessageTimeResponse.
        Pbmsg.MessageUpdatePullNewMessageTime upnmt = Pbmsg.MessageUpdatePullNewMessageTime
                .newBuilder().setTm(time).build();

        networkLayer.send(519, upnmt, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.MessageUpdatePullNewMessageTimeResponse
                        .parseFrom(packet1.body))));
    }


    public void getOfflineMessageContent(boolean isGroup, long fid, long gid,
                                         int count, Long mid, @NonNull final ProtoSendCallback<Pbmsg.MessageOfflineResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbct.LimitMid.Builder builder = Pbct.LimitMid.newBuilder().setCount(count);

        // A null or zero mid leaves the limit id unset, so only the count is sent. Example: mid
        // null and count 20 send count 20 with no id; mid 300 sends id 300.
        if (mid != null && mid != 0) {
            builder.setId(mid);
        }

        Pbct.LimitMid fromMid = builder.build();

        // For groups the gid replaces fid as the target, so the fid argument is only used for
        // private chats.
        fid = isGroup ? gid : fid;
        Pbct.IdTypes idt = isGroup ? Pbct.IdTypes.IT_Group : Pbct.IdTypes.IT_Uid;

        Pbmsg.MessageOffline messageOffline = Pbmsg.MessageOffline.newBuilder()
                .setFid(fid)
                .setIt(idt)
                .setLimit(fromMid)
                .build();

        networkLayer.send(515, messageOffline, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.MessageOfflineResponse
                        .parseFrom(packet1.body))));
    }


    /**
     * 反馈消息已收到
     */
    public void feedbackReceived(long gid, long uid, @NonNull Long mid, @NonNull final ProtoSendCallback<Pbmsg.MessageReadResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // Marks one message as received: status MS_Received with the single-mid tag type. Unboxing
        // the Long mid throws if null is passed despite the annotation.
        Pbmsg.MessageStatus ms = Pbmsg.MessageStatus.MS_Received;
        Pbmsg.MessageTagReadTypes mtrt = Pbmsg.MessageTagReadTypes.MTRT_Mid;

        Pbmsg.MessageRead messageRead = Pbmsg.MessageRead.newBuilder()
                .setGid(gid)
                .setUid(uid)
                .setMs(ms)
                .setMtrt(mtrt)
                .addMids(mid)
                .build();

        // Command 516 is shared by the four read and receive feedback methods; only the status and
        // tag type differ.
        networkLayer.send(516, messageRead, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.MessageReadResponse
                        .parseFrom(packet1.body))));
    }


    /**
     * 反馈消息已读
     */
    public void feedbackRead(long gid, long uid, @NonNull Long mid, @NonNull final ProtoSendCallback<Pbmsg.MessageReadResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // Same request as feedbackReceived, but with status MS_Read.
        Pbmsg.MessageStatus ms = Pbmsg.MessageStatus.MS_Read;
        Pbmsg.MessageTagReadTypes mtrt = Pbmsg.MessageTagReadTypes.MTRT_Mid;

        Pbmsg.MessageRead messageRead = Pbmsg.MessageRead.newBuilder()
                .setGid(gid)
                .setUid(uid)
                .setMs(ms)
                .setMtrt(mtrt)
                .addMids(mid)
                .build();

        networkLayer.send(516, messageRead, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.MessageReadResponse
                        .parseFrom(packet1.body))));
    }

    /**
     * 对同一范围的消息所对应的mid，反馈消息已读
     */
    public void feedbackReadRange(long gid, long uid, @NonNull List<Long> mids, @NonNull final ProtoSendCallback<Pbmsg.MessageReadResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbmsg.MessageStatus ms = Pbmsg.MessageStatus.MS_Read;
        //需要传范围，故不是 MessageTagReadTypes.MTRT_Mid
        Pbmsg.MessageTagReadTypes mtrt = Pbmsg.MessageTagReadTypes.MTRT_Mids;

        // addAllMids sends every mid in the list in one request under the MTRT_Mids tag type.
        Pbmsg.MessageRead messageRead = Pbmsg.MessageRead.newBuilder()
                .setGid(gid)
                .setUid(uid)
                .setMs(ms)
                .setMtrt(mtrt)
                .addAllMids(mids)
                .build();

        networkLayer.send(516, messageRead, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.MessageReadResponse
                        .parseFrom(packet1.body))));
    }

    /**
     * 对同一范围的消息所对应的mid，反馈消息已接收
     */
    public void feedbackReceiveRange(long gid, long uid, @NonNull List<Long> mids, @NonNull final ProtoSendCallback<Pbmsg.MessageReadResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // Same as feedbackReadRange, but with status MS_Received.
        Pbmsg.MessageStatus ms = Pbmsg.MessageStatus.MS_Received;
        //需要传范围，故不是 MessageTagReadTypes.MTRT_Mid
        Pbmsg.MessageTagReadTypes mtrt = Pbmsg.MessageTagReadTypes.MTRT_Mids;

        Pbmsg.MessageRead messageRead = Pbmsg.MessageRead.newBuilder()
                .setGid(gid)
                .setUid(uid)
                .setMs(ms)
                .setMtrt(mtrt)
                .addAllMids(mids)
                .build();

        networkLayer.send(516, messageRead, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.MessageReadResponse
                        .parseFrom(packet1.body))));
    }

    /**
     * Code-based login with type LT_WECHAT. Nothing is hashed, and this.uid is not set.
     */
    public void weChatLogin(long inviter, @NonNull String code, @NonNull final ProtoSendCallback<Pbuser.LoginResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        String device = CommonUtils.Companion.getDeviceName();
        String deviceid = CommonUtils.Companion.getDeviceId();

        Pbuser.LoginInfo info = Pbuser.LoginInfo.newBuilder()
                .setOs(OS)
                .setDevice(device)
                .setDeviceid(deviceid)
                .setDevicetoken(PushRegistrar.getInstance().getPushToken())
                .setFirm(PushRegistrar.getInstance().getDeviceFirm())
                .setVersion(String.valueOf(APP.Companion.getVersionCode()))
                .build();

        int now = DateHelper.helper.currentSeconds();
        Pbuser.WeChatLogin weChatLogin = Pbuser.WeChatLogin.newBuilder()
                .setInviter(inviter)
                .setCode(code)
                .build();

        Pbuser.Login login = Pbuser.Login.newBuilder()
                .setInfo(info)
                .setTm(now)
                .setLogintype(Pbuser.LoginTypes.LT_WECHAT)
                .setWechat(weChatLogin)
                .build();

        networkLayer.send(257, login, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.LoginResponse.parseFrom(packet1.body))));
    }

    public void recallMessage(boolean isGroup, long fid, long tid, long mid,
                              @NonNull final ProtoSendCallback<Pbmsg.MessageRecallResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbct.IdTypes idt = isGroup ? Pbct.IdTypes.IT_Group : Pbct.IdTypes.IT_Uid;
        // In a private chat, tid replaces fid, so the target is the group id or the peer user id.
        fid = isGroup ? fid : tid;
        Pbmsg.MessageRecall messageRecall = Pbmsg.MessageRecall.newBuilder()
                .setIt(idt)
                .setTid(fid)
                .setMid(mid)
                .build();

        networkLayer.send(520, messageRecall, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.MessageRecallResponse
                        .parseFrom(packet1.body))));
    }

    public void queryHaveRead(boolean isGroup, long fid, long tid, @NonNull List<Long> mids,
                              @NonNull final ProtoSendCallback<Pbmsg.QueryMessageReadInfoResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbct.IdTypes idt = isGroup ? Pbct.IdTypes.IT_Group : Pbct.IdTypes.IT_Uid;
        // Same target rule as recallMessage; all mids are asked about in one request under command
        // 517.
        fid = isGroup ? fid : tid;
        Pbmsg.QueryMessageReadInfo messageRecall = Pbmsg.QueryMessageReadInfo.newBuilder()
                .setIt(idt)
                .setTid(fid)
                .addAllMids(mids)
                .build();

        networkLayer.send(517, messageRecall, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbmsg.QueryMessageReadInfoResponse
                        .parseFrom(packet1.body))));
    }


    public void setFriendGroup(long fid, @NonNull String data, @NonNull final ProtoSendCallback<Pbfriend.FriendsSetsModifyResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The data string becomes bytes with the platform default charset before it is sent.
        ByteString byteHistory = ByteString.copyFrom(data.getBytes());

        Pbfriend.FriendsSetsModify friendsSetsModify = Pbfriend.FriendsSetsModify.newBuilder()
                .setFid(fid)
                .setData(byteHistory)
                .build();

        networkLayer.send(789, friendsSetsModify, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbfriend.FriendsSetsModifyResponse
                        .parseFrom(packet1.body))));
    }

    public void delFriendGroup(long fid, ArrayList<String> fields, @NonNull final ProtoSendCallback<Pbfriend.FriendsSetsDelResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Removes the listed fields for friend fid under command 790.
        Pbfriend.FriendsSetsDel friendsSetsDel = Pbfriend.FriendsSetsDel.newBuilder()
                .setFid(fid)
                .addAllFields(fields)
                .build();

        networkLayer.send(790, friendsSetsDel, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbfriend.FriendsSetsDelResponse
                        .parseFrom(packet1.body))));
    }


    public void setUserPhone(String phone, String zone, String mob, String passwd,
                             @NonNull final ProtoSendCallback<Pbuser.UserSetPhoneResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The password is sent as given, unlike the login methods, which hash it with a timestamp
        // first.
        Pbuser.UserSetPhone userSetPhone = Pbuser.UserSetPhone.newBuilder()
                .setPhone(phone)
                .setZone(zone)
                .setMob(mob)
                .setPasswd(passwd)
                .build();

        networkLayer.send(774, userSetPhone, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserSetPhoneResponse
                        .parseFrom(packet1.body))));
    }

    public void setUserPassword(String phone, String zone, String mob, String passwd,
                                @NonNull final ProtoSendCallback<Pbuser.UserSetPasswordResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The builder result is named userSetPhone, but it is a UserSetPassword sent under command
        // 775. passwd is not hashed.
        Pbuser.UserSetPassword userSetPhone = Pbuser.UserSetPassword.newBuilder()
                .setPhone(phone)
                .setZone(zone)
                .setMob(mob)
                .setPasswd(passwd)
                .build();

        networkLayer.send(775, userSetPhone, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserSetPasswordResponse
                        .parseFrom(packet1.body))));
    }

    public void setUserName(String name, @NonNull final ProtoSendCallback<Pbuser.UserSetInfoResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Command 773 is shared by every setUser... method that uses UserSetInfo. Each one adds a
        // value only to its own repeated field.
        Pbuser.UserSetInfo userSetInfo = Pbuser.UserSetInfo.newBuilder()
                .addName(name)
                .build();

        networkLayer.send(773, userSetInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserSetInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void setUserGender(int gender, @NonNull final ProtoSendCallback<Pbuser.UserSetInfoResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Only the gender field gets a value; the other UserSetInfo fields are left empty.
        Pbuser.UserSetInfo userSetInfo = Pbuser.UserSetInfo.newBuilder()
                .addGender(gender)
                .build();

        networkLayer.send(773, userSetInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserSetInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void setUserAvatar(String s, @NonNull final ProtoSendCallback<Pbuser.UserSetInfoResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbuser.UserSetInfo.Builder builder = Pbuser.UserSetInfo.newBuilder();
        // The avatar string is added as the single entry of its field.
        builder.addAvatar(s);

        Pbuser.UserSetInfo userSetInfo = builder.build();
        networkLayer.send(773, userSetInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserSetInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void setUserState(int stateEtm, int stateAccess, String setState, @NonNull final ProtoSendCallback<Pbwy.WyUserStateSetResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The expiry, access value and state text are sent unchanged under command 20737.
        Pbwy.WyUserStateSet wyUserStateSet = Pbwy.WyUserStateSet.newBuilder()
                .setStateEtm(stateEtm)
                .setStateAccess(stateAccess)
                .setState(setState)
                .build();

        networkLayer.send(20737, wyUserStateSet, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyUserStateSetResponse
                        .parseFrom(packet1.body))));
    }

    public void queryUserState(ArrayList<Long> uids, @NonNull final ProtoSendCallback<Pbwy.WyUserStateQueryResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // All uids go into one state query under command 20738.
        Pbwy.WyUserStateQuery wyUserStateQuery = Pbwy.WyUserStateQuery.newBuilder().addAllUids(uids).build();

        networkLayer.send(20738, wyUserStateQuery, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyUserStateQueryResponse
                        .parseFrom(packet1.body))));
    }

    public void dismissGroup(long gid, int gt, @NonNull final ProtoSendCallback<Pbgroup.GroupDismissResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // gt is sent in the tp field.
        Pbgroup.GroupDismiss groupDismiss = Pbgroup.GroupDismiss.newBuilder()
                .setGid(gid)
                .setTp(gt)
                .build();

        networkLayer.send(16415, groupDismiss, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupDismissResponse
                        .parseFrom(packet1.body))));
    }


    public void setUserBirthday(int birthday, @NonNull final ProtoSendCallback<Pbuser.UserSetInfoResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbuser.UserSetInfo.Builder builder = Pbuser.UserSetInfo.newBuilder();
        // birthday is an int, added as the only entry of the birthday field.
        builder.addBirthday(birthday);

        Pbuser.UserSetInfo userSetInfo = builder.build();
        networkLayer.send(773, userSetInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserSetInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void createWoYuePost(CreateWyData createWyData, @NonNull final ProtoSendCallback<Pbwy.WyCreatePostResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Latitude and longitude are copied into a Location that becomes the geom field, while the
        // place name goes into geon.
        Pbct.Location location = Pbct.Location.newBuilder()
                .setLatitude(createWyData.getLatitude())
                .setLongitude(createWyData.getLongitude())
                .build();

        // The extra data object is turned into JSON with Gson and sent as bytes in the platform
        // default charset.
        ByteString data = ByteString.copyFrom(new Gson().toJson(createWyData.getData()).getBytes());

        Pbwy.WyCreatePost wyCreatePost = Pbwy.WyCreatePost.newBuilder()
                .setSubject(createWyData.getSubject())//主题
                .setCategory(createWyData.getCategory())
                .setTm(createWyData.getStartTime())//活动开始时间
                .setEtm(createWyData.getEndTime())//活动结束时间
                .setCity(createWyData.getCity())//城市
                .setCityid(createWyData.getCityCode())//城市ID
                .setGeon(createWyData.getGeom())//地址名称
                .setGeom(location)//坐标
                .setPt(createWyData.getPostTypes())//帖子类型
                .setGender(createWyData.getGenderTypes())
                .setNmin(createWyData.getNminPeople())
                .setNmax(createWyData.getNmaxPeople())
                .setData(data)
                .setJt(createWyData.getJoinTypes())
                .setDecription(createWyData.getDecription())
                .addAllImages(createWyData.getImgs())
                .setCompanion(createWyData.getCompanion())
                .setGroupname(createWyData.getGroupName())
                .build();

        networkLayer.send(20481, wyCreatePost, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyCreatePostResponse
                        .parseFrom(packet1.body))));
    }

    public void queryWyPost(long gid, @NonNull final ProtoSendCallback<Pbwy.WyQueryPostResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Reads one post by group id under command 20482.
        Pbwy.WyQueryPost wyQueryPost = Pbwy.WyQueryPost.newBuilder().setGid(gid)
                .build();

        networkLayer.send(20482, wyQueryPost, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyQueryPostResponse
                        .parseFrom(packet1.body))));
    }

    public void queryWyPostByGids(ArrayList<Long> gids, @NonNull final ProtoSendCallback<Pbwy.WyQueryPost2Response> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Several posts are read in one request; the reply type differs from queryWyPost.
        Pbwy.WyQueryPost2 wyQueryPost2 = Pbwy.WyQueryPost2.newBuilder()
                .addAllGid(gids)
                .build();

        networkLayer.send(20487, wyQueryPost2, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyQueryPost2Response
                        .parseFrom(packet1.body))));
    }

    public void queryFilterWyPosts(ArrayList<String> category, WyFilterQuery wfq, int count, long id,
                                   @NonNull final ProtoSendCallback<Pbwy.WyQueryPostsResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The search centre comes from the filter's coordinates. count and id together form the
        // paging window.
        Pbct.Location loc = Pbct.Location.newBuilder()
                .setLatitude(wfq.getLatitude())
                .setLongitude(wfq.getLongitude())
                .build();

        Pbct.LimitID limitid = Pbct.LimitID.newBuilder().setCount(count).setId(id).build();

        Pbwy.WyQueryPosts wyQueryPosts = Pbwy.WyQueryPosts.newBuilder()
                .setPts(wfq.getPostType())//帖子类型
                .setGts(wfq.getGenderType())//性别类型
                .setSt(wfq.getSortType())//排序类型
                .setLoc(loc)
                .setLimitid(limitid)
                .setVvts(wfq.getVideoType())
                .addAllCategorys(category)
                .addAllCityids(wfq.getCityIds())
                .build();

        networkLayer.send(20483, wyQueryPosts, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyQueryPostsResponse
                        .parseFrom(packet1.body))));
    }

    public void applyWy(long gid, String gName, int companion, long inviter, @NonNull final ProtoSendCallback<Pbwy.WyJoinResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The group id and name travel together as an IdName. companion and inviter are sent
        // unchanged.
        Pbct.IdName group = Pbct.IdName.newBuilder().setName(gName).setId(gid).build();

        Pbwy.WyJoin wyJoin = Pbwy.WyJoin.newBuilder()
                .setGroup(group)
                .setCompanion(companion)
                .setInviter(inviter)
                .build();

        networkLayer.send(20484, wyJoin, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyJoinResponse
                        .parseFrom(packet1.body))));
    }

    public void cancelApplyWy(long gid, @NonNull final ProtoSendCallback<Pbwy.WyCancelApplyResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Withdraws the request for group gid under command 20486.
        Pbwy.WyCancelApply wyCancelApply = Pbwy.WyCancelApply.newBuilder()
                .setGid(gid)
                .build();

        networkLayer.send(20486, wyCancelApply, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyCancelApplyResponse
                        .parseFrom(packet1.body))));
    }

    public void leaveWy(long gid, @NonNull final ProtoSendCallback<Pbwy.WyLeaveResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Leaves group gid under command 20485.
        Pbwy.WyLeave wyLeave = Pbwy.WyLeave.newBuilder()
                .setGid(gid)
                .build();

        networkLayer.send(20485, wyLeave, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyLeaveResponse
                        .parseFrom(packet1.body))));
    }

    public void queryMyWyPosts(long id, int count, int ongoing, @NonNull final ProtoSendCallback<Pbwy.WyMyPostsResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Paging uses count and id. ongoing picks which posts are listed and goes into the request
        // unchanged.
        Pbct.LimitID limitid = Pbct.LimitID.newBuilder().setCount(count).setId(id).build();

        Pbwy.WyMyPosts wyMyPosts = Pbwy.WyMyPosts.newBuilder()
                .setLimit(limitid)
                //是否进行中的
                .setOngoing(ongoing)
                .build();

        networkLayer.send(20490, wyMyPosts, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyMyPostsResponse
                        .parseFrom(packet1.body))));
    }

    public void queryMyJoinWyPosts(long id, int count, int ongoing, @NonNull final ProtoSendCallback<Pbwy.WyMyJoinPostsResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Same paging and ongoing handling as queryMyWyPosts, but under command 20489.
        Pbct.LimitID limitid = Pbct.LimitID.newBuilder().setCount(count).setId(id).build();

        Pbwy.WyMyJoinPosts wyMyJoinPosts = Pbwy.WyMyJoinPosts.newBuilder()
                .setLimit(limitid)
                //是否进行中的
                .setOngoing(ongoing)
                .build();

        networkLayer.send(20489, wyMyJoinPosts, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyMyJoinPostsResponse
                        .parseFrom(packet1.body))));
    }

    public void queryMyApplyWyPosts(long id, int count, @NonNull final ProtoSendCallback<Pbwy.WyMyApplyPostsResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Only the paging window is sent; there is no ongoing filter here.
        Pbct.LimitID limitid = Pbct.LimitID.newBuilder().setCount(count).setId(id).build();

        Pbwy.WyMyApplyPosts wyMyApplyPosts = Pbwy.WyMyApplyPosts.newBuilder()
                .setLimit(limitid)
                .build();

        networkLayer.send(20488, wyMyApplyPosts, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyMyApplyPostsResponse
                        .parseFrom(packet1.body))));
    }

    public void querySysConfig(List<String> names, int mtm, @NonNull final ProtoSendCallback<Pbcfg.ConfigSysQueryResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The names are sent together with mtm under command 16.
        Pbcfg.ConfigSysQuery configSysQuery = Pbcfg.ConfigSysQuery.newBuilder().addAllNames(names)
                .setMtm(mtm)
                .build();

        networkLayer.send(16, configSysQuery, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbcfg.ConfigSysQueryResponse
                        .parseFrom(packet1.body))));
    }

    public void wyReport(long id, Pbct.IdTypes idTypes, String content, @NonNull final ProtoSendCallback<Pbwy.WyAccuseResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The target id, its id type and the report text are sent as given.
        Pbwy.WyAccuse wyAccuse = Pbwy.WyAccuse.newBuilder()
                .setTid(id)
                .setIt(idTypes)
                .setContent(content)
                .build();

        networkLayer.send(20497, wyAccuse, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyAccuseResponse
                        .parseFrom(packet1.body))));
    }

    public void wyPostEvaluate(long uid, long gid, int grade, ArrayList<String> labels, @NonNull final ProtoSendCallback<Pbwy.WyGradeUserResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The user, group, grade and labels are sent in one request under command 20491.
        Pbwy.WyGradeUser wyGradeUser = Pbwy.WyGradeUser.newBuilder()
                .setUid(uid)
                .setGid(gid)
                .setGrade(grade)
                .addAllLabels(labels)
                .build();

        networkLayer.send(20491, wyGradeUser, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyGradeUserResponse
                        .parseFrom(packet1.body))));
    }

    public void queryWyUserInfoByUids(ArrayList<Long> uids, @NonNull final ProtoSendCallback<Pbwy.WyQueryUserInfoResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // All uids go into one request under command 20492.
        Pbwy.WyQueryUserInfo wyQueryUserInfo = Pbwy.WyQueryUserInfo.newBuilder()
                .addAllUids(uids)
                .build();

        networkLayer.send(20492, wyQueryUserInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyQueryUserInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void wyPostInvite(long gid, String gName, ArrayList<Long> uids, @NonNull final ProtoSendCallback<Pbwy.WyInviteResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The group is sent as an IdName, together with every uid to invite.
        Pbct.IdName group = Pbct.IdName.newBuilder().setName(gName).setId(gid).build();

        Pbwy.WyInvite wyInvite = Pbwy.WyInvite.newBuilder()
                .setGroup(group)
                .addAllUids(uids)
                .build();

        networkLayer.send(20499, wyInvite, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyInviteResponse
                        .parseFrom(packet1.body))));
    }

    public void wyPostAgreeApply(long gid, String gName, long uid, String uName, boolean isAgree, @NonNull final ProtoSendCallback<Pbwy.WyAgreeApplyResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbct.IdName group = Pbct.IdName.newBuilder().setName(gName).setId(gid).build();
        Pbct.UidName user = Pbct.UidName.newBuilder().setUid(uid).setName(uName).build();

        Pbwy.WyAgreeApply wyAgreeApply = Pbwy.WyAgreeApply.newBuilder()
                .setGroup(group)
                .setUser(user)
                .setRefuse(isAgree ? 0 : 1)
                .build();

        networkLayer.send(20500, wyAgreeApply, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyAgreeApplyResponse
                        .parseFrom(packet1.body))));
    }

    public void verificationUserIdCard(String front, String back, @NonNull final ProtoSendCallback<Pbwy.WyUserSetIdcardResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The front and back strings are sent as given under command 20501.
        Pbwy.WyUserSetIdcard wyUserSetIdcard = Pbwy.WyUserSetIdcard.newBuilder()
                .setFront(front)
                .setBack(back)
                .build();

        networkLayer.send(20501, wyUserSetIdcard, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyUserSetIdcardResponse
                        .parseFrom(packet1.body))));
    }

    public void recordingImageVideo(String video, @NonNull final ProtoSendCallback<Pbwy.WyUserSetVideoResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The video string is sent as given under command 20502.
        Pbwy.WyUserSetVideo wyUserSetVideo = Pbwy.WyUserSetVideo.newBuilder()
                .setVideo(video)
                .build();

        networkLayer.send(20502, wyUserSetVideo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyUserSetVideoResponse
                        .parseFrom(packet1.body))));
    }

    public void wyUserOfState(Pbwy.SortTypes sortTypes, double mLatitude, double mLongitude, int count, int id, String state,
                              @NonNull final ProtoSendCallback<Pbwy.WyUsersOfStateResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Sorting, location, paging (id, count) and the state text make up the query. id is an int
        // here, while most paging ids in this class are long.
        Pbct.Location loc = Pbct.Location.newBuilder()
                .setLatitude(mLatitude)
                .setLongitude(mLongitude)
                .build();

        Pbct.LimitID limitId = Pbct.LimitID.newBuilder()
                .setId(id)
                .setCount(count)
                .build();

        Pbwy.WyUsersOfState wyUsersOfState = Pbwy.WyUsersOfState.newBuilder()
                .setSt(sortTypes)
                .setLoc(loc)
                .setLimit(limitId)
                .setState(state)
                .build();

        networkLayer.send(20498, wyUsersOfState, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyUsersOfStateResponse
                        .parseFrom(packet1.body))));
    }

    public void getGroupMessage(int count, int id, @NonNull final ProtoSendCallback<Pbgroup.GroupPendingApplicationsResponse> callback) {
        // No connection check is made before this send. Paging uses count and id, and the reply is
        // parsed as GroupPendingApplicationsResponse.
        Pbct.LimitID limitId = Pbct.LimitID.newBuilder()
                .setId(id)
                .setCount(count)
                .build();

        Pbgroup.GroupPendingApplications groupPendingApplications = Pbgroup.GroupPendingApplications.newBuilder()
                .setLimit(limitId)
                .build();

        networkLayer.send(1032, groupPendingApplications, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupPendingApplicationsResponse
                        .parseFrom(packet1.body))));
    }

    public void groupMyApplications(int count, int id, @NonNull final ProtoSendCallback<Pbgroup.GroupMyApplicationsResponse> callback) {
        Pbct.LimitID limitId = Pbct.LimitID.newBuilder()
                .setId(id)
                .setCount(count)
                .build();

        // Same paging as getGroupMessage, but under command 1033.
        Pbgroup.GroupMyApplications groupMyApplications = Pbgroup.GroupMyApplications.newBuilder()
                .setLimit(limitId)
                .build();

        networkLayer.send(1033, groupMyApplications, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupMyApplicationsResponse
                        .parseFrom(packet1.body))));
    }

    public void setGroupInfo(@NonNull Pbgroup.GroupSetGroupInfo groupSetGroupInfo, @NonNull final ProtoSendCallback<Pbgroup.GroupSetGroupInfoResponse> callback) {
        // The caller builds the whole GroupSetGroupInfo; it is sent unchanged under command 1034.
        networkLayer.send(1034, groupSetGroupInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupSetGroupInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void ignoreGroupApply(long gid, long uid, @NonNull final ProtoSendCallback<Pbgroup.GroupIgnoreApplyResponse> callback) {
        // Sends the gid and uid pair under command 1028, with no connection check first.
        Pbgroup.GroupIgnoreApply groupIgnoreApply = Pbgroup.GroupIgnoreApply.newBuilder()
                .setGid(gid)
                .setUid(uid)
                .build();

        networkLayer.send(1028, groupIgnoreApply, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbgroup.GroupIgnoreApplyResponse
                        .parseFrom(packet1.body))));
    }

    public void checkWyPostIsApplied(long gid, @NonNull final ProtoSendCallback<Pbwy.WyIsMyApplicationResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Asks about one group id under command 20504.
        Pbwy.WyIsMyApplication wyIsMyApplication = Pbwy.WyIsMyApplication.newBuilder()
                .setGid(gid)
                .build();

        networkLayer.send(20504, wyIsMyApplication, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyIsMyApplicationResponse
                        .parseFrom(packet1.body))));
    }

    public void weChatMobLogin(int birthday, long inviter, @NonNull String code, String phone, String zone, String mob,
                               String passwd, int gender, String name, String avatar, @NonNull final ProtoSendCallback<Pbuser.LoginResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Code-plus-phone login with type LT_WECHAT_MOB. The password is sent as given, and
        // this.uid is not set.
        String device = CommonUtils.Companion.getDeviceName();
        String deviceid = CommonUtils.Companion.getDeviceId();

        Pbuser.LoginInfo loginInfo = Pbuser.LoginInfo.newBuilder()
                .setOs(OS)
                .setDevice(device)
                .setDeviceid(deviceid)
                .setDevicetoken(PushRegistrar.getInstance().getPushToken())
                .setFirm(PushRegistrar.getInstance().getDeviceFirm())
                .setVersion(String.valueOf(APP.Companion.getVersionCode()))
                .build();

        int now = DateHelper.helper.currentSeconds();

        // Gender, name and avatar are grouped in a nested WeChatUser inside the login payload.
        Pbuser.WeChatUser weChatUser = Pbuser.WeChatUser.newBuilder()
                .setGender(gender)
                .setName(name)
                .setAvatar(avatar)
                .build();

        Pbuser.WeChatMobLogin weChatMobLogin = Pbuser.WeChatMobLogin.newBuilder()
                .setBirthday(birthday)
                .setInviter(inviter)
                .setCode(code)
                .setPhone(phone)
                .setZone(zone)
                .setMob(mob)
                .setPasswd(passwd)
                .setWcuser(weChatUser)
                .build();

        Pbuser.Login login = Pbuser.Login.newBuilder()
                .setInfo(loginInfo)
                .setTm(now)
                .setLogintype(Pbuser.LoginTypes.LT_WECHAT_MOB)
                .setWcmob(weChatMobLogin)
                .build();

        networkLayer.send(257, login, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.LoginResponse.parseFrom(packet1.body))));
    }

    public void setUserLocation(String country, String province, String city, @NonNull final ProtoSendCallback<Pbuser.UserSetInfoResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Unlike the other setUser... methods, this fills three fields of one UserSetInfo in a
        // single request.
        Pbuser.UserSetInfo userSetInfo = Pbuser.UserSetInfo.newBuilder()
                .addCountry(country)
                .addProvince(province)
                .addCity(city)
                .build();

        networkLayer.send(773, userSetInfo, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserSetInfoResponse
                        .parseFrom(packet1.body))));
    }

    public void wyPostInviteRefuse(Pbct.WyPostBasicInfo basicInfo, long fid, @NonNull final ProtoSendCallback<Pbwy.WyInviteRefuseResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The fid argument goes into the uid field, next to the post's basic info.
        Pbwy.WyInviteRefuse wyInviteRefuse = Pbwy.WyInviteRefuse.newBuilder()
                .setGroup(basicInfo)
                .setUid(fid)
                .build();

        networkLayer.send(20507, wyInviteRefuse, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyInviteRefuseResponse
                        .parseFrom(packet1.body))));
    }

    public void queryUserWyPosts(long uid, int ongoing, int count, long id, @NonNull final ProtoSendCallback<Pbwy.WyQueryPostsOfUserResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Lists the posts of user uid, with the same ongoing filter and paging as the other post
        // queries.
        Pbct.LimitID limitid = Pbct.LimitID.newBuilder().setCount(count).setId(id).build();

        Pbwy.WyQueryPostsOfUser wyQueryPostsOfUser = Pbwy.WyQueryPostsOfUser.newBuilder()
                .setUid(uid)
                .setOngoing(ongoing)
                .setLimitid(limitid)
                .build();

        networkLayer.send(20505, wyQueryPostsOfUser, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyQueryPostsOfUserResponse
                        .parseFrom(packet1.body))));
    }

    public void queryMyScoreLogs(int count, long id, @NonNull final ProtoSendCallback<Pbwy.WyQueryMyScoreLogsResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Only the paging window is sent, under command 20508.
        Pbct.LimitID limitid = Pbct.LimitID.newBuilder().setCount(count).setId(id).build();

        Pbwy.WyQueryMyScoreLogs wyQueryMyScoreLogs = Pbwy.WyQueryMyScoreLogs.newBuilder()
                .setLimit(limitid)
                .build();

        networkLayer.send(20508, wyQueryMyScoreLogs, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyQueryMyScoreLogsResponse
                        .parseFrom(packet1.body))));
    }

    public void woyueRemoveMember(long gid, Pbct.UidName user, @NonNull final ProtoSendCallback<Pbwy.WyKickoutResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // Removes the given user from group gid under command 20503.
        Pbwy.WyKickout wyKickout = Pbwy.WyKickout.newBuilder().setGid(gid).setUser(user)
                .build();

        networkLayer.send(20503, wyKickout, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyKickoutResponse
                        .parseFrom(packet1.body))));

    }

    public void setDeviceToken(String deviceToken, @NonNull final ProtoSendCallback<Pbuser.UserSetDeviceTokenResponse> callback) {
        if (feedbackUnConnection(callback)) {
            return;
        }

        // The firm value comes from PushRegistrar, next to the token passed in.
        Pbuser.UserSetDeviceToken userSetDeviceToken = Pbuser.UserSetDeviceToken.newBuilder()
                .setDevicetoken(deviceToken)
                .setFirm(PushRegistrar.getInstance().getDeviceFirm())
                .build();

        networkLayer.send(776, userSetDeviceToken, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserSetDeviceTokenResponse.parseFrom(packet1.body))));
    }

    public void userLogout(@NonNull final ProtoSendCallback<Pbuser.UserLogoutResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // The logout request is empty and sent under command 258. The connection and retry state
        // are not changed here.
        Pbuser.UserLogout logout = Pbuser.UserLogout.newBuilder()
                .build();

        networkLayer.send(258, logout, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserLogoutResponse
                        .parseFrom(packet1.body))));
    }


    public void queryCitysConfig(int tm, @NonNull final ProtoSendCallback<Pbcfg.ConfigQueryCitysResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // tm is the only field, sent under command 345.
        Pbcfg.ConfigQueryCitys citys = Pbcfg.ConfigQueryCitys.newBuilder()
                .setTm(tm)
                .build();

        networkLayer.send(345, citys, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbcfg.ConfigQueryCitysResponse
                        .parseFrom(packet1.body))));
    }


    public void queryRtc(long uid, long mid, Pbct.P2pMediaTypes mediaType, @NonNull final ProtoSendCallback<Pbp2p.P2pMakeP2PQueryResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // Asks the server about a call to uid, for message mid and the given media type, under
        // command 801.
        Pbp2p.P2pMakeP2PQuery query = Pbp2p.P2pMakeP2PQuery.newBuilder()
                .setUid(uid)
                .setMid(mid)
                .setM(mediaType)
                .build();

        networkLayer.send(801, query, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbp2p.P2pMakeP2PQueryResponse
                        .parseFrom(packet1.body))));
    }


    public void feedbackRtcCallIn(long uid, long mid, String deviceId, Pbct.P2pMediaTypes mediaType, Pbp2p.P2PApproves currState,
                                  @NonNull final ProtoSendCallback<Pbp2p.P2pMakeP2PApproveResponse> callback) {

        // Sends the answer to an incoming call, currState, under command 803, without first
        // checking the connection.
        Pbp2p.P2pMakeP2PApprove approve = Pbp2p.P2pMakeP2PApprove.newBuilder()
                .setUid(uid)
                .setMid(mid)
                .setM(mediaType)
                .setDeviceid(deviceId)
                .setApply(currState)
                .build();

        networkLayer.send(803, approve, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbp2p.P2pMakeP2PApproveResponse
                        .parseFrom(packet1.body))));
    }


    public void cancelRtcCall(long uid, long mid, Pbct.P2pMediaTypes mediaType,
                              @NonNull final ProtoSendCallback<Pbp2p.P2pCancelCallResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // Cancels the call identified by uid, mid and media type under command 807.
        Pbp2p.P2pCancelCall cancelCall = Pbp2p.P2pCancelCall.newBuilder()
                .setUid(uid)
                .setMid(mid)
                .setM(mediaType)
                .build();

        networkLayer.send(807, cancelCall, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbp2p.P2pCancelCallResponse
                        .parseFrom(packet1.body))));
    }

    public void rtcUpdateSdp(boolean fromCaller, long uid, long mid, String deviceId, String sdp,
                             @NonNull final ProtoSendCallback<Pbp2p.P2pUpdateSdpResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        Pbp2p.P2pUpdateSdp sdpReq = Pbp2p.P2pUpdateSdp.newBuilder()
                .setUid(uid)
                .setMid(mid)
                .setDeviceid(deviceId)
                .setCaller(fromCaller ? 0 : 1)
                .setSdp(ByteString.copyFrom(sdp.getBytes()))
                .build();

        networkLayer.send(804, sdpReq, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbp2p.P2pUpdateSdpResponse
                        .parseFrom(packet1.body))));
    }


    public void queryUsersOnlineInfo(List<Long> usersId, @NonNull final ProtoSendCallback<Pbuser.UserQueryOnlineInfoResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // All user ids go into one online-info query under command 777.
        Pbuser.UserQueryOnlineInfo infoTm = Pbuser.UserQueryOnlineInfo
                .newBuilder()
                .addAllUids(usersId)
                .build();

        networkLayer.send(777, infoTm, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbuser.UserQueryOnlineInfoResponse
                        .parseFrom(packet1.body))));
    }


    /**
     * 修改群聊的加群方式
     */
    public void setWyGroupChatJionType(long gid, Pbct.JoinTypes joinType, @NonNull final ProtoSendCallback<Pbwy.WyModifyPostJoinTypeResponse> callback) {

        if (feedbackUnConnection(callback)) {
            return;
        }

        // Sets the join type of group gid under command 20752; the reply is parsed as
        // WyModifyPostJoinTypeResponse.
        Pbwy.WyModifyPostJoinType type = Pbwy.WyModifyPostJoinType.newBuilder()
                .setGid(gid)
                .setJt(joinType)
                .build();

        networkLayer.send(20752, type, ((packet, status) -> dispose(packet, status, callback,
                packet1 -> Pbwy.WyModifyPostJoinTypeResponse
                        .parseFrom(packet1.body))));
    }
}
