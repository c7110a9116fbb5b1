// Stand-in for the Xiaomi MiPush SDK (not served by any registry): only the members the app calls.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
