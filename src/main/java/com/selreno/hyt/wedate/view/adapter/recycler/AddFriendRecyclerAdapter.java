/*
 * Renders menu rows from AddFriendBean items, each with an icon resource, name, tip text, a fixed
 * arrow image and a "new" marker image. The bean's boolean decides whether that marker is shown. A
 * tap on the row's icon_lay area is passed to OnItemClickListener as the holder's adapter
 * position. onCreateViewHolder builds an ItemHolder that looks up its views once, and
 * onBindViewHolder fills them for each position. The list is the caller's own reference, so edits
 * to it need a notify call on the adapter before they show.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import kotlin.jvm.internal.Intrinsics;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.AddFriendBean;

import java.util.ArrayList;

public final class AddFriendRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not copied; the adapter reads the caller's list on every getItemCount and bind.
     */
    private ArrayList<AddFriendBean> list;
    private OnItemClickListener listener;

    public final OnItemClickListener getListener() {
        return listener;
    }

    public final void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public AddFriendRecyclerAdapter(ArrayList<AddFriendBean> mlist) {
        Intrinsics.checkParameterIsNotNull(mlist, "mlist");
        this.list = mlist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        Intrinsics.checkParameterIsNotNull(p0, "p0");
        // Inflated without attaching, so the RecyclerView decides when the row joins the parent.
        View holder = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_add_friend, p0, false);
        Intrinsics.checkExpressionValueIsNotNull(holder, "holder");
        return new ItemHolder(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // getIcon supplies a drawable resource id, not a URL, so no image loader is involved.
            itemHolder.getIcon2().setImageResource(list.get(position).getIcon());
            itemHolder.getName2().setText(list.get(position).getName());
            itemHolder.getTip2().setText(list.get(position).getTip());
            // The arrow is the same for every row but is set on each bind.
            itemHolder.getArrow().setImageResource(R.mipmap.btn_main_arrow);
            // The handler is replaced on each bind, so a recycled holder never keeps the previous
            // row's handler.
            itemHolder.getIconLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnItemClickListener itemClickListener = getListener();
                    // A tap before setListener throws NullPointerException.
                    if (itemClickListener == null) {
                        Intrinsics.throwNpe();
                    }
                    // The position is read when the tap happens, so it stays correct after items
                    // move without a full rebind.
                    itemClickListener.onItemClick(((ItemHolder) holder).getAdapterPosition());
                }
            });
            // Both branches are needed because holders are recycled: if row 0 shows the marker and
            // its holder is reused for row 3 whose boolean is false, the else branch hides it
            // again.
            if (list.get(position).getBoolean()) {
                itemHolder.getNewRemind().setVisibility(View.VISIBLE);
            } else {
                itemHolder.getNewRemind().setVisibility(View.GONE);
            }
        }
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter even though it reads none of
     * the adapter's fields.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout iconLayout;
        private ImageView icon;
        private TextView name;
        private TextView tip;
        private ImageView arrow;
        private ImageView newRemind;

        public final ConstraintLayout getIconLayout() {
            return iconLayout;
        }

        public final ImageView getIcon2() {
            return icon;
        }

        public final TextView getName2() {
            return name;
        }

        public final TextView getTip2() {
            return tip;
        }

        public final ImageView getArrow() {
            return arrow;
        }

        public final ImageView getNewRemind() {
            return newRemind;
        }

        /**
         * Looks up all six views once by id; each check makes construction fail if the row layout
         * lacks that id.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.icon_lay);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.icon_lay)");
            this.iconLayout = (ConstraintLayout) findViewById;
            findViewById = itemView.findViewById(R.id.icon);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.icon)");
            this.icon = (ImageView) findViewById;
            findViewById = itemView.findViewById(R.id.icon_name);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.icon_name)");
            this.name = (TextView) findViewById;
            findViewById = itemView.findViewById(R.id.icon_tip);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.icon_tip)");
            this.tip = (TextView) findViewById;
            findViewById = itemView.findViewById(R.id.icon_arrow);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.icon_arrow)");
            this.arrow = (ImageView) findViewById;
            findViewById = itemView.findViewById(R.id.new_remind);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.new_remind)");
            this.newRemind = (ImageView) findViewById;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
