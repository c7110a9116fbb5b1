/*
 * Lists users as rows with an avatar, a display name, a fixed status text and a checkbox, and
 * forwards checkbox changes to a CheckListener along with the row position and the user. The
 * adapter starts with an empty user list and keeps no check state of its own. Every bind resets
 * the box to unchecked, so the listener's side must remember which users were picked. The context
 * used for image loading is taken from the parent view when a holder is created, so it is set
 * before the first bind.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

public final class SpecifiedFriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount returns zero until the list holds users.
     */
    private ArrayList<DBUser> users = new ArrayList<>();
    private CheckListener listener;

    public final CheckListener getListener() {
        return this.listener;
    }

    public final void setListener(CheckListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Assigned here rather than in a constructor; RecyclerView creates a holder before binding
        // it, so onBindViewHolder always sees a non-null context.
        context = parent.getContext();
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_group_chat_child, parent, false);
        return new ItemHolder(holder);
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            Object user= users.get(position);
            Glide.with(context)
                    .load(MediaFileUtils.resolveUrl(((DBUser) user).getAvatar()))
                    .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar)
                            .error(R.mipmap.img_def_avatar)
                            .centerCrop())
                    .into(((ItemHolder)holder).getAvatarView());
            // The online indicator is hidden on every bind, whatever the user.
            ImageView onlineIcon = ((ItemHolder)holder).getOnlineIcon();
            if (onlineIcon != null) {
                onlineIcon.setVisibility(View.GONE);
            }
            CharSequence note = (CharSequence)((DBUser) user).getNote();
            // A note that is null or zero length falls back to the name, and a null name becomes
            // an empty string so setText never receives null.
            boolean noNote = note == null || note.length() == 0;

            if(noNote) {
                TextView nickView = ((ItemHolder)holder).getNickView();
                if (nickView != null) {
                    String name = ((DBUser) user).getName();
                    if(name == null) {
                        name = "";
                    }

                    nickView.setText((CharSequence)name);
                }
            } else {
                TextView nickView = ((ItemHolder)holder).getNickView();
                if (nickView != null) {
                    nickView.setText((CharSequence)((DBUser) user).getNote());
                }
            }

            TextView stateView = ((ItemHolder)holder).getStateView();
            if (stateView != null) {
                // Every row gets the same fixed status text, whatever the user.
                stateView.setText("空闲");
            }
            CheckBox selectBox = ((ItemHolder)holder).getSelectBox();
            if (selectBox != null) {
                // The box is reset on every bind, so a recycled row never shows a previous user's
                // check.
                selectBox.setChecked(false);
            }
            if (selectBox != null) {
                // Replaced on each bind so the handler refers to this row's user; the listener
                // must be set before a box is toggled, because it is called without a null check.
                selectBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Both branches pass the same arguments, and isChecked carries the new
                        // state. getAdapterPosition reads the row's position at the moment of the
                        // change, which can differ from the position it was bound at.
                        if (isChecked) {
                            CheckListener checkListener = SpecifiedFriendListAdapter.this.getListener();

                            checkListener.onCheckChanged(isChecked, ((ItemHolder)holder).getAdapterPosition(), (DBUser) user);
                        } else {
                            CheckListener checkListener = SpecifiedFriendListAdapter.this.getListener();

                            checkListener.onCheckChanged(isChecked, ((ItemHolder)holder).getAdapterPosition(), (DBUser) user);
                        }

                    }
                });
            }
        }

    }

    /**
     * Each findViewById lookup returns null if the layout lacks that id, which is why binding
     * null-checks every view before using it.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarView;
        private ImageView onlineIcon;
        private TextView nickView;
        private TextView stateView;
        private CheckBox selectBox;


        public final RoundImageView getAvatarView() {
            return this.avatarView;
        }

        public final ImageView getOnlineIcon() {
            return this.onlineIcon;
        }

        public final TextView getNickView() {
            return this.nickView;
        }

        public final TextView getStateView() {
            return this.stateView;
        }

        public final CheckBox getSelectBox() {
            return this.selectBox;
        }

        public ItemHolder(View itemView) {
            super(itemView);
            childLayout = (ConstraintLayout) itemView.findViewById(R.id.child_item);
            avatarView = (RoundImageView)itemView.findViewById(R.id.phone_avatar);
            onlineIcon = (ImageView) itemView.findViewById(R.id.online);
            nickView = (TextView)itemView.findViewById(R.id.tv_nick);
            stateView = (TextView)itemView.findViewById(R.id.tv_state);
            selectBox = (CheckBox)itemView.findViewById(R.id.select);
        }

        private ConstraintLayout childLayout;
    }

    public interface CheckListener {
        /**
         * position is the adapter position at the time of the change, not at bind time.
         */
        void onCheckChanged(boolean isChecked, int position, DBUser user);
    }
}
