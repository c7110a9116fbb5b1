/*
 * Shows credit score log entries in a RecyclerView, one item_credit_record row per Pbwy.ScoreLog.
 * ItemHolder looks up the name, time and count views once per inflated row, and onBindViewHolder
 * fills them from the entry at that position. The list given to the constructor is kept by
 * reference and read on every bind, so the caller's changes appear only after a notify call such
 * as the one in clearItems.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.DateUtils;

import java.util.ArrayList;

import www.dittor.chat.Pbwy;

public final class CreditRecordRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Same object the caller passed in; its size is the row count, and clearItems empties it in
     * place.
     */
    private final ArrayList<Pbwy.ScoreLog> scoreLogs;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_record, parent,false);
        return new ItemHolder(holder);
    }

    @Override
    public int getItemCount()
    {
        return scoreLogs.size();
    }

    public CreditRecordRecyclerAdapter(ArrayList<Pbwy.ScoreLog> list)
    {
        super();
        scoreLogs = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Starts empty so that a null type, or a type the switch does not match, shows a blank
        // label and not the label left in a recycled row.
        String name = "";
        if (holder instanceof ItemHolder)
        {
            Pbwy.ScoreLog scoreLog = scoreLogs.get(position);
            Pbwy.ScoreLogTypes slt = scoreLog.getSlt();
            if (slt != null)
            {
                switch (slt)
                {
                    case SLT_register:
                        name = "注册完成（初始分）";
                        break;
                    case SLT_wy_publish_post:
                        name = "成功发布一次约会";
                        break;
                    case SLT_wy_dismiss_post:
                        name = "解散创建的约局群";
                        break;
                    case SLT_wy_user_grade:
                        // One type code covers both outcomes, so the score's sign picks the label:
                        // a score of 5 gives the first label, while 0 or -3 gives the second.
                        name = scoreLog.getScore() > 0 ? "约会完成后被好评" : "约会完成后被差评";
                        break;
                    case SLT_id_verify:
                        name = "完成身份认证";
                        break;
                    case SLT_video_verify:
                        name = "完成形象视频";
                        break;
                    case SLT_accuse:
                        name = "举报违规行为，经核实有效";
                        break;
                }
            }
            ((ItemHolder) holder).getNameView().setText(name);
            ((ItemHolder) holder).getTimeView().setText(DateUtils.format(scoreLog.getTm(), "yyyy-MM-dd HH:mm"));
            // A positive score gets an explicit plus sign, so 5 shows "+5". Zero and negative
            // scores go through String.valueOf, so 0 shows "0" and -3 shows "-3".
            if (scoreLog.getScore() > 0)
            {
                ((ItemHolder) holder).getCountView().setText("+"+scoreLog.getScore());
            }else {
                ((ItemHolder) holder).getCountView().setText(String.valueOf(scoreLog.getScore()));
            }

        }
    }
    public final void clearItems()
    {
        // This also empties the caller's list, since it is the same object; notifyDataSetChanged
        // then redraws the view with zero rows.
        scoreLogs.clear();
        notifyDataSetChanged();
    }
    /**
     * Each row's three text views are cast from findViewById, so the layout must define name, time
     * and count as TextViews or the constructor throws ClassCastException.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder{
        private TextView nameView,timeView,countView;

        public final TextView getNameView()
        {
            return nameView;
        }

        public final TextView getTimeView()
        {
            return timeView;
        }

        public final TextView getCountView()
        {
            return countView;
        }

        public ItemHolder(View itemView)
        {
            super(itemView);
            View view = itemView.findViewById(R.id.name);
            nameView = (TextView) view;
            view = itemView.findViewById(R.id.time);
            timeView = (TextView) view;
            view = itemView.findViewById(R.id.count);
            countView = (TextView) view;
        }

    }
}
