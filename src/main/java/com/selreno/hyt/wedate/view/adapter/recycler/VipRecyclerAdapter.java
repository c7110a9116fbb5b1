/*
 * Lists VIP packages as rows showing an icon, the duration in days and the price, and reports the
 * tapped row's position to an OnVipClickListener. onCreateViewHolder inflates a row into
 * ItemHolder, which resolves its four views once. onBindViewHolder fills those views from the
 * caller's list for each position. The listener is set separately and read only when a row is
 * clicked.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.VipData;

import java.util.ArrayList;

public final class VipRecyclerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final ArrayList<VipData> vipList;

     public final OnVipClickListener getListener() {
        return listener;
    }

    public final void setListener(OnVipClickListener listener) {
         this.listener = listener;
     }
    private OnVipClickListener listener;

   public VipRecyclerAdapter(ArrayList<VipData> mlist) {
     super();
       this.vipList = mlist;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int viewType) {
       // Inflated with the parent's context and not attached, so the RecyclerView adds the row
       // with its own layout params.
       View holder = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_vip, p0,false);
        return (RecyclerView.ViewHolder)(new VipRecyclerAdapter.ItemHolder(holder));
    }

    @Override
    public int getItemCount() {
      return vipList.size();
    }

    @Override
     public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only ItemHolder instances are created, so this check passes for each holder made here.
        if(holder instanceof ItemHolder){
           ((ItemHolder)holder).getIcon4().setImageResource(vipList.get(position).getIcon());
         // Each label is the number followed by a fixed suffix, so a package with day 30 and price
         // 100 shows "30天 VIP" and "100 约豆".
         String str = String.valueOf(vipList.get(position).getDay())+"天 VIP";
            ((ItemHolder)holder).getVipDay().setText((CharSequence)str);
            str = String.valueOf(vipList.get(position).getPrice())+" 约豆";
            ((ItemHolder)holder).getPriceVip().setText((CharSequence)str);
            ((ItemHolder)holder).getVipLayout().setOnClickListener(new View.OnClickListener()  {
                 public final void onClick(View it) {
                     // Fetched at click time, so setListener can be called after rows are bound.
                     OnVipClickListener vipListener = getListener();
                     // Sends the holder's position at click time rather than the bound position,
                     // so the callback indexes the list correctly after items shift.
                     vipListener.onVipClicked(((ItemHolder)holder).getAdapterPosition());
                 }
             });
        }
    }

     public  interface OnVipClickListener {
         void onVipClicked(int position);
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout vipLayout;
        private ImageView icon;
        public final ConstraintLayout getVipLayout() {
            return this.vipLayout;
        }
        public final ImageView getIcon4() {
            return this.icon;
        }

        public final TextView getVipDay() {
            return this.vipDay;
        }

        public final TextView getPriceVip() {
            return this.priceVip;
        }


        private TextView vipDay;
        private  TextView priceVip;

       /**
        * Resolves the four views once, so binding only sets content and the click handler.
        */
       public ItemHolder(View item) {
            super(item);
            View child = item.findViewById(R.id.vip_lay);
            this.vipLayout = (ConstraintLayout)child;
            child = item.findViewById(R.id.icon);
            this.icon = (ImageView)child;
            child = item.findViewById(R.id.vip_day);
            this.vipDay = (TextView)child;
            child = item.findViewById(R.id.price_vip);
            this.priceVip = (TextView)child;
        }
    }
}
