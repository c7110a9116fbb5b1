/*
 * Builds the city picker list. Positions 0, 1 and 2 are the current-location, hot-city and
 * history-city views, and every later position is a plain city row. View types equal those
 * positions, while the binder tells rows apart by view class. Every click on any row goes through
 * notifyClick to the single listener, with the row's position and city.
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
import com.selreno.hyt.wedate.bean.ChangeCityItem;
import com.selreno.hyt.wedate.bean.CityItemData;
import com.selreno.hyt.wedate.view.custom.wy.CurrentPositionItemView;
import com.selreno.hyt.wedate.view.custom.wy.HistoryCityItemView;
import com.selreno.hyt.wedate.view.custom.wy.HotCityItemView;

import java.util.ArrayList;

/**
 * The city picker's rows: the current city, the hot cities, the history cities, then one row a city.
 * Every pick goes to the listener with the row's position.
 */
public final class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each fixed view type equals the position of its row, which getItemViewType relies on.
     */
    private static final int TYPE_CURRENT = 0;
    private static final int TYPE_HOT = 1;
    private static final int TYPE_HISTORY = 2;
    private static final int TYPE_CITY = 3;

    private final Context context;
    /**
     * Holds one entry per position, the first three included. getItemCount is this size, so ten
     * items give three fixed rows and seven city rows.
     */
    private final ArrayList<ChangeCityItem> items;
    private OnCityItemClickListener listener;

    public CityListAdapter(Context context, ArrayList<ChangeCityItem> items) {
        this.context = context;
        this.items = items;
    }

    public OnCityItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 gives TYPE_HOT, while position 7 gives TYPE_CITY.
        return position < TYPE_CITY ? position : TYPE_CITY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_CURRENT) {
            view = new CurrentPositionItemView(context, null);
        } else if (viewType == TYPE_HOT) {
            view = new HotCityItemView(context, null);
        } else if (viewType == TYPE_HISTORY) {
            view = new HistoryCityItemView(context, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_city_view, parent, false);
            // Returns early because inflating with the parent already set the row's layout params.
            return new CityHolder(view);
        }
        // The views built in code get no layout params from a parent, so they are made to fill the
        // list's width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, so an empty subclass wraps the fixed views.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (view instanceof CurrentPositionItemView) {
            CurrentPositionItemView current = (CurrentPositionItemView) view;
            // The current row still reads its city from its own item, so the first entry must hold
            // one.
            current.setDataContent(items.get(position).getCity());
            // Listeners are set again on each bind and keep the position they were bound with.
            current.setAMapLocationClickListener(city -> notifyClick(position, city));
        } else if (view instanceof HotCityItemView) {
            ((HotCityItemView) view).setOnHotItemClickListener(city -> notifyClick(position, city));
            ((HotCityItemView) view).refresh();
        } else if (view instanceof HistoryCityItemView) {
            ((HistoryCityItemView) view).setOnHistoryItemClickListener(city -> notifyClick(position, city));
            ((HistoryCityItemView) view).refresh();
        } else if (holder instanceof CityHolder) {
            CityItemData city = items.get(position).getCity();
            CityHolder cityHolder = (CityHolder) holder;
            cityHolder.cityName.setText(city.getCity());
            cityHolder.itemLayout.setOnClickListener(v -> notifyClick(position, city));
        }
    }

    private void notifyClick(int position, CityItemData city) {
        // Clicks made before a listener is set are dropped.
        if (listener != null) {
            listener.onCityItemClick(position, city);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Also used by CityListItemAdapter, which inflates the same row layout.
     */
    static final class CityHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout itemLayout;
        final TextView cityName;

        CityHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cy_item);
            cityName = itemView.findViewById(R.id.tv_city);
        }
    }

    public interface OnCityItemClickListener {
        void onCityItemClick(int position, CityItemData city);
    }
}
