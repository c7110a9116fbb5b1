/*
 * Adapts a list of ExpandGroupBean groups to the expandable RecyclerView base adapter by
 * overriding its create and bind hooks for group rows and child rows. Each override casts the
 * base-typed arguments to this adapter's own holder and bean types, then forwards to a public
 * method. Group rows show the group name, the child count and an expand-state icon. Child rows
 * show a user's avatar, display name, mute and online markers and state text. Taps on the state
 * text reach an optional OnStateClickListener together with the child bean.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ExpandChildBean;
import com.selreno.hyt.wedate.bean.ExpandGroupBean;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.selreno.hyt.wedate.view.custom.expandrecyclerview.BaseExpandableRecyclerViewAdapter;

import java.util.List;

public class FriendListGroupAdapter extends BaseExpandableRecyclerViewAdapter {
    private Context context;
    private List<ExpandGroupBean> groups;
    /**
     * Optional and read when a tap happens, so it can be set or replaced after rows are bound;
     * while it is null, state taps do nothing.
     */
    private OnStateClickListener stateClickListener;

    /**
     * Receives the ExpandChildBean whose state text was tapped.
     */
    public interface OnStateClickListener {
        void onStateClick(ExpandChildBean child);
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes to it show up in getGroupCount
     * and getGroupItem.
     */
    public FriendListGroupAdapter(Context context, List<ExpandGroupBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setOnItemClickStateListener(OnStateClickListener listener) {
        this.stateClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Returns the same item as getGroupItem, typed as the base class's ExpandableGroup.
     */
    @Override
    public ExpandableGroup getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public ExpandGroupBean getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public BaseGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return newGroupHolder(parent, viewType);
    }

    /**
     * Inflates with the parent's context and attachToRoot false, because RecyclerView attaches the
     * row itself.
     */
    public GroupViewHolder newGroupHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expand_friend_list_group_view, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(BaseGroupViewHolder holder, ExpandableGroup group, boolean expanded) {
        bindGroupHolder((GroupViewHolder) holder, (ExpandGroupBean) group, expanded);
    }

    /**
     * The count text is getChildCount written as a decimal string, so a group with 5 children
     * shows "5".
     */
    public void bindGroupHolder(GroupViewHolder holder, ExpandGroupBean group, boolean expanded) {
        holder.nameText.setText(group.getmName());
        holder.countText.setText(String.valueOf(group.getChildCount()));
        // Non-expandable groups skip this step, so their icon background is not set here. Expanded
        // picks btn_group_set1 and collapsed picks btn_group_set0, the same choice
        // updateExpandState makes.
        if (group.isExpandable()) {
            holder.expandStateView.setBackgroundResource(expanded ? R.mipmap.btn_group_set1 : R.mipmap.btn_group_set0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return newChildHolder(parent, viewType);
    }

    public ChildViewHolder newChildHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expand_friend_list_child_view, parent, false));
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, ExpandableGroup group, Object object) {
        bindChildHolder((ChildViewHolder) holder, (ExpandGroupBean) group, (ExpandChildBean) object);
    }

    /**
     * Binds every child field from bean.getUser(); when that user is null, the row's views are
     * left as they were.
     */
    public void bindChildHolder(ChildViewHolder holder, ExpandGroupBean group, ExpandChildBean bean) {
        DBUser user = bean.getUser();
        if (user != null) {
            // Shows img_def_avatar while the resolved URL loads and also when the load fails.
            Glide.with(context).load(MediaFileUtils.resolveUrl(user.getAvatar()))
                    .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar))
                    .into(holder.avatarImage);
            // A non-empty note takes precedence over the user's name; an empty or null note falls
            // back to getName.
            if (TextUtils.isEmpty(user.getNote())) {
                holder.nameText.setText(user.getName());
            } else {
                holder.nameText.setText(user.getNote());
            }
            if (user.isMuteEnabled()) {//消息免打扰
                holder.muteImage.setVisibility(View.VISIBLE);
            }else {
                holder.muteImage.setVisibility(View.GONE);
            }
            // Any positive online value counts as online; zero or a negative value hides the
            // marker.
            if (user.getOnline() > 0) {
                holder.onlineImage.setVisibility(View.VISIBLE);
            } else {
                holder.onlineImage.setVisibility(View.GONE);
            }
            // An empty or null state hides the view entirely rather than showing blank text.
            if (TextUtils.isEmpty(user.getState())) {
                holder.stateText.setVisibility(View.GONE);
            } else {
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText(user.getState());
            }
            // Each bind replaces the previous listener, so a recycled row reports the bean it was
            // last bound to.
            holder.stateText.setOnClickListener(view -> {
                if (stateClickListener != null) {
                    stateClickListener.onStateClick(bean);
                }
            });
        }
    }

    /**
     * Finds the expand icon, name and count views once at creation, so every bind reuses them.
     */
    static class GroupViewHolder extends BaseGroupViewHolder {
        TextView expandStateView;
        TextView nameText;
        TextView countText;

        GroupViewHolder(View itemView) {
            super(itemView);
            this.expandStateView = itemView.findViewById(R.id.expand_state);

            this.nameText = itemView.findViewById(R.id.tv_name);
            this.countText = itemView.findViewById(R.id.tv_count);
        }

        /**
         * Swaps the icon to match expanded, using the same two resources as bindGroupHolder.
         */
        @Override
        protected void updateExpandState(RecyclerView.Adapter adapter, boolean expanded) {
            expandStateView.setBackgroundResource(expanded ? R.mipmap.btn_group_set1 : R.mipmap.btn_group_set0);
        }
    }

    /**
     * Holds the child row's views, looked up once by id when the holder is created.
     */
    static class ChildViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatarImage;
       ImageView onlineImage;
        ImageView muteImage;
        TextView nameText;
        TextView stateText;

        ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.rv_avatar);
            onlineImage = itemView.findViewById(R.id.img_online);
            nameText = itemView.findViewById(R.id.tv_name);
            stateText = itemView.findViewById(R.id.tv_state);
            muteImage = itemView.findViewById(R.id.img_mute);
        }
    }
}
