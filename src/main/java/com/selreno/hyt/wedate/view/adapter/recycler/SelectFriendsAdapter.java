/*
 * Shows a list of friends as DBUser rows with an avatar and a display name, and reports a tapped
 * friend together with its position to a FriendSelectListener. The list reuses the
 * item_handle_members_layout row but hides that layout's check icon and label, so rows here cannot
 * be checked. The user list is held by reference and is read both when binding and when a tap
 * arrives.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;

import java.util.List;

public final class SelectFriendsAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The wildcard type lets callers pass a list of any DBUser subtype; the adapter only reads
     * from it.
     */
    private List<? extends DBUser> users;
    /**
     * The listener is optional; taps are ignored while it is null.
     */
    private FriendSelectListener listener;

    public SelectFriendsAdapter(Context context, List<? extends DBUser> users) {
        super();
        this.context = context;
        this.users = users;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSelectHolder((SelectHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createSelectHolder(group, viewType);
    }

    public final class SelectHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout rootLayout;
        private final ImageView avatarView;
        private final ImageView checkView;
        private final TextView nickView;
        private final TextView labelView;

        /**
         * The check and label views are hidden once, at creation; no bind shows them again, so
         * recycled rows keep them hidden.
         */
        public SelectHolder(View view) {
            super(view);
            View view2 = view.findViewById(R.id.item_root);
            rootLayout = (ConstraintLayout) view2;
            view2 = view.findViewById(R.id.img_avatar);
            avatarView = (ImageView) view2;
            view2 = view.findViewById(R.id.img_check);
            checkView = (ImageView) view2;
            view2 = view.findViewById(R.id.tv_nick);
            nickView = (TextView) view2;
            view2 = view.findViewById(R.id.tv_label);
            labelView = (TextView) view2;
            checkView.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
        }

        public final ConstraintLayout getRootLayout() {
            return rootLayout;
        }

        public final ImageView getAvatarView() {
            return avatarView;
        }

        public final TextView getNickView() {
            return nickView;
        }
    }

    public final void setOnSelectedListener(FriendSelectListener listener) {
        this.listener = listener;
    }

    public SelectHolder createSelectHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_handle_members_layout, parent, false);
        return new SelectHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * The display name is the note if it is non-empty, otherwise the name, with a null name shown
     * as empty text. Every path sets the text, which keeps a recycled row from showing the
     * previous friend.
     */
    public void bindSelectHolder(SelectHolder holder, int i) {
        DBUser dBUser = users.get(i);
        RequestManager requestManager = Glide.with(context);
        String avatar = dBUser.getAvatar();
        // Placeholder and error both use img_def_avatar, so the default image shows while loading
        // and when the load fails.
        requestManager.load(MediaFileUtils.resolveUrl(avatar)).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar))
                .into(holder.getAvatarView());
        if (!TextUtils.isEmpty(dBUser.getNote())) {
            holder.getNickView().setText(dBUser.getNote());
        } else {
            TextView nickView = holder.getNickView();
            String name = dBUser.getName();
            if (name == null) {
                name = "";
            }
            nickView.setText(name);
        }

        ConstraintLayout rootLayout = holder.getRootLayout();
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FriendSelectListener listener = SelectFriendsAdapter.this.listener;
                if (listener != null) {
                    // Both the user and the index come from getAdapterPosition at tap time, so
                    // they match the row's current place even after the list has shifted.
                    listener.onFriendSelected(users
                            .get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * The index is the adapter position of the tapped row, taken at the moment of the tap.
     */
    public interface FriendSelectListener {
        void onFriendSelected(DBUser user, int index);
    }
}
