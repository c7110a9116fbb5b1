/*
 * Holds a text chat item: a burn flag, a name string and a list of Appoint entries, each pairing a
 * user id with a name. The setters on both classes return this so the fields can be set in one
 * chain.
 */
package com.selreno.hyt.wedate.bean.chatitem;

import java.util.List;

public class SingleText {
    private boolean isFire;
    private String fname;
    /**
     * The list is stored as given, not copied, and stays null until setAppoint is called, so
     * readers must check for null.
     */
    private List<Appoint> appoint;

    public boolean isFire() {
        return isFire;
    }

    public SingleText setFire(boolean fire) {
        isFire = fire;
        return this;
    }

    public String getFname() {
        return fname;
    }

    public SingleText setFname(String fname) {
        this.fname = fname;
        return this;
    }

    public List<Appoint> getAppoint() {
        return appoint;
    }

    public SingleText setAppoint(List<Appoint> appoint) {
        this.appoint = appoint;
        return this;
    }

    /**
     * One entry in the text's list, holding a long uid and a display name; its setters chain like
     * the outer ones.
     */
    public static class Appoint {
        private long uid;
        private String name;

        public String getName() {
            return name;
        }

        public Appoint setName(String name) {
            this.name = name;
            return this;
        }

        public long getUid() {
            return uid;
        }

        public Appoint setUid(long uid) {
            this.uid = uid;
            return this;
        }
    }

}
