package com.selreno.hyt.wedate.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a click flips it and tells the listener.
 */
public class SwitchButton extends View {

    public interface SwitchCheckedListener {
        void onCheckedChanged(SwitchButton switchButton, boolean checked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private boolean shadowEffect;
    private SwitchCheckedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> setChecked(!checked));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setShadowEffect(boolean shadowEffect) {
        this.shadowEffect = shadowEffect;
        invalidate();
    }

    public void setOnCheckedChangeListener(SwitchCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF007EFA : 0xFFDDDDDD);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        float r = h / 2 - 2;
        float cx = checked ? w - h / 2 : h / 2;
        if (shadowEffect) {
            paint.setColor(0x33000000);
            canvas.drawCircle(cx, h / 2 + 1, r, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, h / 2, r - 1, paint);
    }
}
