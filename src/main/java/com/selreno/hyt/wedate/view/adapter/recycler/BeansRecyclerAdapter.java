/*
 * Shows purchasable packages from BeansData. Each row has an icon resource, an amount followed by
 * a fixed unit suffix, and a price after the ￥ sign. A tap on the row's shop_lay container is
 * passed to OnItemClickListener as the holder's current adapter position. The list belongs to the
 * caller and is read at bind time, and a listener must be set before the first tap.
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
import com.selreno.hyt.wedate.bean.BeansData;

import java.util.ArrayList;

public final class BeansRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, not copied; it is read again on every count and bind.
     */
    private final ArrayList<BeansData> list;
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

    public BeansRecyclerAdapter(ArrayList<BeansData> mlist) {
        // A null list fails at once.
        Intrinsics.checkParameterIsNotNull(mlist, "mlist");
        this.list = mlist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        Intrinsics.checkParameterIsNotNull(p0, "p0");
        // Every view type inflates the same item_my_beans row, with no attaching so the
        // RecyclerView adds it itself.
        View holder = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_my_beans, p0, false);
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
            // getIcon supplies a drawable resource id that is set directly.
            itemHolder.getIcon3().setImageResource(list.get(position).getIcon());
            // The unit suffix follows the number with no space, for example 100 shows as "100"
            // directly followed by the suffix.
            itemHolder.getBeans2().setText(String.valueOf(list.get(position).getBeans()) + "约豆");
            // A space follows the currency sign, so a price of 6 shows as "￥ 6".
            itemHolder.getPrice2().setText("￥ " + String.valueOf(list.get(position).getPrice()));
            // The handler is replaced on every bind, so a recycled holder reports its new row.
            itemHolder.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnItemClickListener itemClickListener = getListener();
                    if (itemClickListener == null) {
                        // A tap before setListener throws NullPointerException.
                        Intrinsics.throwNpe();
                    }
                    // The position is read at tap time, so it follows inserts and removals made
                    // after the bind.
                    itemClickListener.onItemClick(((ItemHolder) holder).getAdapterPosition());
                }
            });
        }
    }

    /**
     * A static nested holder that caches the container, icon, amount and price views.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layout;
        private ImageView icon;
        private TextView beans;
        private TextView price;

        public final ConstraintLayout getLayout() {
            return layout;
        }

        public final ImageView getIcon3() {
            return icon;
        }

        public final TextView getBeans2() {
            return beans;
        }

        public final TextView getPrice2() {
            return price;
        }

        /**
         * Looks up each view once by id; a missing id makes construction fail.
         */
        public ItemHolder(View item) {
            super(item);
            Intrinsics.checkParameterIsNotNull(item, "item");
            View findViewById = item.findViewById(R.id.shop_lay);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "item.findViewById(R.id.shop_lay)");
            this.layout = (ConstraintLayout) findViewById;
            findViewById = item.findViewById(R.id.icon);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "item.findViewById(R.id.icon)");
            this.icon = (ImageView) findViewById;
            findViewById = item.findViewById(R.id.beans);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "item.findViewById(R.id.beans)");
            this.beans = (TextView) findViewById;
            findViewById = item.findViewById(R.id.price);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "item.findViewById(R.id.price)");
            this.price = (TextView) findViewById;
        }
    }
}
