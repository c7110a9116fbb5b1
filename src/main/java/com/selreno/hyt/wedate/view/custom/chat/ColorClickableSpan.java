/*
 * Makes a clickable text span drawn in the given color with no underline or shadow, leaving click
 * handling to subclasses.
 */
package com.selreno.hyt.wedate.view.custom.chat;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * description : 颜色的ClickSpan
 */

public abstract class ColorClickableSpan extends ClickableSpan {
    private int color;

    public ColorClickableSpan(int clr) {
        color = clr;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
