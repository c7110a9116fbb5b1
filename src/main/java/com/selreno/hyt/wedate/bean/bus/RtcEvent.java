/*
 * Holds two int ids, a name string and a raw byte body so they travel together as one event
 * object.
 */
package com.selreno.hyt.wedate.bean.bus;

/**
 * 音视频offer event
 */

public class RtcEvent {
    private int qid;
    private int fid;
    private byte[] body;
    private String simpleName;

    /**
     * The arguments come in a different order from the fields: simpleName comes before body here.
     */
    public RtcEvent(int qid, int fid, String simpleName, byte[] body) {
        this.qid = qid;
        this.fid = fid;
        this.body = body;
        this.simpleName = simpleName;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    /**
     * Returns the same array that was stored, not a copy, so writes to it change this event's
     * body.
     */
    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }
}
