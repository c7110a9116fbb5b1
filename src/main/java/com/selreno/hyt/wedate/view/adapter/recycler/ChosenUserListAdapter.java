/*
 * Shows the users picked so far as round avatars, one cell per SelectUserData. Tapping a cell's
 * button clears that entry's select flag and reports the entry and its current position to the
 * SelectionListener. The click handler does not remove the entry itself. addItem and removeItem
 * change the list in place and notify RecyclerView.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.SelectUserData;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

public final class ChosenUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The caller's list itself, changed in place by addItem and removeItem.
     */
    private final ArrayList<SelectUserData> items;
    /**
     * Must be set before any button is tapped, since the click handler calls it without a null
     * check.
     */
    private SelectionListener listener;

    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarView;
        private ConstraintLayout buttonLayout;

        public ItemHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.avatar);
            this.avatarView = (RoundImageView) findViewById;
            findViewById = view.findViewById(R.id.item_btn);
            this.buttonLayout = (ConstraintLayout) findViewById;
        }

        public final RoundImageView getAvatarView() {
            return this.avatarView;
        }

        public final ConstraintLayout getButtonLayout() {
            return this.buttonLayout;
        }
    }

    public interface SelectionListener {
        void onSelected(int i, SelectUserData selectUserData);
    }

    public ChosenUserListAdapter(Context context, ArrayList<SelectUserData> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    public final SelectionListener getListener() {
        return this.listener;
    }

    public final void setListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chosen_user_view, viewGroup, false);
        return new ItemHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder only creates ItemHolder, so this check passes for every holder it
        // made.
        if (viewHolder instanceof ItemHolder) {
            final SelectUserData selectUserData = (SelectUserData) this.items.get(i);
            DBUser user = selectUserData.getUser();
            // The URL comes from MediaFileUtils.resolveUrl; the default avatar covers loading and
            // errors, and centerCrop fills the round view.
            RequestBuilder<Drawable> request = Glide.with(this.context).load(MediaFileUtils.resolveUrl(user.getAvatar())).apply(new RequestOptions().placeholder((int) R.mipmap.img_def_avatar).error((int) R.mipmap.img_def_avatar).centerCrop());
            final ItemHolder itemHolder = (ItemHolder) viewHolder;
            request.into((ImageView) itemHolder.getAvatarView());
            itemHolder.getButtonLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The flag is cleared before the callback, so the listener already sees the
                    // entry as unselected.
                    selectUserData.setSelect(false);
                    SelectionListener listener = ChosenUserListAdapter.this.getListener();
                    int adapterPosition = itemHolder.getAdapterPosition();
                    listener.onSelected(adapterPosition, selectUserData);
                }
            });
        }
    }

    /**
     * The entry is always appended; i only drives the notifications, which match the change when i
     * equals the size before the call. With 3 items, addItem(3, x) reports an insert at 3 and a
     * change over 1 item from 3.
     */
    public final void addItem(int i, SelectUserData selectUserData) {
        this.items.add(selectUserData);
        notifyItemInserted(i);
        notifyItemRangeChanged(i, this.items.size() - i);
    }

    public final void removeItem(SelectUserData selectUserData) {
        // ArrayList.remove drops the first equal entry and does nothing if none matches; the full
        // refresh runs either way.
        this.items.remove(selectUserData);
        notifyDataSetChanged();
    }
}
