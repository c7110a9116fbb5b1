/*
 * Splits an 8 dp gap across grid columns so each inner gap gets the full space and the outer edges
 * get none. Every item also gets the gap below it.
 */
package com.selreno.hyt.wedate.view.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing of the three-column grid of evaluation labels. */
public class DiscussDecoration extends RecyclerView.ItemDecoration {
    private static final int COLUMNS = 3;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = (int) (8 * view.getResources().getDisplayMetrics().density);
        int column = parent.getChildAdapterPosition(view) % COLUMNS;
        // With 16 px of space (8 dp at density 2), columns 0, 1, 2 get left 0, 5, 10 and right 11,
        // 6, 0, so both inner gaps add up to 16.
        outRect.left = column * space / COLUMNS;
        outRect.right = space - (column + 1) * space / COLUMNS;
        outRect.bottom = space;
    }
}
