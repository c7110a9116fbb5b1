/*
 * Shows a list of selectable users, each row with an avatar, a display name and a check icon, and
 * reports taps to a SelectListener. Each row binds from a SelectUserData: its multiple flag
 * decides whether the check icon shows, and its select flag decides which icon image is used. A
 * tap flips that select flag on the shared item and calls the listener with the new state, but it
 * does not redraw the row, so the caller redraws it through refreshItem. setAllMultiple switches
 * every row in or out of multi-select mode and clears all selections in one pass.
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
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.SelectUserData;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

public final class SelectUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Held by reference from the constructor, so setSelect and setMultiple calls here change the
     * caller's own SelectUserData objects, and changes the caller makes appear on the next bind.
     */
    private final ArrayList<SelectUserData> items;
    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter.SelectListener listener;

    public final com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter.SelectListener getListener() {
        return this.listener;
    }

    public final void setListener(com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter.SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_user_info, parent, false);
        return (android.support.v7.widget.RecyclerView.ViewHolder)(new com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter.ItemHolder(view));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SelectUserListAdapter.ItemHolder) {
            final SelectUserData item = this.items.get(position);
            DBUser user = item.getUser();

            // Placeholder and error both use the default avatar, so a slow, empty or failing
            // avatar URL still shows an image; centerCrop fills the round view.
            Glide.with(this.context).load(MediaFileUtils.resolveUrl(user.getAvatar())).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop()).into(((SelectUserListAdapter.ItemHolder)holder).getAvatarView());
            // A non-empty note takes precedence over the name; TextUtils.isEmpty counts both null
            // and a zero-length note as empty.
            if(TextUtils.isEmpty((CharSequence)user.getNote())) {
                ((SelectUserListAdapter.ItemHolder)holder).getNameView().setText(user.getName());
            } else {
                ((SelectUserListAdapter.ItemHolder)holder).getNameView().setText(user.getNote());
            }

            // The check icon is shown only in multi-select mode; in single mode it is GONE and
            // takes no space.
            if(item.isMultiple()) {
                ((SelectUserListAdapter.ItemHolder)holder).getCheckView().setVisibility(View.VISIBLE);
            } else {
                ((SelectUserListAdapter.ItemHolder)holder).getCheckView().setVisibility(View.GONE);
            }

            // selection state shared with the click listener below
            final boolean[] selected = {item.isSelect()};
            // The icon image is updated only in multi-select mode, since in single mode the icon
            // is hidden anyway.
            if(item.isMultiple()) {
                if(item.isSelect()) {
                    ((SelectUserListAdapter.ItemHolder)holder).getCheckView().setImageResource(R.mipmap.btn_add_seleted);
                } else {
                    ((SelectUserListAdapter.ItemHolder)holder).getCheckView().setImageResource(R.mipmap.btn_add_selete);
                }
            }

            ((SelectUserListAdapter.ItemHolder)holder).getItemLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Toggles from the captured copy rather than re-reading the item, so repeated
                    // taps on the same bound row alternate even though the icon is not redrawn.
                    // Example: bound with select false, the first tap sets it true and reports
                    // true, and the second tap sets it false and reports false.
                    if(selected[0]) {
                        item.setSelect(false);
                        com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter.SelectListener listener = SelectUserListAdapter.this.getListener();

                        SelectUserData item1 = item;
                        listener.onSelectChanged(false, item1);
                        selected[0] = false;
                    } else {
                        item.setSelect(true);
                        com.selreno.hyt.wedate.view.adapter.recycler.SelectUserListAdapter.SelectListener listener = SelectUserListAdapter.this.getListener();

                        SelectUserData item1 = item;
                        listener.onSelectChanged(true, item1);
                        selected[0] = true;
                    }

                }
            });
        }

    }

    /**
     * Scans every row and calls notifyItemChanged for each one whose user uid equals the given
     * item's uid, so duplicate uids are all redrawn and an unknown uid redraws nothing.
     */
    public final void refreshItem(SelectUserData item) {
        int size = this.items.size();

        for(int i = 0; i < size; i++) {
            DBUser user = this.items.get(i).getUser();
            long uid = user.getUid();
            DBUser itemUser = item.getUser();

            if(uid == itemUser.getUid()) {
                this.notifyItemChanged(i);
            }
        }

    }

    /**
     * Clears every select flag while switching mode, then rebinds all rows so the check icons
     * appear or disappear at once.
     */
    public final void setAllMultiple(boolean flag) {
        for(SelectUserData data : this.items) {
            data.setMultiple(flag);
            data.setSelect(false);
        }

        this.notifyDataSetChanged();
    }

    public SelectUserListAdapter(Context mContext, ArrayList<SelectUserData> mlist) {
        super();
        this.context = mContext;
        this.items = mlist;
    }

    /**
     * Looks up its four child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarView;
        private TextView nameView;
        private ImageView checkView;
        private ConstraintLayout itemLayout;

        public ItemHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            checkView = (ImageView) itemView.findViewById(R.id.checkBox);
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.item_lay);
        }

        public final RoundImageView getAvatarView() {
            return this.avatarView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final ImageView getCheckView() {
            return this.checkView;
        }

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }
    }

    public interface SelectListener {
        /**
         * Called after the item's select flag has already been set to the value passed as
         * selected.
         */
        void onSelectChanged(boolean selected, SelectUserData item);
    }
}
