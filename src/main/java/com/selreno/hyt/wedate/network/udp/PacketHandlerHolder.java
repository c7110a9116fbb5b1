/*
 * A lazily created process-wide slot holding at most one PacketHandler: addListener replaces the
 * current handler and removeListener clears it.
 */
package com.selreno.hyt.wedate.network.udp;

public class PacketHandlerHolder {

    private volatile static PacketHandlerHolder instance;
    private PacketHandler handler;

    private PacketHandlerHolder() { }

    public static PacketHandlerHolder getInstance() {
        if (instance == null) {
            synchronized (PacketHandlerHolder.class) {
                if (instance == null) {
                    instance = new PacketHandlerHolder();
                }
            }
        }
        return instance;
    }

    public void addListener(PacketHandler handler) {
        this.handler = handler;
    }

    public void removeListener() { handler = null; }

    /**
     * Clears the handler and drops the instance, so the next getInstance builds a fresh, empty
     * holder; instance must already exist when this runs.
     */
    public static void destroy() {
        instance.removeListener();
        instance = null;
    }

}
