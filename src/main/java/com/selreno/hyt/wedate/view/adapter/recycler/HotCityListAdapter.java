/*
 * Shows a list of city names whose rows pass the tapped city to an optional HotCityClickListener.
 * Rows are inflated from the same item_history_city_view layout, with the same view ids, as
 * HistoryCityListAdapter. Each bind sets the name and replaces the row's click handler.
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

public final class HotCityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Held by reference; row positions index straight into it, so the caller must notify this
     * adapter after changing it.
     */
    private final ArrayList<CityItemData> cities;
    /**
     * Null until setListener is called; a tap made before then does nothing.
     */
    private HotCityClickListener listener;

    public HotCityListAdapter(Context mContext, ArrayList<CityItemData> list) {
        super();
        this.context = mContext;
        this.cities = list;
    }

    public final HotCityClickListener getListener() {
        return this.listener;
    }

    public final void setListener(HotCityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View holder = LayoutInflater.from(view.getContext()).inflate(
                R.layout.item_history_city_view, view, false);
        return (RecyclerView.ViewHolder) (new HotCityListAdapter.ItemHolder(
                holder));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HotCityListAdapter.ItemHolder) {
            // Captured by the handler below; a rebind replaces the handler, so a recycled row
            // reports the city it now shows.
            final CityItemData city = cities.get(position);
            HotCityListAdapter.ItemHolder cityholder = (HotCityListAdapter.ItemHolder) holder;
            cityholder.getCityNameView().setText(city.getCity());
            cityholder.getItemLayout()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Read at click time rather than at bind time, so changing the
                            // listener affects rows that are already bound.
                            HotCityListAdapter.HotCityClickListener click = HotCityListAdapter.this.getListener();
                            if (click != null) {
                                click.onCityClick(city);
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
     * Finds the row's views once so that binding only sets text and the click handler.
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
     * Receives the CityItemData bound to the tapped row.
     */
    public interface HotCityClickListener {
        void onCityClick(CityItemData city);
    }
}
