/*
 * Turns typed text into place suggestions from the AMap input-tips service and returns the chosen
 * place to the calling activity. initViews reads the caller's location from the intent. Each text
 * change sends an async tips query, biased to that location's city and coordinates when one was
 * passed. The service calls back onGetInputtips, which rebuilds the items list from tips that have
 * a point and hands it to the adapter with the current trimmed text. Tapping an item finishes with
 * the chosen InputItem as a result extra.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.InputItem;
import com.selreno.hyt.wedate.view.adapter.recycler.AddressSearchAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LocationSearchActivity extends BaseActivity implements Inputtips.InputtipsListener {
    private AddressSearchAdapter adapter;
    /**
     * Caller's location from the intent. When none was passed it is null, and queries then use an
     * empty city and no centre point.
     */
    private AMapLocation location;
    /**
     * Rebuilt in full on each tips callback; its indices are the positions itemClickListener
     * receives.
     */
    private final ArrayList<InputItem> items = new ArrayList<>();
    private AddressSearchAdapter.OnItemClickListener itemClickListener = new AddressSearchAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            InputItem item = (InputItem) LocationSearchActivity.getItems(LocationSearchActivity.this).get(position);
            Intent intent = new Intent();
            intent.putExtra("intent_to_search_info", (Serializable) item);
            // -1 is Activity.RESULT_OK; the caller reads the InputItem from the
            // "intent_to_search_info" extra.
            LocationSearchActivity.this.setResult(-1, intent);
            LocationSearchActivity.this.finish();
        }
    };
    private HashMap viewCache;

    /**
     * Static helpers through which the anonymous listeners reach this activity's private members.
     */
    public static final ArrayList getItems(LocationSearchActivity activity) {
        return activity.items;
    }

    public static final void searchTips(LocationSearchActivity activity, String keyword, String city, LatLonPoint centrePoint) {
        activity.requestInputTips(keyword, city, centrePoint);
    }

    public static final AddressSearchAdapter getAdapter(LocationSearchActivity activity) {
        return activity.adapter;
    }

    public static final AMapLocation getLocation(LocationSearchActivity activity) {
        return activity.location;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Read here, before any text is typed, so every query the watcher starts can see the
        // location.
        this.location = (AMapLocation) getIntent().getParcelableExtra("intent_to_search_location");
        Context context = this;
        // The adapter starts without items; setItems is the only call here that fills it.
        this.adapter = new AddressSearchAdapter(context);
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        RecyclerView recyclerView2 = (RecyclerView) findViewCached(R.id.recyclerView);
        recyclerView2.setAdapter(this.adapter);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewCached(R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((EditText) findViewCached(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input does nothing, so the last results stay listed. Only text that is
                // still empty after trimming clears the list.
                if (!TextUtils.isEmpty(s)) {
                    // Example: "  " passes the isEmpty check but trims to "", so the list is
                    // cleared; "cafe " sends the query "cafe".
                    String keyword = s.toString().trim();
                    if (keyword.length() == 0) {
                        LocationSearchActivity.getItems(LocationSearchActivity.this).clear();
                        AddressSearchAdapter addressSearchAdapter = LocationSearchActivity.getAdapter(LocationSearchActivity.this);
                        if (addressSearchAdapter != null) {
                            addressSearchAdapter.setItems((List) LocationSearchActivity.getItems(LocationSearchActivity.this), "");
                        }
                    } else if (LocationSearchActivity.getLocation(LocationSearchActivity.this) != null) {
                        AMapLocation currentLocation = LocationSearchActivity.getLocation(LocationSearchActivity.this);
                        // City and centre point both come from the caller's location, so the query
                        // is biased to where the caller is.
                        LocationSearchActivity.searchTips(LocationSearchActivity.this, keyword, currentLocation.getCity(), new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    } else {
                        LocationSearchActivity.searchTips(LocationSearchActivity.this, keyword, "", null);
                    }
                }
            }
        });
        // Needs initViews to have run first; otherwise adapter is null here and no click listener
        // is attached.
        AddressSearchAdapter addressSearchAdapter = adapter;
        if (addressSearchAdapter != null) {
            addressSearchAdapter.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // Only a null list is skipped, which leaves the old items shown; any non-null list
        // replaces the items, whatever rCode is.
        if (list != null) {
            items.clear();
            for (Tip tip : list) {
                if (tip.getPoint() != null) {
                    // Tips without a point are dropped; the adapter is still refreshed below.
                    items.add(new InputItem(tip.getName(), tip.getDistrict(), tip.getAddress(), Double.valueOf(tip.getPoint().getLatitude()), Double.valueOf(tip.getPoint().getLongitude())));
                }
            }
            if (adapter != null) {
                AddressSearchAdapter addressSearchAdapter = adapter;
                // The keyword is read from the field when the callback arrives, so if the user
                // kept typing it can differ from the keyword the query used.
                addressSearchAdapter.setItems((List) items, ((EditText) findViewCached(R.id.et_search)).getText().toString().trim());
                ((RecyclerView) findViewCached(R.id.recyclerView)).smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Each call builds a new Inputtips object and earlier requests are not cancelled, so each
     * reply that arrives replaces items in full.
     */
    private final void requestInputTips(String keyword, String city, LatLonPoint centerPoint) {
        InputtipsQuery inputquery = new InputtipsQuery(keyword, city);
        inputquery.setLocation(centerPoint);
        // setCityLimit(false) lets tips come from outside the given city; the city only biases the
        // results.
        inputquery.setCityLimit(false);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_search;
    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
