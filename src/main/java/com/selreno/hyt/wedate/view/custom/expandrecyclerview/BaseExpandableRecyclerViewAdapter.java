/*
 * Flattens a list of groups into RecyclerView positions: each group takes one row, and a group in
 * the expanded set is followed by one row per child. locate walks the groups in order to turn a
 * position back into a group index and child index. getItemCount sums the same rows, so both
 * depend on getGroupCount and getGroup agreeing. The expanded set is the only state; a click on a
 * group row changes it and then rebinds every row, since the positions after that group shift.
 */
package com.selreno.hyt.wedate.view.custom.expandrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter of groups that open and close: a group row, followed by its children while
 * it is expanded. A click on a group row toggles it (unless the listener intercepts), a click on a
 * child row goes to the listener.
 */
public abstract class BaseExpandableRecyclerViewAdapter<G extends BaseExpandableRecyclerViewAdapter.ExpandableGroup<C>, C>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    public interface ExpandableGroup<C> {
        int getChildCount();

        C getChildAt(int index);

        boolean isExpandable();
    }

    public interface ExpandStateListener<G, C> {
        boolean onGroupLongClicked(G group);

        boolean onInterceptGroupExpand(G group, boolean isExpand);

        void onGroupClicked(G group);

        void onChildClicked(G group, C child, View childView);
    }

    public abstract static class BaseGroupViewHolder extends RecyclerView.ViewHolder {
        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void updateExpandState(RecyclerView.Adapter adapter, boolean expanded);
    }

    /**
     * Groups are matched by equals and hashCode, so a group equal to an expanded one also shows
     * expanded.
     */
    private final Set<ExpandableGroup> expanded = new HashSet<>();
    private ExpandStateListener<G, C> listener;

    public abstract int getGroupCount();

    public abstract G getGroup(int groupPosition);

    public abstract BaseGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(BaseGroupViewHolder holder, G group, boolean expanded);

    public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, G group, C child);

    public void setListener(ExpandStateListener<G, C> listener) {
        this.listener = listener;
    }

    public boolean isExpanded(ExpandableGroup group) {
        return expanded.contains(group);
    }

    /** Group index and child index (-1 for the group row) of an adapter position. */
    private int[] locate(int position) {
        // Example: group 0 expanded with 2 children, group 1 collapsed, so positions are 0 for
        // group 0, 1 and 2 for its children, 3 for group 1. For position 2, pos is 1 after the
        // group row and 2 < 1 + 2, giving {0, 1}.
        int pos = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            if (pos == position) {
                return new int[]{g, -1};
            }
            pos++;
            G group = getGroup(g);
            if (isExpanded(group)) {
                int count = group.getChildCount();
                if (position < pos + count) {
                    return new int[]{g, position - pos};
                }
                pos += count;
            }
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count++;
            G group = getGroup(g);
            if (isExpanded(group)) {
                count += group.getChildCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType picks the holder kind, so a TYPE_GROUP holder is always a
        // BaseGroupViewHolder, which the cast in onBindViewHolder relies on.
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        G group = getGroup(at[0]);
        if (at[1] < 0) {
            BaseGroupViewHolder groupHolder = (BaseGroupViewHolder) holder;
            onBindGroupViewHolder(groupHolder, group, isExpanded(group));
            holder.itemView.setOnClickListener(v -> {
                // The new state is worked out before the listener runs, and onGroupClicked is
                // called even when the expand is then intercepted.
                boolean open = !isExpanded(group);
                if (listener != null) {
                    listener.onGroupClicked(group);
                    if (listener.onInterceptGroupExpand(group, open)) {
                        return;
                    }
                }
                // A group that is not expandable can still be closed, but never opened.
                if (open && !group.isExpandable()) {
                    return;
                }
                if (open) {
                    expanded.add(group);
                } else {
                    expanded.remove(group);
                }
                groupHolder.updateExpandState(this, open);
                // A full refresh rather than item inserts: child rows appear or vanish below this
                // group, and locate recomputes every position.
                notifyDataSetChanged();
            });
            // With no listener the long click returns false, so the event is not consumed.
            holder.itemView.setOnLongClickListener(v -> listener != null && listener.onGroupLongClicked(group));
        } else {
            C child = group.getChildAt(at[1]);
            onBindChildViewHolder(holder, group, child);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChildClicked(group, child, v);
                }
            });
        }
    }
}
