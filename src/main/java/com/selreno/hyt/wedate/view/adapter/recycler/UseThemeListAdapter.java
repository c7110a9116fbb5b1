/*
 * Binds a list of themes into rows that show each theme's sub text, tint each row by its position,
 * and report a tapped row's theme to a listener. onCreateViewHolder inflates one row layout and
 * wraps it in ItemHolder, which looks up its two views once. onBindViewHolder then fills those
 * views for a position. The adapter reads the caller's list directly, so the list must hold at
 * least getItemCount entries whenever the RecyclerView binds.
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
import com.selreno.hyt.wedate.bean.RecommendThemeResult;

import java.util.ArrayList;

public final class UseThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

   private final  Context context;
   private final  ArrayList<RecommendThemeResult> list;

    public final OnThemeClickListener getListener() {
        return listener;
    }

    public final void setListener(OnThemeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read when a row is clicked, not when it is bound, so a listener set after rows are bound
     * still receives their clicks.
     */
    private OnThemeClickListener listener;

    public UseThemeListAdapter(Context context, ArrayList<RecommendThemeResult> list) {
        super();
        this.context = context;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView without adding it; the RecyclerView attaches the row itself.
        View  holder = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_use_theme, p0, false);
        return (RecyclerView.ViewHolder)(new UseThemeListAdapter.ItemHolder(holder));
    }

    @Override
    public int getItemCount() {
      return this.list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int p1) {
        // onCreateViewHolder only makes ItemHolder instances, so this check passes for every
        // holder this adapter creates.
        if (holder instanceof ItemHolder) {
            Object item = list.get(p1);
            // Captured as final so the click handler below reports the theme bound here; a
            // recycled holder gets a new handler on its next bind.
            final RecommendThemeResult  theme = (RecommendThemeResult)item;
            ((ItemHolder)holder).getThemeName().setText((CharSequence)theme.getSub());
            ((ItemHolder)holder).getItemLayout().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                public final void onClick(View it) {
                    OnThemeClickListener themeListener = getListener();
                    themeListener.onThemeClicked(theme);
                }
            }));
            // Colors depend on the position, not on the theme: 0 and 3 are green, 1 and 4 are
            // blue, and any other position is red, so position 2 and every position from 5 up,
            // such as 7, are red. Each branch sets both the background and the text color, so a
            // recycled row never keeps the previous row's tint.
            switch(p1) {
                case 1:
                case 4:
                    ((ItemHolder)holder).getItemLayout().setBackgroundResource(R.drawable.theme_blue_background);
                    ((ItemHolder)holder).getThemeName().setTextColor(ContextCompat.getColor(this.context,R.color.color_007EFA));
                    break;
                case 0:
                case 3:
                    ((ItemHolder)holder).getItemLayout().setBackgroundResource(R.drawable.theme_green_background);
                    ((ItemHolder)holder).getThemeName().setTextColor(ContextCompat.getColor(this.context,R.color.color_4cd79a));
                    break;
                default:
                    ((ItemHolder)holder).getItemLayout().setBackgroundResource(R.drawable.theme_red_background);
                    ((ItemHolder)holder).getThemeName().setTextColor(ContextCompat.getColor(this.context,R.color.color_f04b3c));
            }
        }

    }
    public static interface OnThemeClickListener {
        void onThemeClicked( RecommendThemeResult theme);
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {

        public final ConstraintLayout getItemLayout() {
            return itemLayout;
        }

        public final TextView getThemeName() {
            return themeName;
        }

        private ConstraintLayout itemLayout;
          private TextView themeName;

        /**
         * Resolves both views once per holder, so binding only sets text, listener and colors.
         */
        public ItemHolder( View itemView) {
            super(itemView);
            View child = itemView.findViewById(R.id.item);
            this.itemLayout = (ConstraintLayout)child;
            child = itemView.findViewById(R.id.theme_name);
            this.themeName = (TextView)child;

        }
    }
}
