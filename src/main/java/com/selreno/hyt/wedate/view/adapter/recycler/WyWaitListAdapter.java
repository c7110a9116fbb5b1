package com.selreno.hyt.wedate.view.adapter.recycler;

import a.d.b.f;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

/**
 * Adapter that shows one row per DBUser in users, each row inflated from item_wy_wait_view.
 */
@a.b_2
public final class WyWaitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int i)
    {
        f.b(view, "view");
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        // Attaching it here would make the framework throw.
        View holder = LayoutInflater.from(view.getContext()).inflate(R.layout.item_wy_wait_view, view, false);
        f.a(holder, "holder");
        RecyclerView.ViewHolder rvHolder = new ItemHolder(holder);
        return rvHolder;
    }

    @Override
    public int getItemCount()
    {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        f.b(holder, "holder");
        // onCreateViewHolder only ever creates ItemHolder, so this is the only holder type handled
        // here.
        if (holder instanceof ItemHolder)
        {

        }

    }

    private ArrayList<DBUser> users;


    /**
     * Looks up the row's four child views once, when the holder is created, rather than on every
     * bind.
     */
    @a.b_2
    public final class ItemHolder extends RecyclerView.ViewHolder
    {
        public ItemHolder(View holder)
        {
            super(holder);
            f.b(holder, "itemView");
            View findViewById = holder.findViewById(R.id.rv_avatar);
            f.a(findViewById, "itemView.findViewById(R.id.rv_avatar)");
            // The cast expects item_wy_wait_view to declare rv_avatar as a RoundImageView. Any
            // other view type with that id throws ClassCastException.
            avatarView = (RoundImageView) findViewById;
            View findViewById2 = holder.findViewById(R.id.img_online);
            f.a(findViewById2, "itemView.findViewById(R.id.img_online)");
            onlineView = (ImageView) findViewById2;
            View findViewById3 = holder.findViewById(R.id.tv_name);
            f.a(findViewById3, "itemView.findViewById(R.id.tv_name)");
            nameView = (TextView) findViewById3;
            View findViewById4 = holder.findViewById(R.id.tv_state);
            f.a(findViewById4, "itemView.findViewById(R.id.tv_state)");
            stateView = (TextView) findViewById4;
        }

        private RoundImageView avatarView;
        private ImageView onlineView;
        private TextView nameView;
        private TextView stateView;
    }
}
