/*
 * Wraps one Pbwy.WyPostInfo passed to the constructor; setPostInfo swaps it, and the final class
 * and methods cannot be overridden.
 */
package com.selreno.hyt.wedate.bean;

import www.dittor.chat.Pbwy;

public final class WyPostData {
    private Pbwy.WyPostInfo postInfo;

    public final Pbwy.WyPostInfo getPostInfo() {
        return this.postInfo;
    }

    public final void setPostInfo(Pbwy.WyPostInfo postInfo) {
        this.postInfo = postInfo;
    }

    public WyPostData(Pbwy.WyPostInfo postInfo) {
        this.postInfo = postInfo;
    }
}
