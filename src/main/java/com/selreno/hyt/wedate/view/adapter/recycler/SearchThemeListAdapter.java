/*
 * Lists theme search results, showing each ThemeResult's sub text and category, and reports a
 * tapped row to a ThemeSelectListener. onCreateViewHolder inflates item_custom_theme_search_result
 * into an ItemHolder. onBindViewHolder fills that holder and colours the sub text by category, so
 * rows of the same category share a colour. The listener is fetched through getListener when the
 * tap happens, so it can be set or replaced after rows are bound.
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
import com.selreno.hyt.wedate.bean.ThemeResult;

import java.util.ArrayList;

public final class SearchThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ThemeSelectListener getListener() {
        return this.listener;
    }

    public final void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * This is the caller's list, held by reference; changes to it show only after the adapter is
     * notified.
     */
    private final ArrayList<ThemeResult> themes;
    private final Context context;
    private ThemeSelectListener listener;

    public SearchThemeListAdapter(Context mContext, ArrayList<ThemeResult> list) {
        super();
        this.context = mContext;
        this.themes = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        // The row is inflated with the parent's context; the stored context is used only for
        // colour lookups.
        View view = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_custom_theme_search_result, p0, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // onCreateViewHolder only creates ItemHolder, so this check passes for every row here; it
        // guards the casts below.
        if (holder instanceof ItemHolder) {
            ThemeResult theme = themes.get(pos);
            TextView subView = ((ItemHolder) holder).getSubView();
            subView.setText((CharSequence) theme.getSub());
            ((ItemHolder) holder).getCategoryView().setText(theme.getCat());
            ConstraintLayout buttonView = ((ItemHolder) holder).getButtonView();
            // A new listener is set on every bind, so a reused row reports the theme it currently
            // shows, which the closure captures, rather than the first theme it showed.
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ThemeSelectListener listener = getListener();
                    listener.onThemeSelected(theme);
                }
            });
            // Categories map to colours as follows: 吃喝 to color_f8ad2f, 玩乐 to color_14962a, 棋牌 to
            // color_0a9b9b, 运动 to color_007efa, 出游 to color_481ebe, and 游戏 to color_d41e2a. Any
            // other value, including null, falls to color_ff5a00, because calling equals on the
            // literal first avoids a null dereference. Each branch sets a colour, so a recycled
            // row never keeps the previous one.
            if ("吃喝".equals(theme.getCat())) {
                ((ItemHolder) holder).getSubView().setTextColor(ContextCompat.getColor(context,
                        R.color.color_f8ad2f));
            } else {
                if ("玩乐".equals(theme.getCat())) {
                    ((ItemHolder) holder).getSubView().setTextColor(ContextCompat.getColor(context,
                            R.color.color_14962a));
                } else {

                    if ("棋牌".equals(theme.getCat())) {
                        ((ItemHolder) holder).getSubView().setTextColor(ContextCompat.getColor(context,
                                R.color.color_0a9b9b));
                    } else {
                        if ("运动".equals(theme.getCat())) {
                            ((ItemHolder) holder).getSubView().setTextColor(ContextCompat.getColor(context,
                                    R.color.color_007efa));
                        } else {
                            if ("出游".equals(theme.getCat())) {
                                ((ItemHolder) holder).getSubView().setTextColor(ContextCompat.getColor(context,
                                        R.color.color_481ebe));
                            } else {
                                if ("游戏".equals(theme.getCat())) {
                                    ((ItemHolder) holder).getSubView().setTextColor(ContextCompat.getColor(context,
                                            R.color.color_d41e2a));
                                } else {
                                    ((ItemHolder) holder).getSubView().setTextColor(ContextCompat.getColor(context,
                                            R.color.color_ff5a00));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The class is static, so it holds no reference to the adapter; its views are looked up once
     * per inflated row.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private TextView categoryView;
        private TextView subView;
        private ConstraintLayout buttonView;

        public ItemHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.cat);
            this.categoryView = (TextView) view;
            view = itemView.findViewById(R.id.sub);
            this.subView = (TextView) view;
            view = itemView.findViewById(R.id.item_btn);
            this.buttonView = (ConstraintLayout) view;
        }

        public final TextView getCategoryView() {
            return categoryView;
        }

        public final TextView getSubView() {
            return subView;
        }

        public final ConstraintLayout getButtonView() {
            return buttonView;
        }
    }

    /**
     * The listener receives the same ThemeResult object that was bound to the tapped row.
     */
    public interface ThemeSelectListener {
        void onThemeSelected(ThemeResult theme);
    }
}
