/*
 * Shows credit tasks, each row with an icon, a task name, and either a status text or an arrow
 * depending on the task's state, and reports clicks on rows that can act to an
 * OnTaskActionListener. States are compared with four fixed codes, 1, 2, 4 and 8, set in the
 * constructor. Rows with code 1 or 4 show the arrow, and rows with 2 or 8 show the status text; a
 * click on a row with code 2 does nothing. The host registers a listener with setListener, and
 * updateState writes a new state into the shared list and redraws every row.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.CreditTaskData;

import java.util.ArrayList;

public final class CreditTaskRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Kept by reference from the constructor and returned by getTasks, so the caller and the
     * adapter read and write the same list.
     */
    private ArrayList<CreditTaskData> tasks;
    /**
     * The codes are distinct powers of two. A task whose state matches none of them leaves the
     * recycled row's text and visibility as they were, and its click sends nothing.
     */
    private final int stateIdle;
    private final int stateReviewing;
    private final int stateGoing;
    private final int stateDone;
    /**
     * Stays null until setListener is called; clicks on idle, going and done rows call it.
     */
    private OnTaskActionListener listener;

    public final ArrayList<CreditTaskData> getTasks()
    {
        return tasks;
    }

    public final OnTaskActionListener getListener()
    {
        return listener;
    }

    public final void setListener(OnTaskActionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_task, parent,false);
        return new ItemHolder(holder);
    }

    @Override
    public int getItemCount(){
        return tasks.size();
    }

    public CreditTaskRecyclerAdapter(ArrayList<CreditTaskData> list){
        super();
        tasks = list;
        stateIdle = 1;
        stateReviewing = 2;
        stateGoing = 4;
        stateDone = 8;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position){
        if (holder instanceof ItemHolder){
            ((ItemHolder) holder).getIconView().setImageResource(tasks.get(position).getIcon());
            ((ItemHolder) holder).getNameView().setText(tasks.get(position).getTask());
            // Every branch sets both the status text and the arrow's visibility, because a
            // recycled row may still show the state of the task bound to it before.
            int state = tasks.get(position).getState();
            // Idle and going rows look the same: the text is cleared and hidden and the arrow is
            // shown. They differ only in the action code sent on a click. Reviewing and done rows
            // hide the arrow and show their own status text.
            if (state == this.stateIdle)
            {
                ((ItemHolder) holder).getOkView().setText("");
                ((ItemHolder) holder).getOkView().setVisibility(View.GONE);
                ((ItemHolder) holder).getArrowView().setVisibility(View.VISIBLE);
            } else if (state == this.stateReviewing)
            {
                ((ItemHolder) holder).getOkView().setVisibility(View.VISIBLE);
                ((ItemHolder) holder).getArrowView().setVisibility(View.GONE);
                ((ItemHolder) holder).getOkView().setText("审核中");
            } else if (state == this.stateGoing)
            {
                ((ItemHolder) holder).getOkView().setText("");
                ((ItemHolder) holder).getOkView().setVisibility(View.GONE);
                ((ItemHolder) holder).getArrowView().setVisibility(View.VISIBLE);
            } else if (state == this.stateDone)
            {

                ((ItemHolder) holder).getOkView().setVisibility(View.VISIBLE);
                ((ItemHolder) holder).getArrowView().setVisibility(View.GONE);
                ((ItemHolder) holder).getOkView().setText("完成");
            }
            ((ItemHolder) holder).getItemLayout().setOnClickListener(new View.OnClickListener() {
                // The state is read again from the list when the click happens, so a change made
                // by updateState after binding is seen. The position used for that lookup is the
                // one captured at bind time.
                @Override
                public final void onClick(View view)
                {
                    // the listener is expected to be set before an item is clicked
                    int state = tasks.get(position).getState();
                    // The action code sent is the state code itself (1 for idle, 4 for going, 8
                    // for done). It goes with holder.getAdapterPosition(), the holder's current
                    // position in the adapter.
                    if (state == stateIdle)
                    {
                        OnTaskActionListener idleListener = (OnTaskActionListener)listener;
                        int adapterPosition = holder.getAdapterPosition();
                        int action = stateIdle;
                        idleListener.onTaskAction(adapterPosition, action);
                    } else if (state == stateReviewing)
                    {
                        // tasks under review do not react to clicks
                    } else if (state == stateGoing)
                    {
                        OnTaskActionListener goingListener = (OnTaskActionListener)listener;
                        int adapterPosition = holder.getAdapterPosition();
                        int action = ((CreditTaskRecyclerAdapter) CreditTaskRecyclerAdapter.this).stateGoing;
                        goingListener.onTaskAction(adapterPosition, action);
                    } else if (state == stateDone)
                    {
                        OnTaskActionListener doneListener = (OnTaskActionListener)listener;
                        int adapterPosition = holder.getAdapterPosition();
                        int action = ((CreditTaskRecyclerAdapter) CreditTaskRecyclerAdapter.this).stateDone;

                        doneListener.onTaskAction(adapterPosition, action);
                    }
                }
            });
        }
    }

    /**
     * Sets the state on the task at position, which must lie in 0..size-1 or ArrayList throws
     * IndexOutOfBoundsException. notifyDataSetChanged then rebinds every visible row, not only the
     * one that changed.
     */
    public final void updateState(int position, int state)
    {
        tasks.get(position).setState(state);
        notifyDataSetChanged();
    }
    /**
     * Receives the clicked row's adapter position and the state code of the task at the time of
     * the click.
     */
    public interface OnTaskActionListener
    {
        void onTaskAction(int position, int state);
    }
    public final class ItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout itemLayout;
        private ImageView iconView;
        private TextView nameView;
        private TextView okView;

        public final TextView getArrowView()
        {
            return arrowView;
        }

        private TextView arrowView;

        public final ConstraintLayout getItemLayout() {
            return itemLayout;
        }

        public final ImageView getIconView() {
            return iconView;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final TextView getOkView() {
            return okView;
        }

        /**
         * Each view is cast to its layout type (item_lay must be a ConstraintLayout, icon an
         * ImageView, and the rest TextViews), or ClassCastException is thrown here.
         */
        public ItemHolder( View item) {
            super(item);
            View view = item.findViewById(R.id.item_lay);
            itemLayout = (ConstraintLayout) view;
            view = item.findViewById(R.id.icon);
            iconView = (ImageView) view;
            view = item.findViewById(R.id.task_name);
            nameView = (TextView) view;
            view = item.findViewById(R.id.task_ok);
            okView = (TextView) view;
            view = item.findViewById(R.id.task_arrow);
            arrowView = (TextView) view;
        }

    }
}
