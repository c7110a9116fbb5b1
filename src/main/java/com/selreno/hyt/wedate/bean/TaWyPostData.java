/*
 * Pairs one WyPostInfo, kept in mwpi, with an int score. Neither the constructor nor the setters
 * check values, so mwpi may be null and score may be any int.
 */
package com.selreno.hyt.wedate.bean;

public final class TaWyPostData {

    private www.dittor.chat.Pbwy.WyPostInfo mwpi;
    private int score;

    public final www.dittor.chat.Pbwy.WyPostInfo getMwpi() {
        return this.mwpi;
    }

    public final void setMwpi(www.dittor.chat.Pbwy.WyPostInfo wyPostInfo) {
        this.mwpi = wyPostInfo;
    }

    public final int getScore() {
        return this.score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public TaWyPostData(www.dittor.chat.Pbwy.WyPostInfo wyPostInfo, int score) {
        this.mwpi = wyPostInfo;
        this.score = score;
    }
}
