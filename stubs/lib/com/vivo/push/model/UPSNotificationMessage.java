// Stand-in for the Vivo push SDK (not served by any registry): only the members the app calls.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
