package com.selreno.hyt.wedate.dao;

/**
 * Conversation record whose setters return this so calls can be chained. targetId, lastMessageId
 * and unread are boxed and may be null.
 */
public class DBConversation {

    private Long id;
    private Long targetId;
    private Long lastMessageId;
    /**
     * May be null. Unboxing the result of getUnread() into an int then throws
     * NullPointerException.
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
     * Starts false, and the no-argument constructor leaves it so.
     */
    private boolean selected = false;
    private long seq;

    public DBConversation() {
    }

    /**
     * Argument order differs from field order: selected comes right after order and before mute,
     * pinned, hidden and locked. A swapped boolean compiles silently.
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
     * Returns the same field as isMute.
     */
    public boolean isMuteEnabled() {
        return mute;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * Returns the same field as isHidden.
     */
    public boolean isHiddenEnabled() {
        return hidden;
    }

    /**
     * Same effect as setHidden; both write the one field.
     */
    public DBConversation setHiddenState(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    /**
     * Returns the same field as isLocked.
     */
    public boolean isLockedEnabled() {
        return locked;
    }

    /**
     * Same effect as setLocked; both write the one field.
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
}
