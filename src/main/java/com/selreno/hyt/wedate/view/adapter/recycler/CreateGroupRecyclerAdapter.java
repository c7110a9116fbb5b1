/*
 * Shows each FriendData in mlist as a round avatar loaded with Glide, center-cropped, with the
 * default avatar while loading and on error. The Context Glide uses is taken from the parent view
 * when a holder is created, which RecyclerView does before binding that holder.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.FriendData;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

public final class CreateGroupRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty; getItemCount reports its size.
     */
    private ArrayList<FriendData> mlist = new ArrayList<>();

    public final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarView;

        public ItemHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.avatar);
            this.avatarView = (RoundImageView) findViewById;
        }

        public final RoundImageView getAvatarView() {
            return this.avatarView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Stored here because the adapter has no constructor taking a Context; binding relies on
        // it, and a holder is always created before it is bound.
        this.context = viewGroup.getContext();
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_new_group_chat, viewGroup, false);
        return new ItemHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.mlist.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) viewHolder;
            FriendData friendData = (FriendData) this.mlist.get(i);
            // getAvatar() goes to Glide as it is, with no URL conversion step.
            Glide.with(this.context).load(friendData.getAvatar()).apply(new RequestOptions().placeholder((int) R.mipmap.img_def_avatar).error((int) R.mipmap.img_def_avatar).centerCrop()).into((ImageView) itemHolder.getAvatarView());
        }
    }
}
