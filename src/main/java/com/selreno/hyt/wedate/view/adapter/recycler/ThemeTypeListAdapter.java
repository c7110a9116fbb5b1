/*
 * Shows theme names as tappable tiles and reports the tapped theme and its current adapter
 * position to a ThemeClickListener. Each tile's background and text color come from the category
 * string fixed at construction. Six specific category strings each map to their own drawable and
 * color, and any other value, null included, gets a default style. As a result, every tile in one
 * adapter shares the same style.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;

import java.util.ArrayList;
import java.util.Objects;

public final class ThemeTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Fixed for the adapter's lifetime; it alone decides how every tile is colored.
     */
    private final String category;
    /**
     * Held by reference from the constructor, and getItemCount reads its current size.
     */
    private final ArrayList<String> themes;
    private ThemeClickListener listener;

    /**
     * -1 means no tile is marked; the constructor sets this value.
     */
    private int selectedPosition;

    public final ThemeClickListener getListener() {
        return this.listener;
    }

    public final void setListener(ThemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_theme, parent, false);
        return (new ThemeTypeListAdapter.ItemHolder(holder));
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ThemeTypeListAdapter.ItemHolder) {
            String theme = themes.get(position);

            ((ItemHolder) holder).getNameView().setText((CharSequence)theme);
            ((ItemHolder) holder).getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Must be set before a tile is tapped, because it is called without a null
                    // check.
                    ThemeClickListener listener = ThemeTypeListAdapter.this.getListener();

                    String item = theme;
                    // getAdapterPosition gives the tile's position at tap time, which can differ
                    // from the bound position if rows have moved since binding.
                    listener.onThemeClick(item, ((ItemHolder)holder).getAdapterPosition());
                }
            });

            if (this.selectedPosition != -1) {
                if(this.selectedPosition == position) {
                    ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_red_background);
                } else {
                    ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_yellow_backgroung);
                }
            }


            // Runs after the selection branch and sets a background in every branch, so the
            // category style decides each tile's final look. Objects.equals keeps a null category
            // from throwing, and a null category falls through to the last branch.
            if( Objects.equals(this.category, "吃喝")) {
                ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_yellow_backgroung);
                ((ItemHolder)holder).getNameView().setTextColor(ContextCompat.getColor(this.context, R.color.color_f8ad2f));
            } else if(Objects.equals(this.category, "玩乐")) {
                ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_gree_background);
                ((ItemHolder)holder).getNameView().setTextColor(ContextCompat.getColor(this.context, R.color.color_14962a));
            } else if(Objects.equals(this.category, "棋牌")) {
                ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_qipai_background);
                ((ItemHolder)holder).getNameView().setTextColor(ContextCompat.getColor(this.context, R.color.color_0a9b9b));
            } else if(Objects.equals(this.category, "运动")) {
                ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_sprot_background);
                ((ItemHolder)holder).getNameView().setTextColor(ContextCompat.getColor(this.context, R.color.color_007efa));
            } else if(Objects.equals(this.category, "出游")) {
                ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_chuyou_background);
                ((ItemHolder)holder).getNameView().setTextColor(ContextCompat.getColor(this.context, R.color.color_481ebe));
            } else if(Objects.equals(this.category, "游戏")) {
                ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_red_background);
                ((ItemHolder)holder).getNameView().setTextColor(ContextCompat.getColor(this.context, R.color.color_d41e2a));
            } else {
                ((ItemHolder)holder).getLayout().setBackgroundResource(R.drawable.theme_other_background);
                ((ItemHolder)holder).getNameView().setTextColor(ContextCompat.getColor(this.context, R.color.color_ff5a00));
            }
        }

    }

    /**
     * Static, so it holds no reference to the adapter; it finds its two views once per inflated
     * row.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layout;
        private TextView nameView;

        public final ConstraintLayout getLayout() {
            return this.layout;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public ItemHolder(View itemView) {
            super(itemView);
            layout = (ConstraintLayout)itemView.findViewById(R.id.item);
            nameView = (TextView)itemView.findViewById(R.id.theme_name);
        }
    }

    public  interface ThemeClickListener {
        /**
         * position is the adapter position at tap time, not the position the tile was bound at.
         */
        void onThemeClick(String theme, int position);
    }

    /**
     * Stores the given list by reference rather than copying it.
     */
    public ThemeTypeListAdapter(Context mContext, String cat, ArrayList<String> list) {
        super();
        this.context = mContext;
        this.category = cat;
        this.themes = list;
        this.selectedPosition = -1;

    }
}
