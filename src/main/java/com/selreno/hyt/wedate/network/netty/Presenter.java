/*
 * Base for components talking to the server. It creates one NettyClient with itself as the
 * ConnectionListener, and a PacketRouter that writes through that client; both share
 * packageHandlerMap, keyed by request id. Subclasses implement the listener callbacks. The address
 * comes from setAddress or a connectToServer argument before dialing, and dispose turns a response
 * packet and result code into ProtoSendCallback calls on the UI thread.
 */
package com.selreno.hyt.wedate.network.netty;

import android.support.annotation.NonNull;

import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.network.presenter.ResultCallback;
import com.selreno.hyt.wedate.network.udp.PacketCodec.Packet;
import com.selreno.hyt.wedate.network.udp.PacketGate;
import com.selreno.hyt.wedate.tools.ThreadUtils;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Presenter implements ConnectionListener{

    private NettyClient nettyClient;

    protected PacketRouter networkLayer;
    protected boolean needRetry = true;

    // key 请求索引， value 请求回调
    protected ConcurrentHashMap<Integer, PacketGate> packageHandlerMap = null;

    // 连接回调
    protected ResultCallback onConnectedCallback;

    private InetSocketAddress address;
    public Presenter setAddress(InetSocketAddress address) {
        this.address = address;
        return this;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public Presenter() {
        initNetwork();
    }

    /**
     * Each object is built only when its field is null, so repeated calls keep existing ones; the
     * router comes last because it wraps the client and the map.
     */
    protected void initNetwork() {
        if (nettyClient == null) {
            nettyClient = new NettyClient(this);
        }
        if (packageHandlerMap == null) {
            packageHandlerMap = new ConcurrentHashMap<>();
        }
        if (networkLayer == null) {
            networkLayer = new PacketRouter(nettyClient, packageHandlerMap);
        }
    }

    /**
     * must call setAddress() first
     * if address is not null, you don't need to call setAddress()
     */
    public void connectToServer(InetSocketAddress address){
        if(address != null){
            this.address = address;
        }

        if(this.address == null){
            return;
        }

        // clearListener followed by setTrigger makes this presenter the client's listener again,
        // replacing any other set in the meantime.
        if(nettyClient != null){
            nettyClient.clearListener();
            nettyClient.setTrigger(this);
            nettyClient.connect(this.address);
        }
    }

    public void connectToServer(ResultCallback onConnectedCallback) {
        // No server known (none discovered by UDP): report the connection as failed.
        if (address == null) {
            // The callback learns of the failure at once and is not stored.
            onConnectedCallback.onResult(false);
            return;
        }

        if (nettyClient == null) {
            onConnectedCallback.onResult(false);
            return;
        }

        // Stored before dialing, because the outcome arrives later through the ConnectionListener
        // methods.
        this.onConnectedCallback = onConnectedCallback;
        nettyClient.clearListener();
        nettyClient.setTrigger(this);
        nettyClient.connect(address);
    }

    public void clearConnectListener(){
        this.onConnectedCallback = null;
    }

    public void clearNetworkCallback() {
        if(nettyClient != null) {
            nettyClient.clearListener();
        }
    }

    public void destroyConnect() {
        if (nettyClient != null) {
            nettyClient.clearListener();
            // close2 shuts the client's event loop, so the field is dropped. isConnected then
            // reports false, and both connectToServer overloads return without dialing.
            nettyClient.close2();
            nettyClient = null;
        }

        clearConnectListener();
    }

    public boolean isConnected() {
        if (nettyClient == null) {
            return false;
        }

        return nettyClient.getState() == NettyClient.CS_CONNECTED;
    }

    public <T extends GeneratedMessageV3> void dispose(Packet packet, int code, @NonNull ProtoSendCallback<T> callback, @NonNull ResponseParser<T> responseCallback) {
        // Uses a status parser that always yields 0, so onSucceeded receives status 0.
        this.dispose(packet, code, callback, (data) -> 0L, responseCallback);
    }

    /**
     * callback.onFinish always runs first. Code 0 parses the packet, 1 maps to 4004, 3 to 4001, and
     * any other code to 4005.
     */
    public <T extends GeneratedMessageV3> void dispose(Packet packet, int code, @NonNull ProtoSendCallback<T> callback, @NonNull StatusParser statusParser, @NonNull ResponseParser<T> responseCallback) {
        // All of this, parsing included, runs on the UI thread. A status parse failure reports
        // 4003 and skips the response parse; a response parse failure also reports 4003, and
        // onSucceeded is not called.
        ThreadUtils.runOnUiThread(() -> {
            callback.onFinish();
            if (code == 0) {
                long status;
                try {
                    status = statusParser.parseStatus(packet);
                } catch (InvalidProtocolBufferException e) {
                    callback.onError(4003, "the package parse error");
                    e.printStackTrace();
                    return;
                }
                try {
                    callback.onSucceeded(status, responseCallback.parse(packet));
                } catch (InvalidProtocolBufferException e) {
                    callback.onError(4003, "the package parse error");
                    e.printStackTrace();
                }
            } else if (code == 1) {
                // 包超时
                callback.onError(4004, "connect timeout");
            } else if (code == 3) {
                // 未连接
                callback.onError(4001, "not connect");
            } else {
                callback.onError(4005, "unKnow error -3");
            }
        });
    }

    public interface ResponseParser<T extends GeneratedMessageV3> {
        T parse(Packet packet) throws InvalidProtocolBufferException;
    }

    /**
     * Extracts a numeric status from the packet; dispose calls it before ResponseParser.parse.
     */
    public interface StatusParser {
        long parseStatus(Packet packet) throws InvalidProtocolBufferException;
    }
}
