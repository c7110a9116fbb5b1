/*
 * Shows a menu-style list of MeBean rows from item_me, each with an icon, a title and an optional
 * count, and reports row taps to an OnItemClickListener. The adapter keeps the caller's list
 * itself rather than a copy of its contents. Binding attaches a fresh click handler to each row
 * that reads the listener only when the tap happens, so the listener must be set before rows can
 * be tapped, because the handler calls it without a null check.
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
import com.selreno.hyt.wedate.bean.MeBean;

import java.util.ArrayList;

public final class MeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<MeBean> items;

    public MeRecyclerAdapter(ArrayList<MeBean> mlist){
        this.items = mlist;
    }

    /**
     * Read through getListener inside each click handler, so replacing it also affects rows that
     * are already bound.
     */
    private OnItemClickListener listener;

    public final OnItemClickListener getListener() {
        return this.listener;
    }

    public final void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me,parent,false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Icon is used as a drawable resource id and title as text, and both are rewritten on
        // every bind so reused holders never keep an earlier row's values.
        if (holder instanceof ItemHolder){

                ((ItemHolder) holder).getAvatarView().setImageResource(items.get(position).getIcon());
                ((ItemHolder) holder).getNameView().setText(items.get(position).getTitle());
            // A positive count is shown with the 个 suffix, so 3 becomes "3个"; zero or below hides
            // the view entirely.
            if (items.get(position).getBeansCount() > 0){
                ((ItemHolder) holder).getCountView().setVisibility(View.VISIBLE);
                String content = String.valueOf(items.get(position).getBeansCount()) +"个";
                ((ItemHolder) holder).getCountView().setText(content);
            }else {
                ((ItemHolder) holder).getCountView().setVisibility(View.GONE);
            }

            ((ItemHolder) holder).getItemLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The position comes from getAdapterPosition at tap time, not the bound
                    // position, so it stays correct after later inserts or removals; it is
                    // RecyclerView.NO_POSITION (-1) while the row has no current position.
                    OnItemClickListener l = getListener();
                    l.onItemClick(((ItemHolder)holder).getAdapterPosition());
                }
            });
            ((ItemHolder) holder).getArrowView().setVisibility(View.VISIBLE);
            ((ItemHolder) holder).getTipView().setVisibility(View.GONE);

        }

    }
    /**
     * Receives the tapped row's current adapter position, an index into the list given to the
     * constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Caches the row root that carries the click handler, plus the icon, title, count, arrow and
     * tip views, each looked up once at inflation.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder{

        private ConstraintLayout itemLayout;
        private ImageView  avatarView;
        private TextView nameView;
        private TextView countView;
        private TextView arrowView;
        private TextView tipView;

        public ItemHolder(View itemView) {
            super(itemView);
            View itemLay = itemView.findViewById(R.id.item_lay);
            this.itemLayout = (ConstraintLayout) itemLay;
            View avatar = itemView.findViewById(R.id.avatar);
            this.avatarView = (ImageView) avatar;
            View name = itemView.findViewById(R.id.item_name);
            this.nameView = (TextView) name;
            View count = itemView.findViewById(R.id.item_count);
            this.countView = (TextView) count;
            View arrow = itemView.findViewById(R.id.item_arrow);
            this.arrowView = (TextView) arrow;
            View tip = itemView.findViewById(R.id.tip);
            this.tipView = (TextView) tip;
        }

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }

        public final ImageView getAvatarView() {
            return this.avatarView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getCountView() {
            return this.countView;
        }

        public final TextView getArrowView() {
            return this.arrowView;
        }

        public final TextView getTipView() {
            return this.tipView;
        }
    }
}
