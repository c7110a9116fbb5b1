/*
 * Draws a bitmap inline with text and reports line metrics that make the line exactly as tall as
 * the image, with the glyph band centered on it. The layout calls getSize for the width and
 * metrics, then calls draw, which places the drawable using the alignment fixed at construction.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int tranY;
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The default placement puts the drawable's bottom on the line's bottom. The baseline case
        // lifts it by the font descent so it rests on the baseline.
        tranY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            tranY -= fm.descent;
        } else if (mVerticalAlignment == 2) {     //居中显示
            // This is the midpoint of the glyph band around baseline y, less half the image
            // height. For example, y 100, ascent -40, descent 10 and a 40-tall image give 85 - 20
            // = 65, so the image spans 65 to 105, centered on 85.
            tranY = (y + fm.descent + y + fm.ascent) / 2
                    - b.getBounds().bottom / 2;
        }
        canvas.translate(x, tranY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // The text band is split around the image middle. A 60-tall image with a 40-tall font
            // gives top 20 and bottom 40, so ascent -40 and descent 20 span 60, the image height.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The width is the bounds' right edge, which equals the width only while the left edge is
        // 0.
        return rect.right;
    }
}
