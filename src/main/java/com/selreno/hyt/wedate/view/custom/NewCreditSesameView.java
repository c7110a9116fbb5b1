package com.selreno.hyt.wedate.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The credit dial: an arc filled in proportion to the trust score (0..MAX) with the score in its
 * middle.
 */
public class NewCreditSesameView extends View {
    public static final int MAX = 1000;
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public NewCreditSesameView(Context context) {
        this(context, null);
    }

    public NewCreditSesameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(8 * d);
        arc.setStrokeCap(Paint.Cap.ROUND);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(Color.WHITE);
        text.setTextSize(36 * d);
    }

    public int getSesameValues() {
        return value;
    }

    public void setSesameValues(int value) {
        this.value = Math.max(0, Math.min(MAX, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = arc.getStrokeWidth();
        oval.set(pad, pad, getWidth() - pad, getHeight() - pad);
        arc.setColor(0x55FFFFFF);
        canvas.drawArc(oval, 150, 240, false, arc);
        arc.setColor(Color.WHITE);
        canvas.drawArc(oval, 150, 240f * value / MAX, false, arc);
        canvas.drawText(String.valueOf(value), getWidth() / 2f, getHeight() / 2f, text);
    }
}
