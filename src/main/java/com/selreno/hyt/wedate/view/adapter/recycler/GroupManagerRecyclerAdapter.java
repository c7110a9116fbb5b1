/*
 * Lists friend groups as editable rows, each with a name field and a delete control.
 * onBindViewHolder fills the field from its group and gives it a FocusChangeListener, which
 * attaches a GroupNameWatcher only while the field is focused. Both the watcher and the delete
 * control report to the GroupActionListener held here. removeItem deletes from the same list the
 * adapter was given and refreshes the rows that move up.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.FriendGroupData;

import java.util.ArrayList;

public final class GroupManagerRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private GroupActionListener listener;
    /**
     * Held by reference, not copied, so removeItem changes the caller's list and row positions
     * index straight into it.
     */
    private ArrayList<FriendGroupData> groups;
    private final int layoutType = 1;

    public GroupManagerRecyclerAdapter(ArrayList<FriendGroupData> groups) {
        super();
        this.groups = groups;
    }

    public final GroupActionListener getListener() {
        return listener;
    }

    public final void setListener(GroupActionListener listener) {
        this.listener = listener;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        View holder = LayoutInflater.from(p0.getContext()).inflate(
                R.layout.item_group_manager,
                p0,
                false);

        return (RecyclerView.ViewHolder) (new ItemHolder(holder));
    }

    // 条数
    @Override
    public int getItemCount() {
        return groups.size();
    }

    // 绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder) {

            final FriendGroupData group = this.groups.get(position);
            ((ItemHolder) holder).getDeleteView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            // When the field is empty, the listener first gets onGroupNameInput
                            // with empty set to false and an empty name, and then the click below.
                            if (TextUtils.isEmpty(((ItemHolder) holder).getGroupNameEdit().getText().toString())){
                                listener.onGroupNameInput(false,"",group);
                            }
                            // The holder's current adapter position is used instead of the bound
                            // position, which goes stale once earlier rows are removed.
                            listener.onGroupItemClick(((ItemHolder) holder).getAdapterPosition(), group);
                        }
                    });
            ((ItemHolder) holder).getGroupNameEdit().setText(group.getGroupName());


            // A new watcher is made on each bind so it refers to the group this recycled holder
            // now shows.
            final GroupNameWatcher nameWatcher =
                    new GroupNameWatcher(
                            this,
                            holder,
                            group);
            ((ItemHolder) holder).getGroupNameEdit()
                    .setOnFocusChangeListener(
                            new FocusChangeListener(
                                    holder,
                                    nameWatcher));
        }
    }

    public final void removeItem(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION from getAdapterPosition, are
        // ignored.
        if (position < 0) {
            return;
        }
        groups.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one have each moved up a slot and are rebound. For example, with
        // five groups, removing position 1 leaves four, so positions 1 to 3 (count 3) are
        // refreshed. Removing position 4 leaves position equal to size, so nothing is refreshed.
        if (position != groups.size()) {
            notifyItemRangeChanged(position, groups.size() - position);
        }
    }


    /**
     * Looks up the row's views once at creation so that each bind only reuses them.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layout;
        private TextView deleteView;
        private EditText groupNameEdit;
        private TextView cleanView;

        public ItemHolder(View itemView) {
            super(itemView);
            View findViewById = itemView.findViewById(R.id.lay);
            layout = (ConstraintLayout) findViewById;
            View findViewById1 = itemView.findViewById(R.id.delete);
            deleteView = (TextView) findViewById1;
            View findViewById2 = itemView.findViewById(R.id.editText_group);
            groupNameEdit = (EditText) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.edit_clean);
            cleanView = (TextView) findViewById3;

        }

        public final TextView getDeleteView() {
            return this.deleteView;
        }

        public final EditText getGroupNameEdit() {
            return this.groupNameEdit;
        }

        public final TextView getCleanView() {
            return this.cleanView;
        }
    }

    /**
     * A listener must be set before the user types in or deletes a row, since the adapter and its
     * GroupNameWatcher call it directly.
     */
    public interface GroupActionListener {
        void onGroupItemClick(int position, FriendGroupData group);

        /**
         * empty is true only when the watcher sees the field emptied; non-empty text and a delete
         * on an empty field both pass false.
         */
        void onGroupNameInput(boolean empty, String name, FriendGroupData group);
    }
}
