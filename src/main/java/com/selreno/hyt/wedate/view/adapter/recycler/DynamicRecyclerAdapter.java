/*
 * Shows a list of MeDynamicBean entries. Each item_me_dynamic row has an avatar, an online badge,
 * a sex icon, a name, an age, an address and content text. The caller can grow the list with
 * addDynamics, which notifies only the inserted range, or empty it with clear. Both change the
 * same list object passed to the constructor, so the caller's list and the adapter's list stay as
 * one.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.MeDynamicBean;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

public final class DynamicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Shared with the caller; it holds the rows in display order, and addDynamics appends to its
     * end.
     */
    private ArrayList<MeDynamicBean> dynamics;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_dynamic, parent,false);
        return new ItemHolder(holder);
    }

    @Override
    public int getItemCount(){
        return dynamics.size();
    }

    public DynamicRecyclerAdapter( ArrayList<MeDynamicBean> list){
        super();
        dynamics = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        if (holder instanceof ItemHolder){
            // The avatar is an int resource id. Zero or a negative value falls back to the default
            // image, so a recycled row never keeps the previous user's picture.
            if (dynamics.get(position).getAvatar()>0){
                ((ItemHolder) holder).getAvatarView().setImageResource(dynamics.get(position).getAvatar());
            }else{
                ((ItemHolder) holder).getAvatarView().setImageResource(R.mipmap.img_main_default);
            }
            // GONE rather than INVISIBLE, so an offline row takes no space for the badge.
            if (dynamics.get(position).isOnline()){
                ((ItemHolder) holder).getOnlineView().setVisibility(View.VISIBLE);
            }else {
                ((ItemHolder) holder).getOnlineView().setVisibility(View.GONE);
            }
            // A sex value above zero picks the woman icon, and 0 or below picks the man icon.
            // Below, the age goes through String.valueOf because TextView.setText(int) would treat
            // the number as a string resource id.
            if (dynamics.get(position).getSex()>0){
                ((ItemHolder) holder).getSexView().setImageResource(R.mipmap.icon_main_woman);
            }else {
                ((ItemHolder) holder).getSexView().setImageResource(R.mipmap.icon_main_man);
            }
            ((ItemHolder) holder).getNameView().setText(dynamics.get(position).getName());
            ((ItemHolder) holder).getAgeView().setText(String.valueOf(dynamics.get(position).getAge()));
            ((ItemHolder) holder).getAddressView().setText(dynamics.get(position).getAddress());
            ((ItemHolder) holder).getContentView().setText(dynamics.get(position).getContent());
        }
    }
    public final void addDynamics(ArrayList<MeDynamicBean> list)
    {
        // The old size is the first new index. If 10 rows are present and 5 are added, rows 10 to
        // 14 are announced as inserted. addAll returns false for an empty list, so nothing is
        // notified then.
        int start = dynamics.size();
        if (dynamics.addAll(list))
        {
            notifyItemRangeInserted(start, list.size());
        }

    }
    public final void clear()
    {
        // Empties the caller's list as well. notifyDataSetChanged is needed because no range is
        // given for the removed rows.
        dynamics.clear();
        notifyDataSetChanged();
    }
    /**
     * An inner class, so each holder keeps a reference to its adapter. Its views are found once
     * per inflated row and reused on every bind.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarView;
        private ImageView onlineView;
        private TextView nameView;
        private ImageView sexView;
        private TextView ageView;
        private TextView addressView;
        private TextView contentView;

        public final RoundImageView getAvatarView()
        {
            return avatarView;
        }

        public final ImageView getOnlineView()
        {
            return onlineView;
        }

        public final TextView getNameView()
        {
            return nameView;
        }

        public final ImageView getSexView()
        {
            return sexView;
        }

        public final TextView getAgeView()
        {
            return ageView;
        }

        public final TextView getAddressView()
        {
            return addressView;
        }

        public final TextView getContentView()
        {
            return contentView;
        }

        /**
         * Each lookup is cast to the type the layout must use: avatar a RoundImageView, online and
         * sex ImageViews, and the rest TextViews. A mismatch throws ClassCastException.
         */
        public ItemHolder( View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.avatar);
            avatarView = (RoundImageView) view;
            view = itemView.findViewById(R.id.online);
            onlineView = (ImageView) view;
            view = itemView.findViewById(R.id.name);
            nameView = (TextView) view;
            view = itemView.findViewById(R.id.sex);
            sexView = (ImageView) view;
            view = itemView.findViewById(R.id.age);
            ageView = (TextView) view;
            view = itemView.findViewById(R.id.address_time);
            addressView = (TextView) view;
            view = itemView.findViewById(R.id.content);
            contentView = (TextView) view;
        }
    }
}
