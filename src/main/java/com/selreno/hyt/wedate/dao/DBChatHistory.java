/*
 * Mutable record of one chat message: sender and receiver ids, a message type, read and sent
 * flags, a time held in an int field, a data string and its digest. Several pairs of setters write
 * the same field under two names, so the last call of a pair decides the value. Every setter
 * except setId returns this, so calls can be chained.
 */
package com.selreno.hyt.wedate.dao;

public class DBChatHistory {
    private Long id;
    /**
     * Starts at 0 rather than null, so getMid returns 0 until it is set; a null can still be
     * stored through setMid or the full constructor.
     */
    private Long mid = 0L;
    private long fromId;
    private long toId;
    private int messageType;
    private boolean read;
    private int timestamp;
    private String data;
    private String digest;  //content digest
    private boolean sented;

    public DBChatHistory() {
    }

    public DBChatHistory(Long id, Long mid, long fromId, long toId, int messageType, boolean read, int timestamp, String data,
                         String digest, boolean sented) {
        this.id = id;
        this.mid = mid;
        this.fromId = fromId;
        this.toId = toId;
        this.messageType = messageType;
        this.read = read;
        this.timestamp = timestamp;
        this.data = data;
        this.digest = digest;
        this.sented = sented;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMid() {
        return mid;
    }

    /**
     * Setters from here on return this for chaining, unlike setId above.
     */
    public DBChatHistory setMid(Long mid) {
        this.mid = mid;
        return this;
    }

    public long getFromId() {
        return fromId;
    }

    public DBChatHistory setFromId(long fromId) {
        this.fromId = fromId;
        return this;
    }

    public long getToId() {
        return toId;
    }

    public DBChatHistory setToId(long toId) {
        this.toId = toId;
        return this;
    }

    public int getMessageType() {
        return messageType;
    }

    public DBChatHistory setMessageType(int messageType) {
        this.messageType = messageType;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public DBChatHistory setRead(boolean read) {
        this.read = read;
        return this;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public DBChatHistory setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getData() {
        return data;
    }

    public DBChatHistory setData(String data) {
        this.data = data;
        return this;
    }

    public DBChatHistory setSented(boolean sented) {
        this.sented = sented;
        return this;
    }

    public boolean isSented() {
        return sented;
    }


    public String getDigest() {
        return digest;
    }

    public DBChatHistory setDigest(String digest) {
        this.digest = digest;
        return this;
    }

    @Override
    public String toString() {
        // Prints timestamp under the label tst and digest under md.
        return "DBChatHistory{" +
                "id=" + id +
                ", mid=" + mid +
                ", fromId=" + fromId +
                ", toId=" + toId +
                ", messageType=" + messageType +
                ", read=" + read +
                ", tst=" + timestamp +
                ", data='" + data + '\'' +
                ", md='" + digest + '\'' +
                ", sented=" + sented +
                '}';
    }

    /**
     * Second name for setFromId: it writes the same fromId field.
     */
    public DBChatHistory setSendUid(long sendUid) {
        this.fromId = sendUid;
        return this;
    }

    /**
     * Second name for setToId: it writes the same toId field.
     */
    public DBChatHistory setReceiveUid(long receiveUid) {
        this.toId = receiveUid;
        return this;
    }

    /** The message time in seconds, held in timestamp (column TIME). */
    public DBChatHistory setTime(long time) {
        // The (int) cast keeps only the low 32 bits, so a value such as 1700000000 passes through
        // unchanged while anything above 2147483647 wraps to a negative number.
        this.timestamp = (int) time;
        return this;
    }

    /**
     * Writes the same messageType field as setMessageType, so whichever of the two is called last
     * decides the value.
     */
    public DBChatHistory setType(int type) {
        this.messageType = type;
        return this;
    }

    /** Whether the server acknowledged the message, held in sented (column SUCCESS). */
    public DBChatHistory setSuccess(boolean success) {
        // Shares sented with setSented, so isSented returns whichever of the two was called last.
        this.sented = success;
        return this;
    }
}
