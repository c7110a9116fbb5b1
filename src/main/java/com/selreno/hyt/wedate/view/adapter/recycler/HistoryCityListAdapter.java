/*
 * Shows previously chosen cities as a list of tappable names. Each row binds one CityItemData from
 * the given list. When tapped, it passes that city to the HistoryCityClickListener if one is set.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.CityItemData;

import java.util.ArrayList;

public final class HistoryCityListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The caller's list, held by reference; RecyclerView positions index straight into it, so
     * changes to it need the matching notify call.
     */
    private final ArrayList<CityItemData> cities;
    /**
     * May stay null; taps then do nothing.
     */
    private HistoryCityClickListener listener;

    public HistoryCityListAdapter(Context mContext, ArrayList<CityItemData> list) {
        super();
        this.context = mContext;
        this.cities = list;
    }

    public final HistoryCityClickListener getListener() {
        return this.listener;
    }

    public final void setListener(HistoryCityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        // The parent supplies layout parameters but the row is not attached, since RecyclerView
        // attaches it itself.
        View holder = LayoutInflater.from(view.getContext()).inflate(
                R.layout.item_history_city_view, view, false);
        return (RecyclerView.ViewHolder) (new HistoryCityListAdapter.ItemHolder(
                holder));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HistoryCityListAdapter.ItemHolder) {
            // Captured by the click handler below; each rebind installs a fresh handler with the
            // new city, so a recycled row never reports the old one.
            final CityItemData city = cities.get(position);

            HistoryCityListAdapter.ItemHolder cityholder = (HistoryCityListAdapter.ItemHolder) holder;
            cityholder.getCityNameView().setText(city.getCity());
            cityholder.getItemLayout()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // The listener is read at tap time, so one set after binding still
                            // receives taps.
                            HistoryCityListAdapter.HistoryCityClickListener click = HistoryCityListAdapter.this.getListener();
                            if (click != null) {
                                click.onCityClick(city);
                                return;
                            }

                        }
                    });
        }

    }

    // 条数
    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * Caches the row's layout and name view so each bind only sets text and a click handler.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout itemLayout;
        private TextView cityNameView;

        public ItemHolder(View itemView) {
            super(itemView);
            View findViewById = itemView.findViewById(R.id.cy_item);
            this.itemLayout = (ConstraintLayout) findViewById;
            View findViewById1 = itemView.findViewById(R.id.tv_city);
            this.cityNameView = (TextView) findViewById1;

        }

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }

        public final TextView getCityNameView() {
            return this.cityNameView;
        }

    }

    /**
     * Receives the CityItemData of the tapped row.
     */
    public interface HistoryCityClickListener {
        void onCityClick(CityItemData city);
    }
}
