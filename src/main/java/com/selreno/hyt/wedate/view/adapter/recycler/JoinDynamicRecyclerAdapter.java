/*
 * Binds a list of MeDynamicBean entries to rows inflated from item_me_dynamic, each showing an
 * avatar, an online marker, a sex icon, name, age, address and content. The adapter keeps the very
 * list passed to its constructor, so appendItems and clearItems change the caller's list in place
 * and then notify the RecyclerView of exactly what changed. ItemHolder looks up each child view
 * once when a row is inflated, and onBindViewHolder only writes values into those cached views.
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

public final class JoinDynamicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Shared with the caller; edits made to it outside appendItems and clearItems are not
     * announced to the RecyclerView by this adapter.
     */
    private ArrayList<MeDynamicBean> dynamics;

    public JoinDynamicRecyclerAdapter(ArrayList<MeDynamicBean> list){
        dynamics = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the inflater apply the parent's layout
        // params while leaving the actual attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_dynamic,parent,false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return dynamics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemHolder){
                // Avatar holds a drawable resource id; zero or a negative value falls back to the
                // default image. Every field below is set on both branches because holders are
                // reused and would otherwise keep the previous row's state.
                if (dynamics.get(position).getAvatar() > 0){
                    ((ItemHolder) holder).getAvatarView().setImageResource(dynamics.get(position).getAvatar());
                } else {
                    ((ItemHolder) holder).getAvatarView().setImageResource(R.mipmap.img_main_default);
                }
                if (dynamics.get(position).isOnline()){
                    ((ItemHolder) holder).getOnlineView().setVisibility(View.VISIBLE);
                } else {
                    ((ItemHolder) holder).getOnlineView().setVisibility(View.GONE);
                }
                // A sex value above zero picks the woman icon, zero or below the man icon; the age
                // further down goes through String.valueOf because setText with an int would look
                // it up as a string resource id.
                if (dynamics.get(position).getSex() > 0 ){
                    ((ItemHolder) holder).getSexView().setImageResource(R.mipmap.icon_main_woman);
                } else {
                    ((ItemHolder) holder).getSexView().setImageResource(R.mipmap.icon_main_man);
                }
                ((ItemHolder) holder).getNameView().setText(dynamics.get(position).getName());
                ((ItemHolder) holder).getAgeView().setText(String.valueOf(dynamics.get(position).getAge()));
                ((ItemHolder) holder).getAddressView().setText(dynamics.get(position).getAddress());
                ((ItemHolder) holder).getContentView().setText(dynamics.get(position).getContent());

            }
    }

    /**
     * Casts each looked-up view to the type onBindViewHolder needs, so the layout's views must be
     * of those types.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarView;
        private ImageView onlineView;
        private TextView nameView;
        private ImageView sexView;
        private TextView ageView;
        private TextView addressView;
        private TextView contentView;
        public ItemHolder(View itemView) {
            super(itemView);
            View avatar = itemView.findViewById(R.id.avatar);

            this.avatarView = (RoundImageView) avatar;
            View online = itemView.findViewById(R.id.online);

            this.onlineView = (ImageView) online;
            View name = itemView.findViewById(R.id.name);

            this.nameView = (TextView) name;
            View sex = itemView.findViewById(R.id.sex);

            this.sexView = (ImageView) sex;
            View age = itemView.findViewById(R.id.age);

            this.ageView = (TextView) age;
            View addressTime = itemView.findViewById(R.id.address_time);

            this.addressView = (TextView) addressTime;
            View content = itemView.findViewById(R.id.content);
            this.contentView = (TextView) content;
        }

        public final RoundImageView getAvatarView() {
            return this.avatarView;
        }

        public final ImageView getOnlineView() {
            return this.onlineView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final ImageView getSexView() {
            return this.sexView;
        }

        public final TextView getAgeView() {
            return this.ageView;
        }

        public final TextView getAddressView() {
            return this.addressView;
        }

        public final  TextView getContentView() {
            return this.contentView;
        }


    }

    /**
     * The old size is read before addAll so the notified range starts at the former end: with 10
     * rows, appending 5 calls notifyItemRangeInserted(10, 5). An empty list makes addAll return
     * false, so nothing is notified.
     */
    public final void appendItems(ArrayList<MeDynamicBean> list){
        int count = this.dynamics.size();
        boolean result = dynamics.addAll(list);
        if (result){
           int temp = list.size();
            notifyItemRangeInserted(count,temp);
        }
    }

    /**
     * Every row is gone, so the whole data set is reported as changed rather than a removed range.
     */
    public final void clearItems(){
        dynamics.clear();
        notifyDataSetChanged();
    }
}
