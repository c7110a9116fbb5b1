/*
 * Holds one group-management notice: record id, mid, fid, time, md and the raw data bytes, with
 * setters that return this. setTm is a second name that writes the same time field.
 */
package com.selreno.hyt.wedate.dao;

import java.util.Arrays;

public class GroupManagement {
    private Long recordId;
    private long mid;
    private long fid;
    /**
     * An int, so a time passed to setTm or the constructor must fit in 32 bits.
     */
    private int time;
    private String md;
    /**
     * The array is stored and returned without copying, so editing it after setData or getData
     * changes this object's data.
     */
    private byte[] data;

    public GroupManagement(Long recordId, long mid, long fid, int time, String md,
            byte[] data) {
        this.recordId = recordId;
        this.mid = mid;
        this.fid = fid;
        this.time = time;
        this.md = md;
        this.data = data;
    }

    public GroupManagement() {
    }

    public Long getRecordId() {
        return recordId;
    }

    public GroupManagement setRecordId(Long recordId) {
        this.recordId = recordId;
        return this;
    }

    public long getMid() {
        return mid;
    }

    public GroupManagement setMid(long mid) {
        this.mid = mid;
        return this;
    }

    public int getTime() {
        return time;
    }

    public GroupManagement setTime(int time) {
        this.time = time;
        return this;
    }

    public String getMd() {
        return md;
    }

    public GroupManagement setMd(String md) {
        this.md = md;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public GroupManagement setData(byte[] data) {
        this.data = data;
        return this;
    }

    public long getFid() {
        return fid;
    }

    public GroupManagement setFid(long fid) {
        this.fid = fid;
        return this;
    }

    @Override
    public String toString() {
        return "DBGroupManger{" +
                "id=" + recordId +
                ", mid=" + mid +
                ", fid=" + fid +
                ", time=" + time +
                ", md='" + md + '\'' +
                ", data=" + Arrays.toString(data) +
                '}';
    }

    /** The notice's server time tm, held in time. */
    public GroupManagement setTm(int tm) {
        this.time = tm;
        return this;
    }
}
