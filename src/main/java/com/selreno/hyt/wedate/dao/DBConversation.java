/*
 * Mutable conversation row holding a target id, a last message id, an unread count, mute, pin,
 * hidden and locked flags, a badge count, a selection flag and a sequence number. Every setter
 * returns this for chaining. A second set of setters near the end stores last-message data in
 * fields with other names: content in avatar, digest in draft, read in hidden, time in order, mid
 * in seq and the group flag in locked. The two setters for each of these fields overwrite each
 * other, and the getters return whichever value was written last.
 */
package com.selreno.hyt.wedate.dao;

public class DBConversation {

    private Long id;
    private Long targetId;
    private Long lastMessageId;
    /**
     * Boxed Integer, so getUnread returns null after the no-argument constructor; unboxing that
     * null into an int throws NullPointerException.
     */
    private Integer unread;
    private long lastTime;
    private int type;
    private String name;
    private String avatar;
    private String draft;
    private int order;
    private boolean mute;
    private boolean pinned;
    private boolean hidden;
    private boolean locked;
    private int badge;
    /**
     * The explicit false matches the default; the full constructor overwrites it.
     */
    private boolean selected = false;
    private long seq;

    public DBConversation() {
    }

    /**
     * Argument order differs from field order: selected comes straight after order and before
     * mute. Positional callers must follow this signature, not the field list.
     */
    public DBConversation(Long id, Long targetId, Long lastMessageId, Integer unread, long lastTime, int type, String name, String
            avatar, String draft, int order, boolean selected, boolean mute, boolean pinned, boolean hidden, boolean locked, int badge,
                          long seq) {
        this.id = id;
        this.targetId = targetId;
        this.lastMessageId = lastMessageId;
        this.unread = unread;
        this.lastTime = lastTime;
        this.type = type;
        this.name = name;
        this.avatar = avatar;
        this.draft = draft;
        this.order = order;
        this.selected = selected;
        this.mute = mute;
        this.pinned = pinned;
        this.hidden = hidden;
        this.locked = locked;
        this.badge = badge;
        this.seq = seq;
    }

    public Long getTargetId() {
        return targetId;
    }

    public DBConversation setTargetId(Long targetId) {
        this.targetId = targetId;
        return this;
    }

    public Long getLastMessageId() {
        return lastMessageId;
    }

    public DBConversation setLastMessageId(Long lastMessageId) {
        this.lastMessageId = lastMessageId;
        return this;
    }

    public long getLastTime() {
        return lastTime;
    }

    public DBConversation setLastTime(long lastTime) {
        this.lastTime = lastTime;
        return this;
    }

    public int getType() {
        return type;
    }

    public DBConversation setType(int type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public DBConversation setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public DBConversation setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getDraft() {
        return draft;
    }

    public DBConversation setDraft(String draft) {
        this.draft = draft;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public DBConversation setOrder(int order) {
        this.order = order;
        return this;
    }

    public boolean isMute() {
        return mute;
    }

    public DBConversation setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public DBConversation setPinned(boolean pinned) {
        this.pinned = pinned;
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    public DBConversation setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public boolean isLocked() {
        return locked;
    }

    public DBConversation setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public int getBadge() {
        return badge;
    }

    public DBConversation setBadge(int badge) {
        this.badge = badge;
        return this;
    }

    public Long getId() {
        return id;
    }

    public DBConversation setId(Long id) {
        this.id = id;
        return this;
    }

    /**
     * Reads the same mute field as isMute.
     */
    public boolean isMuteEnabled() {
        return mute;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * isHidden and isHiddenEnabled read one field, and setHidden, setHiddenState and setRead all
     * write it.
     */
    public boolean isHiddenEnabled() {
        return hidden;
    }

    /**
     * Same effect as setHidden.
     */
    public DBConversation setHiddenState(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public boolean isLockedEnabled() {
        return locked;
    }

    /**
     * Same effect as setLocked; setGroup also writes locked, so isLocked and isLockedEnabled
     * report whichever of the three setters ran last.
     */
    public DBConversation setLockedState(boolean locked) {
        this.locked = locked;
        return this;
    }

    public Integer getUnread() {
        return unread;
    }

    public DBConversation setUnread(Integer unread) {
        this.unread = unread;
        return this;
    }

    public DBConversation setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public long getSeq() {
        return seq;
    }

    public DBConversation setSeq(long seq) {
        this.seq = seq;
        return this;
    }

    /** Preview text of the last message, held in avatar (column CONTENT). */
    public DBConversation setContent(String content) {
        this.avatar = content;
        return this;
    }

    /** Digest md of the last message, held in draft (column DIGEST). */
    public DBConversation setDigest(String digest) {
        this.draft = digest;
        return this;
    }

    /** Read flag, held in hidden (column READ). */
    public DBConversation setRead(boolean read) {
        // Overwrites whatever setHidden or setHiddenState stored, and isHidden then returns this
        // read flag.
        this.hidden = read;
        return this;
    }

    /** Time of the last message, the sort key, held in order (column TIME). */
    public DBConversation setTime(long time) {
        // The (int) cast keeps only the low 32 bits, so 1700000000 is stored unchanged while
        // values above 2147483647 wrap to negative numbers in order.
        this.order = (int) time;
        return this;
    }

    /** Id of the last message, held in seq (column MID). */
    public DBConversation setMid(long mid) {
        // The value written here is what getSeq returns.
        this.seq = mid;
        return this;
    }

    /** Group conversation flag, held in locked (column IS_GROUP). */
    public DBConversation setGroup(boolean group) {
        this.locked = group;
        return this;
    }

    /** The group id of a group conversation, held in targetId. */
    public DBConversation setGid(long gid) {
        // setGid and setUid both write targetId, so the later call wins and the field alone does
        // not show which kind of id it holds.
        this.targetId = gid;
        return this;
    }

    /** The peer uid of a one-to-one conversation, held in targetId. */
    public DBConversation setUid(long uid) {
        this.targetId = uid;
        return this;
    }
}
