/*
 * A LinearLayout base for emoji menus that stores one EmojiconMenuListener. setListener and
 * setEmojiconMenuListener write the same field, so whichever is called last wins, and getListener
 * returns it.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmojiconMenuBase extends LinearLayout {
    private EmojiconMenuListener listener;

    public final EmojiconMenuListener getListener() {
        return this.listener;
    }

    public final void setListener(EmojiconMenuListener emojiconMenuListener) {
        this.listener = emojiconMenuListener;
    }

    public interface EmojiconMenuListener {
    }

    public EmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconMenuBase(Context context) {
        super(context);
    }

    @SuppressLint(value = {"NewApi"})
    public EmojiconMenuBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setEmojiconMenuListener(EmojiconMenuListener listener) {
        this.listener = listener;
    }
}
