/*
 * Mutable record with int type and status codes, several timestamps, display text, visibility and
 * enabled flags, a level, an index and a rank. It can be passed between Android components as a
 * Parcelable and sorted by its time field. compareTo delegates to compareTime, which orders by
 * time ascending, so sorting a list of these puts the smallest time first. The Parcel constructor
 * and writeToParcel must keep one field order, and that order puts index before rank. Every setter
 * except setIndex returns this for chaining.
 */
package com.selreno.hyt.wedate.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class DBWYAide implements Parcelable, Comparable {
    /**
     * Ordinals follow declaration order: TYPE_INVITE is 0, TYPE_APPLY 1 and TYPE_NOTICE 2, so
     * reordering the constants changes their ordinal values.
     */
    public enum AideType {
        TYPE_INVITE,     //邀请
        TYPE_APPLY,     //申请
        TYPE_NOTICE       //通知
    }

    /**
     * Nine constants with ordinals from 0 for INVITE to 8 for COUNTDOWN; inserting or reordering a
     * constant shifts every later ordinal.
     */
    public enum AideStatus {
        INVITE,
        APPLY,
        JOIN,
        QUIT,
        SEMI_FINISHED,
        FINISHED,
        DISMISS,
        DONE,
        COUNTDOWN
    }

    private Long id;
    private int type;
    private int status;
    private int count;
    private long time;
    private long createTime;
    private String name;
    private long updateTime;
    private String avatar;
    private long endTime;
    private String title;
    private boolean visible;
    private boolean enabled;
    private int level;
    private String note;
    private int rank;

    /**
     * Kept apart from rank; both are parcelled, with index first.
     */
    private int index;


    /**
     * Casts the argument, so anything other than a DBWYAide throws ClassCastException. Two aides
     * with equal time compare as 0 whatever their other fields hold.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        DBWYAide aide = (DBWYAide) o;
        return compareTime(aide);
    }


    /**
     * Mirrors writeToParcel field for field. index is read before rank, unlike their declaration
     * order, and both sides must change together.
     */
    protected DBWYAide(Parcel in) {
        // Presence byte for the nullable id: 0 means null and no long follows.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.type = in.readInt();
        this.status = in.readInt();
        this.count = in.readInt();
        this.time = in.readLong();
        this.createTime = in.readLong();
        this.name = in.readString();
        this.updateTime = in.readLong();
        this.avatar = in.readString();
        this.endTime = in.readLong();
        this.title = in.readString();
        // Booleans travel as one byte each, and any non-zero byte is read as true.
        this.visible = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
        this.level = in.readInt();
        this.note = in.readString();
        this.index = in.readInt();
        this.rank = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0 alone for a null id, or 1 followed by the long, so the reader knows whether a
        // long follows.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(count);
        dest.writeLong(time);
        dest.writeLong(createTime);
        dest.writeString(name);
        dest.writeLong(updateTime);
        dest.writeString(avatar);
        dest.writeLong(endTime);
        dest.writeString(title);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(level);
        dest.writeString(note);
        dest.writeInt(index);
        dest.writeInt(rank);
    }

    /**
     * Static CREATOR used by Parcelable to rebuild instances and arrays through the Parcel
     * constructor.
     */
    public static final Creator<DBWYAide> CREATOR = new Creator<DBWYAide>() {
        @Override
        public DBWYAide createFromParcel(Parcel in) {
            return new DBWYAide(in);
        }

        @Override
        public DBWYAide[] newArray(int size) {
            return new DBWYAide[size];
        }
    };

    /**
     * Long.compare avoids the overflow that subtracting two longs can cause. For example, a time
     * of 100 against 250 returns a negative number, so this aide sorts first. A null argument
     * throws NullPointerException at aide.getTime().
     */
    public int compareTime(@NonNull DBWYAide aide) {
        return Long.compare(this.time, aide.getTime());
    }

    public DBWYAide() {
    }

    /**
     * index comes before rank in the arguments, the same order the Parcel uses, not the order in
     * which the fields are declared.
     */
    public DBWYAide(Long id, int type, int status, int count, long time, long createTime, String name, long
            updateTime, String avatar, long endTime, String title, boolean visible, boolean enabled, int level,
                    String note, int index, int rank) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.count = count;
        this.time = time;
        this.createTime = createTime;
        this.name = name;
        this.updateTime = updateTime;
        this.avatar = avatar;
        this.endTime = endTime;
        this.title = title;
        this.visible = visible;
        this.enabled = enabled;
        this.level = level;
        this.note = note;
        this.index = index;
        this.rank = rank;
    }

    public Long getId() {
        return id;
    }

    public DBWYAide setId(Long id) {
        this.id = id;
        return this;
    }

    public int getType() {
        return type;
    }

    public DBWYAide setType(int type) {
        this.type = type;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public DBWYAide setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getCount() {
        return count;
    }

    public DBWYAide setCount(int count) {
        this.count = count;
        return this;
    }

    public long getTime() {
        return time;
    }

    public DBWYAide setTime(long time) {
        this.time = time;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public DBWYAide setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public DBWYAide setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public DBWYAide setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DBWYAide setTitle(String title) {
        this.title = title;
        return this;
    }

    public DBWYAide setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getNote() {
        return note;
    }

    public DBWYAide setNote(String note) {
        this.note = note;
        return this;
    }

    public String getName() {
        return name;
    }

    public DBWYAide setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public DBWYAide setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public DBWYAide setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public DBWYAide setLevel(int level) {
        this.level = level;
        return this;
    }

    /**
     * Returns 0: no file descriptors are flattened into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the same visible field as isVisible.
     */
    public boolean isVisibleFlag() {
        return visible;
    }

    /**
     * Reads the same enabled field as isEnabled.
     */
    public boolean isEnabledFlag() {
        return enabled;
    }

    public int getRank() {
        return rank;
    }

    public DBWYAide setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
