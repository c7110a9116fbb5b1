// Stand-in for the Mob SMS SDK (cn.smssdk, not served by any registry): only the members the app calls.
package cn.smssdk;

public class EventHandler {

    /** Called from a background thread with the event, the result (-1 = complete) and its data. */
    public void afterEvent(int event, int result, Object data) {
    }
}
