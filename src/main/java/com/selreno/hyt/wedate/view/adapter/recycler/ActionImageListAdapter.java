/*
 * Shows a list of image address strings as rounded images, loading each through Glide after
 * passing it to MediaFileUtils.resolveUrl. A tap on an image is sent to one OnItemClickListener as
 * that holder's current adapter position. The adapter keeps the caller's list reference and reads
 * its size and entries at bind time. Changes to that list only appear after the adapter is
 * notified, and a listener must be set before any image can be tapped.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

public final class ActionImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null: bind then skips the image load but still attaches the click handler.
     */
    private final Context context;
    private final ArrayList<String> list;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final OnItemClickListener getListener() {
        return listener;
    }

    public final void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ActionImageListAdapter(Context context, ArrayList<String> list) {
        // Only the list is checked here, and a null list fails at once; a null context is
        // accepted.
        Intrinsics.checkParameterIsNotNull(list, "mlist");
        this.context = context;
        this.list = list;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        Intrinsics.checkParameterIsNotNull(viewGroup, "p0");
        // Every view type gets the same item_action_image row; attachToRoot is false so the
        // RecyclerView adds the row itself while layout params still come from the parent.
        holder = new ItemHolder(((View) LayoutInflater.from(viewGroup.getContext()).inflate((int) R.layout.item_action_image, viewGroup, false)));
        return holder;
    }

    public int getItemCount() {
        return list.size();
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        if (viewHolder instanceof ItemHolder) {
            String mlist = (String) list.get(i);
            // Any exception while starting the Glide request is printed and swallowed, so a bad
            // address does not stop the bind from reaching the click setup.
            try {
                if (context != null) {
                    com.bumptech.glide.Glide.with(context)
                            .load(MediaFileUtils.resolveUrl(mlist))
                            .apply(new RequestOptions().placeholder(R.mipmap.img_main_default).error(R.mipmap.img_main_default).centerCrop())
                            .into(((ItemHolder) viewHolder).getImageView());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((ItemHolder) viewHolder).getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnItemClickListener itemClickListener = getListener();
                    // With no listener set, a tap throws NullPointerException.
                    if (itemClickListener == null) {
                        Intrinsics.throwNpe();
                    }
                    // The position is read at click time instead of capturing i, so it follows
                    // later inserts and removals; it is RecyclerView.NO_POSITION (-1) if the
                    // holder is no longer bound.
                    itemClickListener.onItemClick(((ItemHolder) viewHolder).getAdapterPosition());
                }
            });
        }
    }

    /**
     * Caches the RoundImageView looked up once per holder, so binds avoid repeated findViewById
     * calls.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView imageView;

        public final RoundImageView getImageView() {
            return this.imageView;
        }

        public ItemHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            view = view.findViewById(R.id.action_image);
            // If the inflated layout has no action_image view, construction fails here instead of
            // at bind.
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.action_image)");
            this.imageView = (RoundImageView) view;
        }
    }
}
