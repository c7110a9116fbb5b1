/*
 * Puts a 10 dp gap above every row but the first, so the list has no space at its top.
 */
package com.selreno.hyt.wedate.view.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing between the rows of a vertical list (beans, VIP offers). */
public class BeansItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // At density 3, for example, the gap is 30 px.
        int space = (int) (10 * view.getResources().getDisplayMetrics().density);
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space;
        }
    }
}
