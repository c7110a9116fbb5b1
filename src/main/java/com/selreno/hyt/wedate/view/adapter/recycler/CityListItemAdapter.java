/*
 * Shows an alphabetical city list under sticky letter headers. Each row's SectionItem gives both
 * the city and its index letter. getHeaderId and onBindHeaderViewHolder apply the same
 * ContactIndexHelper test to that letter, so a header's id and its text stay in step.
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
import com.selreno.hyt.wedate.tools.ContactIndexHelper;
import com.selreno.hyt.wedate.tools.SectionItem;
import com.selreno.hyt.wedate.tools.StickyHeaderAdapter;

import java.util.ArrayList;

/**
 * Cities under sticky A-Z headers; a click hands the row's city to the listener.
 */
public final class CityListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<SectionItem<CityItemData>> items;
    private OnCityClickListener listener;

    public CityListItemAdapter(Context context, ArrayList<SectionItem<CityItemData>> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnCityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_city_view, parent, false);
        // Reuses the city row holder and layout of CityListAdapter, so both lists look the same.
        return new CityListAdapter.CityHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityItemData city = items.get(position).getData();
        CityListAdapter.CityHolder cityHolder = (CityListAdapter.CityHolder) holder;
        cityHolder.cityName.setText(city.getCity());
        // The click hands over the city captured at bind time. With no listener set it does
        // nothing.
        cityHolder.itemLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCityClick(city);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Any letter ContactIndexHelper rejects falls to the one default id, so all such rows
        // share a header id.
        if (!ContactIndexHelper.matches(String.valueOf(items.get(position).getIndexLetter()))) {
            // The default id text must be a number once spaces are trimmed, or parseLong throws.
            return Long.parseLong(ContactIndexHelper.getDefaultIndexId().trim());
        }
        // A matching letter becomes its char code, so 'B' gives id 66.
        return items.get(position).getIndexLetter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_black_list_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView header = holder.itemView.findViewById(R.id.black_header);
        // Uses the same test as getHeaderId, so rows with the default id get the default index
        // label.
        if (!ContactIndexHelper.matches(String.valueOf(items.get(position).getIndexLetter()))) {
            header.setText(ContactIndexHelper.getDefaultIndex());
        } else {
            header.setText(String.valueOf(items.get(position).getIndexLetter()));
        }
    }

    public interface OnCityClickListener {
        void onCityClick(CityItemData city);
    }
}
