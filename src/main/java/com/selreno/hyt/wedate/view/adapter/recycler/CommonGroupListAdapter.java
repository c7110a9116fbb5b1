/*
 * Lists groups by name; tapping a row's cl_itemBtn passes that row's GroupChatBean to the
 * listener, if one is set. ItemHolder keeps no view references, so each bind looks up its views by
 * id.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.GroupChatBean;

import java.util.ArrayList;

public final class CommonGroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private GroupClickListener listener;
    /**
     * The caller's list itself; its size is the item count.
     */
    private ArrayList<GroupChatBean> mlist;

    public final class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
        }
    }

    /**
     * A row's click hands its group on.
     */
    public interface GroupClickListener {
        void onGroupClick(GroupChatBean group);
    }

    public CommonGroupListAdapter(Context context, ArrayList<GroupChatBean> arrayList) {
        this.context = context;
        this.mlist = arrayList;
    }

    public final void setListener(GroupClickListener groupClickListener) {
        this.listener = groupClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_chat, viewGroup, false);
        return new ItemHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.mlist.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The lambda below captures this object rather than the position.
        GroupChatBean group = this.mlist.get(i);
        ((TextView) viewHolder.itemView.findViewById(R.id.tv_name)).setText(group.getGroupName());
        // A tap reports the group shown when the row was last bound; with no listener set the tap
        // does nothing.
        viewHolder.itemView.findViewById(R.id.cl_itemBtn).setOnClickListener(view -> {
            if (this.listener != null) this.listener.onGroupClick(group);
        });
    }
}
