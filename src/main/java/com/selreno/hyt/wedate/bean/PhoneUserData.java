/*
 * Describes one entry built around a tel string: an int itemType, an optional UserInfo, tel and
 * telName, two pinyin strings, and the isFriend and isAdd flags. No field is null-checked. The
 * flags start false and change only through setFriend and setAdd.
 */
package com.selreno.hyt.wedate.bean;

public class PhoneUserData {
    private www.dittor.chat.Pbct.UserInfo info;
    private boolean isAdd;
    private boolean isFriend;
    private int itemType;
    private String tel;
    private String telName;

    /**
     * The argument order is itemType, info, tel, telName, telPinyin, fastPinyin. The four strings
     * sit side by side, so swapping telName and telPinyin still compiles. telPinyin and fastPinyin
     * are declared lower in the class but are assigned here like the rest.
     */
    public PhoneUserData(int itemType, www.dittor.chat.Pbct.UserInfo info, String tel, String telName, String telPinyin, String fastPinyin) {
        this.isFriend = false;
        this.isAdd = false;
        this.itemType = itemType;
        this.info = info;
        this.tel = tel;
        this.telName = telName;
        this.telPinyin = telPinyin;
        this.fastPinyin = fastPinyin;
    }

    public int getItemType() {
        return this.itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public www.dittor.chat.Pbct.UserInfo getInfo() {
        return this.info;
    }

    public void setInfo(www.dittor.chat.Pbct.UserInfo info) {
        this.info = info;
    }

    public String getTel() {
        return this.tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTelName() {
        return this.telName;
    }

    public void setTelName(String telName) {
        this.telName = telName;
    }

    public boolean isFriend() {
        return this.isFriend;
    }

    public void setFriend(boolean friend) {
        this.isFriend = friend;
    }

    public boolean isAdd() {
        return this.isAdd;
    }

    public void setAdd(boolean add) {
        this.isAdd = add;
    }

    private String telPinyin;

    public String getTelPinyin() {
        return this.telPinyin;
    }

    public void setTelPinyin(String telPinyin) {
        this.telPinyin = telPinyin;
    }

    private String fastPinyin;

    public String getFastPinyin() {
        return fastPinyin;
    }

    public void setFastPinyin(String fastPinyin) {
        this.fastPinyin = fastPinyin;
    }
}
