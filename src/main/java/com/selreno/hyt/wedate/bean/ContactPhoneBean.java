/*
 * Describes one phone-book entry matched against accounts: uid, avatar, nickname, the name stored
 * in the phone, and flags for friend, registered and online status, plus a phone number set
 * separately. It implements ItemData, and its chinese() returns the phone-book name, so code
 * working through ItemData sees phoneName rather than nickName.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.tools.ItemData;

public final class ContactPhoneBean implements ItemData {
    private long uid;
    public final long getUid() { return this.uid; }
    public final void setUid(long uid) {
        this.uid = uid; }
    private String avatar = "";
    public final String getAvatar() { return this.avatar; }
    public final void setAvatar(String avatar) {
        this.avatar = avatar; }

    private String nickName = "";
    public final String getNickName() { return this.nickName; }
    public final void setNickName(String nickName) {
        this.nickName = nickName; }

    private String phoneName = "";
    public final String getPhoneName() { return this.phoneName; }
    public final void setPhoneName(String phoneName) {
        this.phoneName = phoneName; }

    private boolean isFriend;
    public final boolean isFriend() { return this.isFriend; }
    public final void setFriend(boolean isFriend) { this.isFriend = isFriend; }
    private boolean isRegister;
    public final boolean isRegister() { return this.isRegister; }
    public final void setRegister(boolean isRegister) { this.isRegister = isRegister; }

    private boolean isOnline;
    public final boolean isOnline() { return this.isOnline; }
    public final void setOnline(boolean isOnline) { this.isOnline = isOnline; }

    /**
     * Delegates with uid 0, empty strings and all three flags false, so every String field starts
     * non-null.
     */
    public ContactPhoneBean() {
        this(0L, "", "", "", false, false, false);
    }
    /**
     * Returns phoneName, not nickName; for phoneName "Home" and nickName "h1", ItemData callers
     * get "Home".
     */
    @Override
    public String chinese(){
        return phoneName;
    }


    /**
     * Takes phoneName before nickName, the reverse of their declaration order; both are String, so
     * swapping them at a call site still compiles.
     */
    public ContactPhoneBean(long uid, String avatar, String phoneName,
                            String nickName, boolean isFriend, boolean isRegister,
                            boolean isOnline) {
        this.uid = uid;
        this.avatar = avatar;
        this.phoneName = phoneName;
        this.nickName = nickName;
        this.isFriend = isFriend;
        this.isRegister = isRegister;
        this.isOnline = isOnline;
    }
    /**
     * Neither constructor sets tel, so it stays empty until setTel is called.
     */
    private String tel = "";
    public final String getTel() { return this.tel; }
    public final void setTel(String tel) {
        this.tel = tel; }
}
