/*
 * Holds one chat-session row (record id, time, title, content, type, unread count and priority)
 * behind setters that return this, so several fields can be set in one chained expression. The
 * name, avatar and read accessors further down reuse title, content and priority for a friend
 * application. One instance therefore takes either shape, and a value written under one name is
 * what the other name reads.
 */
package com.selreno.hyt.wedate.dao;

public class ChatSession {
    /**
     * Boxed so it can be null on a fresh object; every other numeric field starts at 0.
     */
    private Long recordId;

    private long time;

    private String title;

    private String content;

    private int type;

    private int unread;

    private int priority;//优先级

    /**
     * Takes the values in field order; the no-argument constructor leaves the strings and recordId
     * null and the numbers 0.
     */
    public ChatSession(Long recordId, long time, String title, String content, int type, int unread, int priority) {
        this.recordId = recordId;
        this.time = time;
        this.title = title;
        this.content = content;
        this.type = type;
        this.unread = unread;
        this.priority = priority;
    }

    public ChatSession() {
    }


    public Long getRecordId() {
        return this.recordId;
    }

    public ChatSession setRecordId(Long recordId) {
        this.recordId = recordId;
        return this;
    }

    public long getTime() {
        return this.time;
    }

    public ChatSession setTime(long time) {
        this.time = time;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public ChatSession setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ChatSession setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ChatSession setContent(String content) {
        this.content = content;
        return this;
    }


    public int getType() {
        return type;
    }

    public ChatSession setType(int type) {
        this.type = type;
        return this;
    }

    public int getUnread() {
        return unread;
    }

    public ChatSession setUnread(int unread) {
        this.unread = unread;
        return this;
    }

    /** The applicant's name, held in title (column NAME). */
    public String getName() {
        return title;
    }

    /**
     * Overwrites title, so getTitle returns the same name afterwards.
     */
    public ChatSession setName(String name) {
        this.title = name;
        return this;
    }

    /** The applicant's avatar, held in content (column AVATAR). */
    public String getAvatar() {
        return content;
    }

    /**
     * Overwrites content, so getContent returns the avatar afterwards.
     */
    public ChatSession setAvatar(String avatar) {
        this.content = avatar;
        return this;
    }

    /** The application's state (0 new, 1 accepted, 2 refused), held in priority (column READ). */
    public ChatSession setRead(int read) {
        // There is no matching getter; the state is read back through getPriority.
        this.priority = read;
        return this;
    }
}
