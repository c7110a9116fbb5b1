/*
 * Listener given a success flag, an int and any protobuf GeneratedMessageV3.
 */
package com.selreno.hyt.wedate.callback;

import com.google.protobuf.GeneratedMessageV3;

public interface ProtoResponseCallback {
    void onProtoResponse(boolean success, int num, GeneratedMessageV3 message);
}
