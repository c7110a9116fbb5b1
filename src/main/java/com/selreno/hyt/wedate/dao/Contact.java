/*
 * Holds a contact row for a user: contact id, create and update times, status, level, blocked and
 * starred flags, source, remark and alias. Its setters return this for chaining, except setUserId.
 * The message setters at the end (uid, gid, time, type, digest, data, success, mid) write a
 * message record into these same fields. One class thus carries either a contact or a message, and
 * a message's values are read back through the contact getters, such as getUpdateTime for the uid
 * or getRemark for the data.
 */
package com.selreno.hyt.wedate.dao;

public class Contact {
    private Long userId;
    /**
     * Starts at 0 rather than null on a default-constructed object, but the full constructor may
     * still set it to null.
     */
    private Long contactId = 0L;
    private long createTime;
    private long updateTime;
    private int status;
    private int level;
    /**
     * Has no private modifier, so code in the same package can read or write it without going
     * through the accessors.
     */
    boolean blocked;
    private int source;
    private String remark;//备注
    private String alias;
    private boolean starred;//是否收藏

    public Contact(Long userId, Long contactId, long createTime, long updateTime,
            int status, int level, boolean blocked, int source, String remark,
            String alias, boolean starred) {
        this.userId = userId;
        this.contactId = contactId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
        this.level = level;
        this.blocked = blocked;
        this.source = source;
        this.remark = remark;
        this.alias = alias;
        this.starred = starred;
    }

    public Contact() {
    }



    public Long getContactId() {
        return contactId;
    }

    public Contact setContactId(Long contactId) {
        this.contactId = contactId;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Contact setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public Contact setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public Contact setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public Contact setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getSource() {
        return source;
    }

    public Contact setSource(int source) {
        this.source = source;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public Contact setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public boolean isStarred() {
        return starred;
    }

    public Contact setStarred(boolean starred) {
        this.starred = starred;
        return this;
    }

    /**
     * Returns the same flag as isStarred, which setSuccess also writes.
     */
    public boolean isFavorite() {
        return starred;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public Contact setBlocked(boolean blocked) {
        this.blocked = blocked;
        return this;
    }
    /**
     * Returns the same flag as isBlocked.
     */
    public boolean isBlockedState() {
        return blocked;
    }
    public String getAlias() {
        return alias;
    }

    public Contact setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit in the middle of a chain.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** Sender uid (fid), held in updateTime (column FID). */
    public Contact setUid(long uid) {
        this.updateTime = uid;
        return this;
    }

    /** Group id, held in createTime (column GROUP_ID). */
    public Contact setGid(long gid) {
        this.createTime = gid;
        return this;
    }

    /** Message time tm, held in source (column TM). */
    public Contact setTime(long time) {
        // The long is narrowed to int, keeping only its low 32 bits: 4294967297 is stored as 1 and
        // 2147483648 as -2147483648. Only values within int range read back unchanged through
        // getSource.
        this.source = (int) time;
        return this;
    }

    /** Message type mt, held in status (column MT). */
    public Contact setType(int type) {
        this.status = type;
        return this;
    }

    /** Message digest md, held in alias (column MD). */
    public Contact setDigest(String digest) {
        this.alias = digest;
        return this;
    }

    /** Message data, held in remark (column DATA). */
    public Contact setData(String data) {
        this.remark = data;
        return this;
    }

    /** Sent flag, held in starred (column SUCCESS). */
    public Contact setSuccess(boolean success) {
        this.starred = success;
        return this;
    }

    /** Message id, held in contactId (column MID). */
    public Contact setMid(long mid) {
        // Read back through getContactId.
        this.contactId = mid;
        return this;
    }
}
