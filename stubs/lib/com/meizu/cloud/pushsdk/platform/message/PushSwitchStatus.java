// Stand-in for the Meizu push SDK (not served by any registry): only the members the app calls.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
    public String code;
    public String message;
}
