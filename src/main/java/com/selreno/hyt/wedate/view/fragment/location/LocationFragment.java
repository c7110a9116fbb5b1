/*
 * A fragment that lists location items in a RecyclerView, hides its progress bar once data
 * arrives, and lets the user pick one row. initView wires the list to an inner adapter that reads
 * the fragment's shared items list. showLocations replaces that list and moves the selection back
 * to row 0, and getSelectedItem reads the adapter's selected index back. Each time the selected
 * row is bound, a MoveCameraToTarget event with that item's latitude and longitude is posted on
 * the default EventBus. A per-id view cache is emptied when the view is destroyed.
 */
package com.selreno.hyt.wedate.view.fragment.location;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.LocationItem;
import com.selreno.hyt.wedate.bean.bus.MoveCameraToTarget;
import com.selreno.hyt.wedate.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public final class LocationFragment extends BaseFragment {

    /**
     * Raw map from view id to the View found for it, created lazily by findCachedView.
     */
    private HashMap viewCache;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LocationAdapter adapter;
    /**
     * The adapter reads this same list directly, so showLocations refills it in place rather than
     * replacing the reference.
     */
    private final ArrayList<LocationItem> items = new ArrayList<LocationItem>();

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The adapter is created even if the recycler is absent, which is why the setup steps
        // below each check recyclerView for null.
        adapter = new LocationAdapter();
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Replaces all rows with data, which must not be null because addAll would throw. The
     * selection is reset before notifying, so the full rebind highlights row 0 and posts the
     * camera event for the first item.
     */
    public final void showLocations(ArrayList<LocationItem> data) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        items.clear();
        items.addAll(data);
        if (adapter != null) {
            adapter.resetSelection();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null while the list is empty. Otherwise it returns the tapped row, or row 0 after
     * fresh data. For example, with three items and row 2 tapped, it returns items.get(2).
     */
    public final LocationItem getSelectedItem() {
        if (adapter != null && !items.isEmpty())
            return items.get(adapter.getSelectedPosition());
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_location;
    }

    // Looks views up once and keeps them by id.
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cache = (View) this.viewCache.get(id);
        // A missing entry and a stored null both fall through to a fresh lookup.
        if (cache == null) {
            View rootView = this.getView();
            // Before the fragment's view exists, nothing is cached, so a later call can still find
            // the view.
            if (rootView == null) {
                return null;
            }
            cache = rootView.findViewById(id);
            this.viewCache.put(id, cache);
        }
        return cache;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here keeps views from a destroyed hierarchy from being returned once the view
        // is recreated.
        this.clearViewCache();
    }

    public final class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationHolder> {

        /**
         * The row highlighted before the latest tap, kept so that row can be redrawn
         * unhighlighted.
         */
        private int previousPosition;
        private int selectedPosition;

        @Override
        public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_location_selector_layout, parent, false);
            return new LocationHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final LocationHolder holder, int position) {
            LocationItem item = items.get(position);
            holder.getTitleView().setText(item.getTitle());
            holder.getAddressView().setText(item.getAddress());
            // Only the selected row gets the highlight colours, the check icon and the camera
            // event. Other rows are reset explicitly, because recycled holders may still carry the
            // highlight.
            if (position == selectedPosition) {
                holder.getTitleView().setTextColor(ContextCompat.getColor(getContext(), R.color.color_007EFA));
                holder.getAddressView().setTextColor(ContextCompat.getColor(getContext(), R.color.color_007EFA));
                holder.getSelectedIcon().setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MoveCameraToTarget(item.getLatitude(), item.getLongitude()));
            }
            else {
                holder.getTitleView().setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                holder.getAddressView().setTextColor(ContextCompat.getColor(getContext(), R.color.color_969696));
                holder.getSelectedIcon().setVisibility(View.INVISIBLE);
            }

            holder.getRootLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Tapping the row that is already selected does nothing, so no redraw and no
                    // repeated camera event.
                    if (selectedPosition == holder.getAdapterPosition())
                        return;
                    selectedPosition = holder.getAdapterPosition();
                    // Redraw the new and the previous selection.
                    notifyItemChanged(selectedPosition);
                    // Example: previousPosition is 0 and row 3 is tapped. Rows 3 and 0 are
                    // rebound, and previousPosition becomes 3 ready for the next tap.
                    notifyItemChanged(previousPosition);
                    previousPosition = selectedPosition;
                }
            });
        }

        public final int getSelectedPosition() {
            return selectedPosition;
        }

        public final void resetSelection() {
            // Both positions return to 0 so the next tap also redraws row 0 to clear its
            // highlight.
            selectedPosition = previousPosition = 0;
        }

        public final class LocationHolder extends RecyclerView.ViewHolder {

            private final ImageView selectedIcon;
            private final TextView titleView;
            private final TextView addressView;
            private final ConstraintLayout rootLayout;

            public LocationHolder(View view) {
                super(view);
                // The child views are looked up once per holder and reused on every bind.
                this.selectedIcon = (ImageView) view.findViewById(R.id.img_ok);
                this.titleView = (TextView) view.findViewById(R.id.tv_title);
                this.addressView = (TextView) view.findViewById(R.id.tv_address);
                this.rootLayout = (ConstraintLayout) view.findViewById(R.id.item_root);
            }

            public final TextView getTitleView() {
                return this.titleView;
            }

            public final ImageView getSelectedIcon() {
                return this.selectedIcon;
            }

            public final ConstraintLayout getRootLayout() {
                return this.rootLayout;
            }

            public final TextView getAddressView() {
                return this.addressView;
            }

        }

    }

}
