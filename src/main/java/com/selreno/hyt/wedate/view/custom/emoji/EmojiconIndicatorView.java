/*
 * Draws a row of page dots, one selected and the rest plain. setCount must run before selectPage,
 * because it creates the dots list that selectPage iterates. The two dot bitmaps are shared by
 * every dot. They are recycled on detach and decoded again on reattach, after which the last
 * selection is repainted.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint(value = {"NewApi"})
public final class EmojiconIndicatorView extends LinearLayout {
    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;
    // The value 15 is the size before conversion. init replaces it with the result of
    // DisplayUtils.dipToPx and uses that as each dot cell's width and height.
    private int dotSize = 15;
    private List<ImageView> dots;
    private int selectedPosition;

    public EmojiconIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmojiconIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private final void init(Context context, AttributeSet attrs) {
        this.dotSize = DisplayUtils.INSTANCE.dipToPx(context, this.dotSize);
        this.selectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_start_pointed);
        this.unselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_start_point);
        // Gravity value 1 is CENTER_HORIZONTAL, so the row of dots is centered.
        setGravity(1);
    }

    public EmojiconIndicatorView(Context context) {
        this(context, null);
    }

    // Each call starts a fresh dots list, marks dot 0 selected and resets the stored position. It
    // also adds count new cells to the view.
    public final void setCount(int count) {
        this.dots = new ArrayList();
        this.selectedPosition = 0;
        for (int index = 0; index < count; index++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            LayoutParams txtParams = new LayoutParams(this.dotSize, this.dotSize);
            // The value -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT, so each dot image sits
            // centered in its square cell.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(-2, -2);
            imageParams.addRule(13);
            ImageView imageView = new ImageView(getContext());
            if (index == 0) {
                imageView.setImageBitmap(this.selectedBitmap);
                relativeLayout.addView(imageView, imageParams);
            } else {
                imageView.setImageBitmap(this.unselectedBitmap);
                relativeLayout.addView(imageView, imageParams);
            }
            addView(relativeLayout, txtParams);
            List<ImageView> list = this.dots;
            list.add(imageView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean reloaded = false;
        // The bitmaps recycled in onDetachedFromWindow cannot be drawn again, so fresh copies are
        // decoded here.
        if (this.selectedBitmap != null && this.selectedBitmap.isRecycled()) {
            this.selectedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_start_pointed);
            reloaded = true;
        }
        if (this.unselectedBitmap != null && this.unselectedBitmap.isRecycled()) {
            this.unselectedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_start_point);
            reloaded = true;
        }
        // The ImageViews still point at the recycled bitmaps, so the current selection is applied
        // again to hand them the new ones.
        if (reloaded && this.dots != null && !this.dots.isEmpty()) {
            selectPage(this.selectedPosition);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.selectedBitmap != null) {
            Bitmap bitmap = this.selectedBitmap;
            bitmap.recycle();
        }
        if (this.unselectedBitmap != null) {
            Bitmap bitmap2 = this.unselectedBitmap;
            bitmap2.recycle();
        }
    }

    // This needs setCount first and a position between 0 and count-1, or it fails on a null list
    // or an out-of-range index. Clearing every dot before marking one leaves exactly one selected.
    public final void selectPage(int position) {
        List<ImageView> list = this.dots;
        for (ImageView imageView : list) {
            imageView.setImageBitmap(this.unselectedBitmap);
        }
        List<ImageView> list2 = this.dots;
        list2.get(position).setImageBitmap(this.selectedBitmap);
        this.selectedPosition = position;
    }
}
