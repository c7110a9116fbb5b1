/*
 * Holds one group's record: database record id, group id, owner, name, note, pinyin and avatar. It
 * also keeps the mute, top, save, dismiss and out flags, the member id list, time, member count,
 * join type, type and a local flag. Setters return this for chaining, except setRecordId.
 * memberCount is kept apart from members, and nothing here keeps the two in step.
 */
package com.selreno.hyt.wedate.dao;

import java.util.List;

public class GroupInfo {
    /**
     * Boxed so it can be null; the no-argument constructor leaves it null.
     */
    private Long recordId;
    private long gid;  //群ID
    private long ownerId;

    private String name;
    private String note;
    private String pinyin;
    private String avatar;
    /**
     * These five flags start false on a default-constructed object, as do the numbers.
     */
    private boolean mute = false;
    private boolean top = false;
    private boolean save = false;
    private boolean dismiss = false;
    private boolean out = false;

    /**
     * The constructor and setMembers keep the caller's list object and getMembers returns it, so
     * changes made through either reference show on both sides; null is accepted.
     */
    private List<Long> members;

    private long time;
    /**
     * A separate count that is not derived from members.size() and may differ from it.
     */
    private int memberCount; //群人数
    private int joinType;
    private int type;
    /**
     * Not a constructor parameter, so it stays false unless setLocal(true) is called.
     */
    private boolean local;

    public GroupInfo() {

    }

    /**
     * Here type comes before joinType, the reverse of the field order. Both are int, so swapping
     * the two arguments still compiles. save, dismiss and out follow after them.
     */
    public GroupInfo(Long recordId, long gid, long ownerId, String name, String note, String pinyin, String avatar, boolean mute, boolean top, long time,
            int memberCount, int type, int joinType, boolean save, boolean dismiss, boolean out, List<Long> members) {
        this.recordId = recordId;
        this.gid = gid;
        this.ownerId = ownerId;
        this.name = name;
        this.note = note;
        this.pinyin = pinyin;
        this.avatar = avatar;
        this.mute = mute;
        this.top = top;
        this.time = time;
        this.memberCount = memberCount;
        this.type = type;
        this.joinType = joinType;
        this.save = save;
        this.dismiss = dismiss;
        this.out = out;
        this.members = members;
    }



    public long getGid() {
        return gid;
    }

    public GroupInfo setGid(long gid) {
        this.gid = gid;
        return this;
    }

    public String getName() {
        return name;
    }

    public GroupInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getNote() {
        return note;
    }

    public GroupInfo setNote(String note) {
        this.note = note;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public GroupInfo setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public boolean isMute() {
        return mute;
    }

    public GroupInfo setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public Long getRecordId() {
        return recordId;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public boolean isTop() {
        return top;
    }

    public GroupInfo setTop(boolean top) {
        this.top = top;
        return this;
    }

    /**
     * Returns the same flag as isTop.
     */
    public boolean hasTop() {
        return top;
    }

    public int getJoinType() {
        return joinType;
    }

    public GroupInfo setJoinType(int joinType) {
        this.joinType = joinType;
        return this;
    }

    public long getTime() {
        return time;
    }

    public GroupInfo setTime(long time) {
        this.time = time;
        return this;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public GroupInfo setMemberCount(int memberCount) {
        this.memberCount = memberCount;
        return this;
    }

    public int getType() {
        return type;
    }

    public GroupInfo setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isSave() {
        return save;
    }

    public GroupInfo setSave(boolean save) {
        this.save = save;
        return this;
    }

    public String getPinyin() {
        return pinyin;
    }

    public GroupInfo setPinyin(String pinyin) {
        this.pinyin = pinyin;
        return this;
    }

    public GroupInfo setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
        return this;
    }

    public GroupInfo setOut(boolean out) {
        this.out = out;
        return this;
    }

    public boolean isDismiss() {
        return dismiss;
    }

    public boolean isOut() {
        return out;
    }

    public List<Long> getMembers() {
        return members;
    }

    public GroupInfo setMembers(List<Long> members) {
        this.members = members;
        return this;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public GroupInfo setOwnerId(long ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    @Override
    public String toString() {
        // memberCount is printed under the key member, and the label is DBGroup; ownerId, members
        // and local are not printed.
        return "DBGroup{" +
                "id=" + recordId +
                ", gid=" + gid +
                ", name='" + name + '\'' +
                ", note='" + note + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mute=" + mute +
                ", top=" + top +
                ", joinType=" + joinType +
                ", time=" + time +
                ", member=" + memberCount +
                ", type=" + type +
                ", save=" + save +
                ", dismiss=" + dismiss +
                ", out=" + out +
                '}';
    }

    /**
     * Set only through setLocal, never by either constructor.
     */
    public boolean isLocal() {
        return local;
    }

    /** Marks a group record made on this device rather than from the server's group info. */
    public GroupInfo setLocal(boolean local) {
        this.local = local;
        return this;
    }
}
