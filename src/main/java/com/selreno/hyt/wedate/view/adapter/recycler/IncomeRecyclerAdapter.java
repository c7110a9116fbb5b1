/*
 * Lists records, one row per BeanRecordData, showing its type, its time and its count. The count
 * is shown with a leading plus sign. The rows have no click handling and there is no listener, so
 * the list is display-only.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.BeanRecordData;

import java.util.ArrayList;

public final class IncomeRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, held by reference; each bind reads the record at its position directly
     * from it.
     */
    private ArrayList<BeanRecordData> records;

    public IncomeRecyclerAdapter(ArrayList<BeanRecordData> list) {
        super();
        this.records = list;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View holder = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_bean_record, p0, false);
        return (RecyclerView.ViewHolder) (new ItemHolder(holder));
    }

    // 条数
    @Override
    public int getItemCount() {
        return this.records.size();
    }

    // 绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder p0, int p1) {
        if (p0 instanceof ItemHolder) {
            ((ItemHolder) p0).getNameView().setText(records.get(p1).getType());
            ((ItemHolder) p0).getTimeView().setText(records.get(p1).getTime());
            // The plus sign is put before the count's string form whatever its value; for example,
            // a count of 30 appears as "+30".
            StringBuilder sb = (new StringBuilder()).append("+");
            String str = String.valueOf(records.get(p1).getCount());
            ((ItemHolder) p0).getCountView().setText(sb.append(str).toString());
        }
    }

    /**
     * Finds the three text views once at creation, so binding only sets their text.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView timeView;
        private TextView countView;

        public ItemHolder(View itemView) {
            super(itemView);
            View findViewById = itemView.findViewById(R.id.record_name);
            nameView = (TextView) findViewById;
            View findViewById1 = itemView.findViewById(R.id.record_time);
            timeView = (TextView) findViewById1;
            View findViewById2 = itemView.findViewById(R.id.record_count);
            countView = (TextView) findViewById2;

        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getTimeView() {
            return this.timeView;
        }

        public final TextView getCountView() {
            return this.countView;
        }

    }
}
