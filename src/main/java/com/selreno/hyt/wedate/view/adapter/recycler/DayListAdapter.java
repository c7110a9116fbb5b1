/*
 * Shows date strings, one item_select_date row each, and sets each row's width to a seventh of the
 * screen width so that seven rows span the screen. Each bind writes the string at that position
 * into the row's day view.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.DisplayUtils;

import java.util.ArrayList;

public final class DayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final ArrayList<String> dates;
    private final Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType){
        // Passing the parent with attachToRoot false gives the inflated row layout params from the
        // parent, and the width change below relies on them not being null.
        View holder = LayoutInflater.from(view.getContext()).inflate(R.layout.item_select_date, view,false);
        // each item takes a seventh of the screen width
        ViewGroup.LayoutParams layoutParams = holder.getLayoutParams();
        // The width uses integer division, so a 1080 px screen gives 154 px per row and 2 px are
        // left over. It is measured through the context stored by the constructor.
        layoutParams.width = DisplayUtils.INSTANCE.getScreenWidth(context)/7;
        holder.setLayoutParams(layoutParams);

        return new ItemHolder(holder);
    }

    @Override
    public int getItemCount(){
        return dates.size();
    }

    public DayListAdapter( Context mContext,  ArrayList<String> mlist)
    {
        super();
        context = mContext;
        // Kept by reference, so the row count follows the caller's list.
        dates = mlist;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
       if (holder instanceof ItemHolder){
           String date= dates.get(position);
            ((ItemHolder) holder).getDayView().setText(date);
        }
    }
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private TextView weekView;
        private TextView dayView;
        private TextView monthView;

        public final TextView getDayView() {
            return dayView;
        }

        public ItemHolder( View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.week);
            weekView = (TextView) view;
            view = itemView.findViewById(R.id.day);
            dayView = (TextView) view;
            view = itemView.findViewById(R.id.month);
            monthView = (TextView) view;
        }
    }
}
