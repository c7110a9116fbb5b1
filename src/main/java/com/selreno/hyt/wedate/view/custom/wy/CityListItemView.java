/*
 * Shows a section list of cities with sticky headers, with a loading panel in front of it.
 * setDataContent drives the steps in order: initList builds the adapter and header decoration over
 * the items field, showLoading hides the list behind the panel, and addItems appends the given
 * entries and notifies the adapter. When there is data, the list appears two seconds later. When
 * there is none, the panel stays up and shows the empty message. Row taps go through the adapter
 * to the listener set on this view.
 */
package com.selreno.hyt.wedate.view.custom.wy;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.CityItemData;
import com.selreno.hyt.wedate.tools.cn.StickyHeaderDecoration;
import com.selreno.hyt.wedate.tools.SectionItem;
import com.selreno.hyt.wedate.view.adapter.recycler.CityListItemAdapter;

import java.util.ArrayList;

public class CityListItemView extends ConstraintLayout {

    /**
     * The adapter is built over this list in initList, and addItems appends here before notifying,
     * so rows come from these entries.
     */
    private ArrayList<SectionItem<CityItemData>> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ConstraintLayout loadLayout;
    private TextView loadText;
    private ProgressBar progressBar;
    private CityListItemAdapter adapter;
    private StickyHeaderDecoration headerDecoration;
    private OnCityItemClickListener itemClickListener;

    public interface OnCityItemClickListener {
        void onItemClick(CityItemData data);
    }

    public CityListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_wy_change_city_view, this);

        recyclerView = findViewById(R.id.lrecy);
        loadLayout = findViewById(R.id.cy_load);
        loadText = findViewById(R.id.tv_load);
        progressBar = findViewById(R.id.pb_progressBar);
    }

    public void setOnCityItemClickListener(OnCityItemClickListener onCityItemClickListener) {
        this.itemClickListener = onCityItemClickListener;
    }

    /**
     * The argument must not be null, since addItems reads its size.
     */
    public void setDataContent(ArrayList<SectionItem<CityItemData>> location) {
        initList();
        showLoading();
        addItems(location);
    }

    private void initList() {
        adapter = new CityListItemAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        headerDecoration = new StickyHeaderDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);

        // Reads itemClickListener at tap time, so a listener set after setDataContent still gets
        // taps; with none set, taps are dropped.
        adapter.setListener((data) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data);
            }
        });
    }

    private void addItems(ArrayList<SectionItem<CityItemData>> items) {
        if (items.size() > 0) {
            this.items.addAll(items);
            adapter.notifyDataSetChanged();
            hideLoadingDelayed();
        } else {
            // The loading panel stays visible and only its spinner and text change; the list stays
            // hidden.
            showEmpty();
        }
    }

    private void showLoading() {
        recyclerView.setVisibility(GONE);

        loadLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        loadText.setText("正在加载...");
    }

    private void showEmpty() {
        progressBar.setVisibility(GONE);
        loadText.setText("暂无数据");
    }

    private void hideLoadingDelayed() {
        // After 2000 ms this shows the list and hides the panel, checking again that items is
        // non-empty at that moment. A Handler made with no arguments runs on the calling thread's
        // looper, which is the UI thread for these view calls.
        new Handler().postDelayed(() -> {
            if (items.size() > 0) {
                recyclerView.setVisibility(VISIBLE);
                loadLayout.setVisibility(GONE);
            }
        }, 2000);
    }
}
