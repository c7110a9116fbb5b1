/*
 * Pairs a Pbwy.WyPostInfo with a Pbct.UserInfo author and adds an author score kept as a string.
 */
package com.selreno.hyt.wedate.bean;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

public final class WyPostTotal {
    private Pbwy.WyPostInfo postInfo;
    private Pbct.UserInfo author;
    /**
     * Starts as an empty string under either constructor, so getAuthorScore returns null only if
     * setAuthorScore was given null.
     */
    private String authorScore = "";

    public final Pbwy.WyPostInfo getPostInfo() {
        return this.postInfo;
    }

    public final void setPostInfo(Pbwy.WyPostInfo postInfo) {
        this.postInfo = postInfo;
    }

    public final Pbct.UserInfo getAuthor() {
        return this.author;
    }

    public final void setAuthor(Pbct.UserInfo author) {
        this.author = author;
    }

    /**
     * Leaves postInfo and author null until their setters run.
     */
    public WyPostTotal() {
    }

    public WyPostTotal(Pbwy.WyPostInfo postInfo, Pbct.UserInfo author) {
        this.postInfo = postInfo;
        this.author = author;
    }

    public final String getAuthorScore() {
        return this.authorScore;
    }

    public final void setAuthorScore(String authorScore) {
        this.authorScore = authorScore;
    }
}
