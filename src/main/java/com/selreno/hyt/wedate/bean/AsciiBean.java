/*
 * Plain mutable holder that pairs an int index and a string with two boxed Byte values. All four
 * are given at construction, and each can be replaced by its setter.
 */
package com.selreno.hyt.wedate.bean;

public class AsciiBean {
    private int index;

    private String asciiStr;

    /**
     * This is a boxed Byte rather than a byte, so it and searchAscii can hold null. Unboxing a
     * null one into a byte throws NullPointerException.
     */
    private Byte itemAscii;


    private Byte searchAscii;

    public AsciiBean(int index, String asciiStr, Byte itemAscii, Byte searchAscii) {
        this.index = index;
        this.asciiStr = asciiStr;
        this.itemAscii = itemAscii;
        this.searchAscii = searchAscii;
    }

    public Byte getItemAscii() {
        return itemAscii;
    }

    public void setItemAscii(Byte itemAscii) {
        this.itemAscii = itemAscii;
    }

    public Byte getSearchAscii() {
        return searchAscii;
    }

    public void setSearchAscii(Byte searchAscii) {
        this.searchAscii = searchAscii;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAsciiStr() {
        return asciiStr;
    }

    public void setAsciiStr(String asciiStr) {
        this.asciiStr = asciiStr;
    }
}
