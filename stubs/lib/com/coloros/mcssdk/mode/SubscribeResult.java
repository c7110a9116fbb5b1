// Stand-in for the Oppo push SDK (not served by any registry): only the members the app calls.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private String content;

    public String getContent() {
        return content;
    }
}
