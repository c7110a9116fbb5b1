/*
 * Holds the fields of a video chat item: a burn flag, a picture string, a file string, two ints
 * named pw and ph, a name string and an int named tid. Every setter returns this, so a caller can
 * build one in a single chain such as new VideoItemData().setFile(f).setPic(p).
 */
package com.selreno.hyt.wedate.bean.chatitem;

public class VideoItemData {
    private boolean isFire;
    private String pic;
    private String file;
    /**
     * These are plain ints, so unset values read as 0.
     */
    private int pw;
    private int ph;
    private String fname;
    private int tid;

    public int getPh() {
        return ph;
    }

    public VideoItemData setPh(int ph) {
        this.ph = ph;
        return this;
    }

    public int getTid() {
        return tid;
    }

    public VideoItemData setTid(int tid) {
        this.tid = tid;
        return this;
    }

    public String getPic() {
        return pic;
    }

    public VideoItemData setPic(String pic) {
        this.pic = pic;
        return this;
    }

    public String getFile() {
        return file;
    }

    public VideoItemData setFile(String file) {
        this.file = file;
        return this;
    }

    public int getPw() {
        return pw;
    }

    public VideoItemData setPw(int pw) {
        this.pw = pw;
        return this;
    }

    public boolean isIsFire() {
        return isFire;
    }

    public VideoItemData setIsFire(boolean isFire) {
        this.isFire = isFire;
        return this;
    }

    public String getFname() {
        return fname;
    }

    public VideoItemData setFname(String fname) {
        this.fname = fname;
        return this;
    }
}
