/*
 * Shows state labels as tappable tiles whose background and text color reflect selection, and
 * reports taps to a StateClickListener. Each bind first sets a base background chosen by
 * evcatStyle. In multi-select mode it then recolors the tile from the item's own select flag; in
 * single mode it recolors from selectedPosition, which is -1 when nothing is chosen. A tap flips
 * the item's select flag and passes the current adapter position and the item to the listener
 * without redrawing. The caller refreshes tiles through refreshItem, setSelectedPosition or
 * setAllMultiple.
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
import com.selreno.hyt.wedate.bean.WyStateData;

import java.util.ArrayList;
import java.util.Objects;

public final class StateSquareListAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Picks the base tile background: the evcat drawable when true, the selector drawable
     * otherwise.
     */
    private final boolean evcatStyle;
    private final ArrayList<WyStateData> states;
    private StateSquareListAdpater.StateClickListener listener;


    /**
     * Index of the highlighted tile in single mode; -1 means none, and the constructor starts it
     * there.
     */
    private int selectedPosition;

    public StateSquareListAdpater(Context mContext, boolean evcatStyle, ArrayList<WyStateData> list) {
        super();
        this.context = mContext;
        this.evcatStyle = evcatStyle;
        // Stored by reference, so select and multiple flags set by this adapter change the
        // caller's own objects.
        this.states = list;
        this.selectedPosition = -1;
    }

    public final StateSquareListAdpater.StateClickListener getListener() {
        return this.listener;
    }

    public final void setListener(StateSquareListAdpater.StateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_state_square, parent, false);
        return (RecyclerView.ViewHolder)(new StateSquareListAdpater.ItemHolder(holder));
    }

    @Override
    public int getItemCount() {
        return this.states.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof StateSquareListAdpater.ItemHolder) {
            Object item = states.get(position);
            ItemHolder item1 = (StateSquareListAdpater.ItemHolder)holder;
            ConstraintLayout layout = item1.getLayout();
            TextView stateView = item1.getStateView();
            if(stateView != null) {
                stateView.setText((CharSequence)((WyStateData) item).getState());
            }
            // This base background stays only when no later branch replaces it, which happens only
            // in single mode with selectedPosition -1. Example: evcatStyle false, multiple false
            // and selectedPosition -1 leave the selector drawable with black text.
            if(this.evcatStyle) {
                if(layout != null) {
                    layout.setBackground(this.context.getDrawable(R.drawable.item_status_evcat));
                }
            } else {
                if(layout != null) {
                    layout.setBackground(this.context.getDrawable( R.drawable.item_status_selector));
                }
            }

            // In multi-select mode each tile's look follows only its own select flag, so several
            // tiles can be highlighted at once.
            if(((WyStateData) item).getMultiple()) {
                if(((WyStateData) item).getSelect()) {
                    if(layout != null) {
                        layout.setBackgroundResource(R.drawable.item_status_background_pree);
                    }
                    if(stateView != null) {
                        stateView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    }
                } else {
                    if(layout != null) {
                        layout.setBackgroundResource(R.drawable.item_status_evcat);
                    }
                    if(stateView != null) {
                        stateView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    }
                }
            }
            else {
                // In single mode only the tile at selectedPosition gets the pressed background and
                // white text. With selectedPosition 2, tile 2 is highlighted and every other tile
                // gets the selector background with black text.
                if(selectedPosition != -1) {

                    if(this.selectedPosition == position) {
                        if(layout != null) {
                            layout.setBackgroundResource(R.drawable.item_status_background_pree);
                        }
                        if(stateView != null) {
                            stateView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                        }
                    } else {
                        if(layout != null) {
                            layout.setBackgroundResource(R.drawable.item_status_selector);
                        }
                        if(stateView != null) {
                            stateView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                        }
                    }
                }
                else {
                    if(stateView != null) {
                        stateView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    }
                }

            }

            // check state shared with the click listener below
            final Boolean[] isCheck = {((WyStateData) item).getSelect()};
            // The click handler is attached only when the layout view exists, so a layout without
            // that id gives a tile that cannot be tapped.
            if(layout != null) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Toggles from the copy captured at bind, so alternate taps on the same
                        // bound tile report select true, then false, whatever the tile currently
                        // shows.
                        if(isCheck[0]) {
                            ((WyStateData) item).setSelect(false);
                            // Must be set before a tile is tapped, because it is called without a
                            // null check.
                            StateSquareListAdpater.StateClickListener clickListener = StateSquareListAdpater.this.getListener();

                            clickListener.onStateClick(((ItemHolder)holder).getAdapterPosition(), (WyStateData) item);
                            isCheck[0] = false;
                        } else {
                            ((WyStateData) item).setSelect(true);
                            StateSquareListAdpater.StateClickListener clickListener = StateSquareListAdpater.this.getListener();

                            clickListener.onStateClick(((ItemHolder)holder).getAdapterPosition(), (WyStateData) item);
                            isCheck[0] = true;
                        }

                    }
                });
            }
        }

    }

    /**
     * An empty list skips the rebind. Select flags are left as they are, so a tile keeps its flag
     * across mode changes.
     */
    public final void setAllMultiple(boolean flag) {
        if(this.states.size() > 0) {
            for(WyStateData item : this.states) {
                item.setMultiple(Boolean.valueOf(flag));
            }

            this.notifyDataSetChanged();
        }

    }

    /**
     * Compares state text with Objects.equals, which handles null on either side, and redraws
     * every tile whose text matches.
     */
    public final void refreshItem(WyStateData item) {
        for(int i = 0; i < this.states.size(); ++i) {
            Object state = this.states.get(i);
            if(Objects.equals(((WyStateData) state).getState(), item.getState())) {
                this.notifyItemChanged(i);
            }
        }

    }

    /**
     * Rebinds all tiles, since both the previously highlighted tile and the new one must be
     * redrawn.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so tiles keep their current colors until the next bind.
     */
    public final void clearSelection() {
        this.selectedPosition = -1;
    }

    public final class ItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layout;
        private TextView stateView;

        public final ConstraintLayout getLayout() {
            return this.layout;
        }

        public final TextView getStateView() {
            return this.stateView;
        }

        public ItemHolder(View view) {
            super(view);
            layout = (ConstraintLayout)view.findViewById(R.id.item);
            stateView = (TextView)view.findViewById(R.id.state);
        }
    }

    public  interface StateClickListener {
        void onStateClick(int position, WyStateData state);
    }
}
