/*
 * Holds a flag, a text, a fire switch, a name and a uid. Every field has a default, so no getter
 * returns null unless a setter was given null. Each setter returns this for chaining.
 */
package com.selreno.hyt.wedate.bean.bus;

public class BinaryBean {
    /**
     * Bit values for flag: 0x01 and 0x02 occupy separate bits, so both can be set at once, e.g.
     * 0x01 | 0x02 = 3.
     */
    public static int Flag_shot = 0x01; // 色子
    public static int Flag_add_friend = 0x02; // 加好友

    /**
     * Starts at 0, so no flag bit is set.
     */
    private int flag = 0;
    private String txt = "";
    private boolean isFire = false; // 点燃
    private String name = "";
    private long uid = 0;

    public int getFlag() {
        return flag;
    }

    public BinaryBean setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public String getTxt() {
        return txt;
    }

    public BinaryBean setTxt(String txt) {
        this.txt = txt;
        return this;
    }

    public String getName() {
        return name;
    }

    public BinaryBean setName(String name) {
        this.name = name;
        return this;
    }

    public long getUid() {
        return uid;
    }

    public BinaryBean setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public boolean isFire() {
        return isFire;
    }

    public BinaryBean setFire(boolean fire) {
        isFire = fire;
        return this;
    }
}
