/*
 * A custom View whose onDraw hands the canvas to drawMeter once the base View has drawn, while its
 * constructors forward to View's and onSizeChanged only passes the new size up.
 */
package com.selreno.hyt.wedate.view.custom;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class CreditMeterView extends View
{
    private final void drawMeter(Canvas canvas)
    {

    }

    private final void init()
    {

    }

    public CreditMeterView(Context context)
    {
        super(context);
    }

    public CreditMeterView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public CreditMeterView(Context context, AttributeSet attributeSet, int i)
    {
        super(context, attributeSet, i);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // A null canvas throws a NullPointerException here, so drawMeter is never called without a
        // canvas.
        if (canvas == null) Intrinsics.throwNpe();
        drawMeter(canvas);

    }

}
