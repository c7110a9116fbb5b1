/*
 * Same signature shape as ProtoResponseCallback: a success flag, an int and a protobuf message.
 */
package com.selreno.hyt.wedate.callback;

import com.google.protobuf.GeneratedMessageV3;

public interface ProtoResultCallback {
    void onProtoResult(boolean success, int num, GeneratedMessageV3 message);
}
