/*
 * Carries two int ids and a byte array together, all assigned by the one constructor.
 */
package com.selreno.hyt.wedate.bean;

public class WritePack {
    private int qid;
    private int fid;
    private byte[] pack;

    public WritePack(int qid, int fid, byte[] pack) {
        this.qid = qid;
        this.fid = fid;
        this.pack = pack;
    }

    /**
     * The int field is widened to long on return; getFid does the same.
     */
    public long getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public byte[] getPack() {
        return pack;
    }

    /**
     * Stores the array reference as given, so later changes the caller makes to it show through
     * getPack.
     */
    public void setPack(byte[] pack) {
        this.pack = pack;
    }
}
