/*
 * Abstract callback for protobuf send results whose three hooks do nothing by default, so
 * subclasses override only the ones they need.
 */
package com.selreno.hyt.wedate.network.presenter;

import android.support.annotation.UiThread;
import android.util.Log;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

@UiThread
public abstract class ProtoSendCallback<T extends GeneratedMessageV3> {

    private boolean debugLog = false;

    /**
     * Logs the sequence number and message text only when debugLog is on and the message is
     * non-null; an override that wants this log must call super.
     */
    public void onSucceeded(long seq, T message) throws InvalidProtocolBufferException {
        if (message != null && debugLog) {
            Log.e("OnSendCallback", "OnSucceededCallback: " + seq + "***data:" + message.toString());
        }
    }

    public void onFinish() {
    }


    public void onError(int status, String errMessage) {
    }
}
