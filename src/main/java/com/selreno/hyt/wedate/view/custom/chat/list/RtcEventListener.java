/*
 * Contract for a component that receives RTC bus events once given a Context and a NetworkModel.
 */
package com.selreno.hyt.wedate.view.custom.chat.list;

import android.content.Context;

import com.selreno.hyt.wedate.bean.bus.RtcEvent;
import com.selreno.hyt.wedate.view.model.NetworkModel;
import com.google.protobuf.InvalidProtocolBufferException;

public interface RtcEventListener {
    void attach(Context context, NetworkModel model);
    void onRtcEvent(RtcEvent event) throws  InvalidProtocolBufferException;
}
