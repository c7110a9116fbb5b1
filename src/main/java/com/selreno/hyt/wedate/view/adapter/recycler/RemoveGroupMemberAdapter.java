/*
 * Shows group members as a checkable list and tracks which ones the user has picked for removal.
 * Each bind loads the member's avatar with Glide, sets the name, and draws the checked or
 * unchecked icon according to whether the member is in selectedMembers. Tapping a row flips that
 * member in the set, swaps the icon at once, and rewrites the text of the delete button passed to
 * the constructor to show the count. Callers read the picks through getSelectedMembers.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public final class RemoveGroupMemberAdapter extends RecyclerView.Adapter {
    private ArrayList<DBUser> members;
    /**
     * Because this is a HashSet, membership depends on DBUser's equals and hashCode. The selection
     * survives scrolling because each bind reads this set instead of any state kept in the holder.
     */
    private final HashSet<DBUser> selectedMembers;
    private final Context context;
    /**
     * The view belongs to the calling screen; this adapter only changes its text.
     */
    private TextView deleteButton;

    public RemoveGroupMemberAdapter(Context context, ArrayList<DBUser> members, TextView button) {
        super();
        this.context = context;
        this.members = members;
        this.deleteButton = button;
        this.selectedMembers = new HashSet<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRemoveHolder is the only factory used, whatever the view
        // type.
        bindRemoveHolder((RemoveHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createRemoveHolder(group, viewType);
    }

    public final class RemoveHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout rootLayout;
        private final ImageView avatarView;
        private final ImageView checkView;
        private final TextView nickView;
        private final TextView labelView;

        public RemoveHolder(View view) {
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
        }

        public final ConstraintLayout getRootLayout() {
            return rootLayout;
        }

        public final ImageView getAvatarView() {
            return avatarView;
        }

        public final ImageView getCheckView() {
            return checkView;
        }

        public final TextView getNickView() {
            return nickView;
        }
    }

    /**
     * This returns the adapter's live set, not a copy, so later taps keep changing what the caller
     * holds and changes the caller makes show on the next bind.
     */
    public final HashSet<DBUser> getSelectedMembers() {
        return selectedMembers;
    }

    public RemoveHolder createRemoveHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_handle_members_layout, parent, false);
        return new RemoveHolder(view);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void bindRemoveHolder(RemoveHolder holder, int i) {
        DBUser dBUser = members.get(i);
        RequestManager requestManager = Glide.with(context);
        String avatar = dBUser.getAvatar();
        requestManager.load(MediaFileUtils.resolveUrl(avatar)).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar)
                .error(R.mipmap.img_def_avatar)).into(holder.getAvatarView());
        // The icon is set in both branches because holders are reused; a recycled row would
        // otherwise show the previous member's check state.
        if (selectedMembers.contains(dBUser)) {
            holder.getCheckView().setImageResource(R.mipmap.btn_chatimg_seleted);
        } else {
            holder.getCheckView().setImageResource(R.mipmap.btn_chatimg_selet);
        }

        TextView nickView = holder.getNickView();
        String name = dBUser.getName();
        nickView.setText(name);

        ConstraintLayout rootLayout = holder.getRootLayout();
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The member is looked up through getAdapterPosition at tap time, so the toggled
                // member matches the row's current place in the list.
                if (selectedMembers
                        .contains(members
                        .get(holder.getAdapterPosition()))) {
                    holder.getCheckView().setImageResource(R.mipmap.btn_chatimg_selet);
                    selectedMembers
                            .remove(members.get(holder.getAdapterPosition()));
                } else {
                    holder.getCheckView().setImageResource(R.mipmap.btn_chatimg_seleted);
                    selectedMembers.add(members
                            .get(holder.getAdapterPosition()));
                }
                // For example, with nothing selected the button shows the string_delete_hw text
                // alone; with three selected it shows that text followed by (3), formatted in the
                // default locale.
                if (selectedMembers.isEmpty()) {
                    deleteButton
                            .setText(context.getString(R.string.string_delete_hw));
                } else {
                    TextView deleteButton = RemoveGroupMemberAdapter.this.deleteButton;
                    Locale locale = Locale.getDefault();
                    Object[] args = new Object[]{context
                            .getString(R.string.string_delete_hw), selectedMembers.size()};
                    String format = String.format(locale, "%s(%d)", Arrays.copyOf(args, args.length));
                    deleteButton.setText(format);
                }
            }
        });
    }
}
