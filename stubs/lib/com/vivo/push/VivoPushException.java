// Stand-in for the Vivo push SDK (not served by any registry): only the members the app calls.
package com.vivo.push;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
