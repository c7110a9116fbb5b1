/*
 * getItemOffsets leaves a gap one header tall above each row that starts a section, and onDrawOver
 * paints the headers into those gaps. Both go through getHeader, which reuses one holder per
 * header id, binds it and measures it. The header views are never added to the RecyclerView; they
 * are drawn straight onto the canvas. A section starts wherever the id differs from the previous
 * row's id, so rows sharing an id must sit next to each other or their header repeats.
 */
package com.selreno.hyt.wedate.tools.cn;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selreno.hyt.wedate.tools.StickyHeaderAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the StickyHeaderAdapter's headers above the first row of each header id, the top one kept
 * at the top of the list while its rows scroll under it.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;

    /**
     * Filled on first use of each id and kept until clearHeaderCache.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        // A view with no adapter position gets no gap.
        if (position != RecyclerView.NO_POSITION && startsSection(position)) {
            top = getHeader(parent, position).itemView.getHeight();
        }
        outRect.set(0, top, 0, 0);
    }

    private boolean startsSection(int position) {
        // For ids A, A, B, position 2 starts a section and position 1 does not.
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(id, holder);
        }
        // Bound on every call, since a cached holder may last have been bound for another position
        // with the same id.
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // The height is left unspecified, so the header takes its own wrap height up to what it
        // needs.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        header.measure(childWidth, childHeight);
        // It is placed at 0,0 because drawing moves the canvas instead.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }

    /** Forgets the built headers, so the next draw binds them again from the adapter. */
    public void clearHeaderCache() {
        headers.clear();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only the first visible row of each id draws a header, so the top row gets one even in
        // mid-section.
        long previousId = RecyclerView.NO_ID;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            if (id == previousId) {
                continue;
            }
            previousId = id;
            View header = getHeader(parent, position).itemView;
            // Clamping to 0 pins the top header, e.g. a row at y -100 with a 40px header gives 0.
            int top = Math.max(0, (int) child.getY() - header.getHeight());
            // the next section's header pushes this one up
            for (int j = i + 1; j < parent.getChildCount(); j++) {
                View next = parent.getChildAt(j);
                int nextPosition = parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != id) {
                    // The next section's first row keeps its own header in the gap above it, so
                    // this header must end one header height higher. With the next row at y 60 and
                    // a 40px header, top is -20.
                    top = Math.min(top, (int) next.getY() - header.getHeight() * 2);
                    break;
                }
            }
            canvas.save();
            // Shifts by the left padding, matching the width the header was measured to.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
