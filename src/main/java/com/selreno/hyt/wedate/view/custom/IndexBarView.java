/*
 * A vertical bar that draws a list of index strings, one per equal-height slot, and reports which
 * entry is under the finger. onSizeChanged sets the slot height and a top offset that centres the
 * block of entries; setIndexs recomputes that offset and redraws. onDraw and onTouchEvent use the
 * same slot geometry, so a touch maps to the entry drawn at that height and goes to the listener
 * set through setOnIndexBarChangedListener.
 */
package com.selreno.hyt.wedate.view.custom;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;


import java.util.List;
import com.selreno.hyt.wedate.tools.DisplayUtils;

public final class IndexBarView extends View
{
    private void initPaint(Context ctx, AttributeSet attrs)
    {
        paint = new Paint();
        if (paint != null)
            paint.setColor(textColor);

        // Text size is 12 dip, converted to pixels for this context by DisplayUtils.dipToPx.
        sizeHelper = DisplayUtils.INSTANCE;
        if (paint != null)
        {
            if (sizeHelper == null) Intrinsics.throwNpe();
            if (ctx == null) Intrinsics.throwNpe();
            paint.setTextSize(sizeHelper.dipToPx(ctx, 12));
        }
        if (paint != null)
            paint.setAntiAlias(true);

    }
    /**
     * Measures the tight bounding box of this exact string, so different strings can return
     * different heights; returns 0 if paint is unset.
     */
    private final float getTextHeight(String toMeasure)
    {
        Rect bounds = new Rect();
        if (paint != null)
            paint.getTextBounds(toMeasure, 0, toMeasure.length(), bounds);
        return bounds.height();
    }


    private float getTextWidth(String toMeasure)
    {
        Rect bounds = new Rect();
        if (paint != null)
            paint.getTextBounds(toMeasure, 0, toMeasure.length(), bounds);
        return bounds.width();
    }

    private final int textColor = -16777216;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private float itemHeight;
    private float topOffset;
    private DisplayUtils sizeHelper;
    /**
     * Starts empty, so onDraw draws nothing and no touch matches an entry until setIndexs is
     * called.
     */
    private List<String> indexs = java.util.Collections.emptyList();
    private IndexBarView.OnIndexBarChangedListener listener;


    public final void setIndexs(List<String> indexs)
    {
        Intrinsics.checkParameterIsNotNull(indexs, "indexs");
        this.indexs = indexs;
        // Centres the entries vertically: with viewHeight 540 and itemHeight 20, ten entries give
        // (540 - 200) / 2 = 170. Before the first layout both sizes are 0, so this gives 0 until
        // onSizeChanged recomputes it.
        topOffset = (float)((this.viewHeight - this.itemHeight * this.indexs.size()) / 2);
        this.invalidate();
    }

    public IndexBarView(Context ctx)
    {
        super(ctx);
        initPaint(ctx, (AttributeSet) null);
    }

    public IndexBarView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        initPaint(ctx, attrs);
    }

    public IndexBarView(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        initPaint(ctx, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        boolean isEmpty = this.indexs.isEmpty();
        if (isEmpty)
        {
        }
        else
        {
            int i = 0;

            for(int size = this.indexs.size(); i < size; ++i)
            {
                String e = (String)this.indexs.get(i);
                // Centres each string horizontally around the middle of the view.
                float x = (float)(this.viewWidth / 2) - this.getTextWidth(e) / (float)2;
                // Slot i runs from topOffset + itemHeight * i; adding half the slot and half the
                // text height puts the baseline so the text sits centred in the slot.
                float y = this.itemHeight / (float)2 + this.getTextHeight(e) / (float)2 + this.itemHeight * (float)i + this.topOffset;
                if (canvas != null)
                    canvas.drawText(e, x, y, paint);
            }

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // the bar height is split into 27 equal slots
        itemHeight = (float)this.viewHeight * 1.0F / (float)27;

        // Recomputed here because the slot height has just changed; more than 27 entries make this
        // negative and push the first entries above the top edge.
        topOffset = (float)((viewHeight - itemHeight * indexs.size()) / 2);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Integer action;
        int index;
        if(event != null)
            action = event.getAction();
        else
            action = null;

        Log.d("xxx", String.valueOf(event != null ? event.getAction() : null));
        // Actions 0 and 2 are ACTION_DOWN and ACTION_MOVE: each maps the touch y to a slot, e.g. y
        // 215 with topOffset 170 and itemHeight 20 gives (215 - 170) / 20 = 2.25, truncated to
        // entry 2.
        if (action != null && action == 0)
        {

            index = (int)((event.getY() - topOffset) / itemHeight);

            // Touches above the first slot or below the last one give an index outside the list,
            // and are ignored.
            if (index >= 0 && index < indexs.size())
            {

                if (listener != null)
                {
                    listener.onIndexChanged((String)this.indexs.get(index));
                }
            }
        }
        else if (action != null && action == 2)
        {

            index = (int)((event.getY() - topOffset) / itemHeight);
            if (index >= 0 && index < indexs.size())
            {
                if (listener != null)
                {
                    listener.onIndexChanged((String)this.indexs.get(index));
                }
            }
        }
        else if (action != null && action == 1)
        {
            // Action 1 is ACTION_UP, which leaves the listener unchanged.
            ;
        }
        else if (action != null && action == 3)
        {
            // Action 3 is ACTION_CANCEL; the listener receives null, meaning no entry is selected.
            if (listener != null)
            {
                listener.onIndexChanged((String)null);
            }
        }

        // Returning true for every event, ACTION_DOWN included, keeps the following MOVE, UP and
        // CANCEL events of the gesture coming to this view.
        return true;
    }

    public final void setOnIndexBarChangedListener(IndexBarView.OnIndexBarChangedListener listener)
    {
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        this.listener = listener;
    }



    /**
     * Called with the entry under the finger on each down or move inside the list, and with null
     * when the gesture is cancelled.
     */
    public interface OnIndexBarChangedListener {
        void onIndexChanged(String index);
    }
}
