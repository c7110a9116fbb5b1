/*
 * Mutable contact record with a name, a remark string, a blocked flag and a creation time. Every
 * setter returns this for chaining. The phone accessors read and write the remark field, so
 * setPhone and setRemark overwrite each other.
 */
package com.selreno.hyt.wedate.dao;

public class DBContact {
    /**
     * Nullable id that stays null after the no-argument constructor until setId or the full
     * constructor assigns it.
     */
    private Long id;
    private String name;
    private String remark;
    private boolean blocked;
    private long createTime;

    public DBContact(Long id, String name, String remark, boolean blocked, long createTime) {
        this.id = id;
        this.name = name;
        this.remark = remark;
        this.blocked = blocked;
        this.createTime = createTime;
    }

    public DBContact() {
    }

    public Long getId() {
        return id;
    }

    public DBContact setId(Long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public DBContact setName(String name) {
        this.name = name;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public DBContact setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public DBContact setBlocked(boolean blocked) {
        this.blocked = blocked;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public DBContact setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    /** The contact's phone number, held in remark (column UID). */
    public String getPhone() {
        return remark;
    }

    /**
     * Writes remark, so getRemark returns the phone afterwards and a later setRemark replaces it.
     */
    public DBContact setPhone(String phone) {
        this.remark = phone;
        return this;
    }
}
