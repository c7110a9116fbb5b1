/*
 * Holds the fields of one audio chat item: a burn flag, a file string, a name string and an int.
 * Each setter returns this so a caller can chain them.
 */
package com.selreno.hyt.wedate.bean.chatitem;

public class AudioItemBean {
    private boolean isFire;
    private String file;
    private String fname;
    private int tid;

    public int getTid() {
        return tid;
    }

    /**
     * Returns this so a call such as new AudioItemBean().setTid(3).setFile(f) builds the item in
     * one expression.
     */
    public AudioItemBean setTid(int tid) {
        this.tid = tid;
        return this;
    }

    /**
     * The accessor for isFire is named isIsFire, which matches setIsFire.
     */
    public boolean isIsFire() {
        return isFire;
    }

    public AudioItemBean setIsFire(boolean isFire) {
        this.isFire = isFire;
        return this;
    }

    public String getFile() {
        return file;
    }

    public AudioItemBean setFile(String file) {
        this.file = file;
        return this;
    }

    public String getFname() {
        return fname;
    }

    public AudioItemBean setFname(String fname) {
        this.fname = fname;
        return this;
    }
}
