/*
 * Shows previously chosen cities in a three-column grid, read from a JSON file in the app's city
 * directory. Each refresh builds a new adapter over the shared cities list, reloads the file, and
 * switches between the grid and the empty text. Taps are forwarded to the listener set on this
 * view.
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

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.CityItemData;
import com.selreno.hyt.wedate.tools.FileUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.adapter.recycler.HistoryCityListAdapter;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class HistoryCityItemView extends ConstraintLayout {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ArrayList<CityItemData> cities = new ArrayList<>();
    private HistoryCityListAdapter adapter;
    private OnHistoryItemClickListener listener;

    public interface OnHistoryItemClickListener {
        void onItemClick(CityItemData data);
    }

    public HistoryCityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_wy_change_city_history, this);

        recyclerView = findViewById(R.id.recycler);
        emptyView = findViewById(R.id.tv_noData);
    }

    public void setOnHistoryItemClickListener(OnHistoryItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        reload();
    }

    private void reload() {
        setupAdapter();
        loadHistory();
    }

    private void setupAdapter() {
        // Checked before the adapter is replaced, so the spacing decoration is added only on the
        // first setup; each addItemDecoration call would stack another one.
        boolean firstSetup = adapter == null;
        // A new adapter is made on every refresh and given the same cities list.
        adapter = new HistoryCityListAdapter(getContext(), cities);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        if (firstSetup) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                    getResources().getDimensionPixelSize(R.dimen.chat_item_notice_padding_start), true));
        }

        // The listener is read at tap time, so one set after refresh still receives taps.
        adapter.setListener((data) -> {
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    private void loadHistory() {
        String path = MediaFileUtils.getCityDir(getContext()) + File.separator + "history_city.t";

        // A missing file, empty text or empty array leaves cities unchanged, so entries from an
        // earlier load stay shown.
        if (new File(path).exists()) {
            String json = FileUtils.readFile(path);
            if (!TextUtils.isEmpty(json)) {
                ArrayList<CityItemData> set = FileUtils.fromJsonArray(json, CityItemData.class);
                if (set.size() > 0) {
                    cities.clear();
                    // newest entries first
                    Collections.reverse(set);
                    cities.addAll(set);
                }
            }
        }

        // Runs on every path, so the empty text shows when nothing has ever loaded.
        updateVisibility();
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
