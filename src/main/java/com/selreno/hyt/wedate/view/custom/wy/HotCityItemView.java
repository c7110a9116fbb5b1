/*
 * Shows a grid of hot cities fetched from the server's system config. refresh rebuilds the adapter
 * over the cities list and sends a config query for the hot city key. The reply's first config
 * entry is parsed as a JSON array, each entry is added unless an equal one exists, and the adapter
 * is notified. The grid or the empty text is chosen from the list size once a reply is handled or
 * the query fails. Taps go to the listener set on this view.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.CityConfigResult;
import com.selreno.hyt.wedate.bean.CityItemData;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.network.presenter.ProtoSendCallback;
import com.selreno.hyt.wedate.tools.FileUtils;
import com.selreno.hyt.wedate.view.adapter.recycler.HotCityListAdapter;
import com.google.protobuf.InvalidProtocolBufferException;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import www.dittor.chat.Pbcfg;
import www.dittor.chat.Pbct;

public class HotCityItemView extends ConstraintLayout {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private HotCityListAdapter adapter;
    private OnHotItemClickListener listener;
    /**
     * Kept across refreshes; addCity skips entries already present, so repeated refreshes do not
     * add duplicate rows.
     */
    private ArrayList<CityItemData> cities = new ArrayList<>();

    public interface OnHotItemClickListener {
        void onItemClick(CityItemData data);
    }

    public HotCityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_wy_change_city_hot, this);

        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.tv_noData);
    }

    public void setOnHotItemClickListener(OnHotItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        reload();
    }

    private void reload() {
        setupAdapter();
        requestHotCities();
    }

    private void setupAdapter() {
        // Checked before the adapter is replaced, so the grid spacing decoration is added only
        // once.
        if (adapter == null) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                    getResources().getDimensionPixelSize(R.dimen.chat_item_notice_padding_start), true));
        }
        adapter = new HotCityListAdapter(getContext(), cities);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter.setListener((data) -> {
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    private void requestHotCities() {
        List<String> keys = new ArrayList<>();
        // A single config key; only the first config in the reply is read.
        keys.add("hot_citys");

        ChatPresenter.getInstance().querySysConfig(keys, 0, new ProtoSendCallback<Pbcfg.ConfigSysQueryResponse>() {
            @Override
            public void onSucceeded(long sequence, Pbcfg.ConfigSysQueryResponse data) throws InvalidProtocolBufferException {
                super.onSucceeded(sequence, data);
                // Only a reply that matches Constants.querySequence, has status None and holds at
                // least one config is used; any other reply leaves the list and visibility
                // untouched.
                if (sequence == Constants.querySequence && data != null && data.getStatus() == Pbct.Errors.None && data.getCfgsCount() > 0) {
                    List<Pbcfg.ConfigSys> list = data.getCfgsList();
                    String json = list.get(0).getCfg().toStringUtf8();

                    if (!TextUtils.isEmpty(json)) {
                        ArrayList<CityConfigResult> items = FileUtils.fromJsonArray(json, CityConfigResult.class);

                        // A null parse skips the adds, but visibility is still updated below.
                        if (items != null) {
                            for (int j = 0; j < items.size(); j++) {
                                // getI supplies the id and getN the city name of each entry.
                                addCity(new CityItemData(items.get(j).getI(), items.get(j).getN()));
                            }
                            adapter.notifyDataSetChanged();
                        }

                        updateVisibility();
                    }
                }
            }

            @Override
            public void onError(int error, String message) {
                super.onError(error, message);
                // A failed query still updates visibility, so the empty text shows if nothing was
                // loaded before.
                updateVisibility();
            }
        });
    }

    private void addCity(CityItemData local) {
        boolean hasEquals = false;

        if (cities.size() > 0) {
            for (int i = 0; i < cities.size(); i++) {
                // Two entries are equal only when both name and id match; for example, id 440300
                // under a different name is added as a separate row.
                if (TextUtils.equals(local.getCity(), cities.get(i).getCity())
                        && local.getId() == cities.get(i).getId()) {
                    hasEquals = true;
                }
            }

            if (!hasEquals) {
                cities.add(local);
            }
        } else {
            // With an empty list there is nothing to compare, so the first entry is added
            // directly.
            cities.add(local);
        }
    }

    private void updateVisibility() {
        if (cities.size() > 0) {
            recyclerView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
    }
}
