/*
 * Supplies a RecyclerView with rows inflated from item_wy_wait_view, counting one row per entry in
 * an internal list of DBUser objects. onCreateViewHolder inflates each row and wraps it in an
 * ItemHolder, which looks up the avatar, online, name and state views once so they are not
 * searched for again whenever a row is reused.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import kotlin.jvm.internal.Intrinsics;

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

public final class WyWaitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int i)
    {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // The parent is passed only for layout parameters; attachToRoot is false because
        // RecyclerView attaches the returned view itself, and attaching here as well would add it
        // twice.
        View holder = LayoutInflater.from(view.getContext()).inflate(R.layout.item_wy_wait_view, view, false);
        Intrinsics.checkExpressionValueIsNotNull(holder, "holder");
        RecyclerView.ViewHolder rvHolder = new ItemHolder(holder);
        return rvHolder;
    }

    @Override
    public int getItemCount()
    {
        // The row count follows the users list directly, so it is zero until entries are added to
        // that list.
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        if (holder instanceof ItemHolder)
        {

        }

    }

    private ArrayList<DBUser> users = new ArrayList<DBUser>();


    /**
     * Caches the four child views of a single row when the holder is built; each Intrinsics check
     * throws if the inflated layout lacks that id.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder
    {
        public ItemHolder(View holder)
        {
            super(holder);
            Intrinsics.checkParameterIsNotNull(holder, "itemView");
            View findViewById = holder.findViewById(R.id.rv_avatar);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.rv_avatar)");
            avatarView = (RoundImageView) findViewById;
            View findViewById2 = holder.findViewById(R.id.img_online);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.img_online)");
            onlineView = (ImageView) findViewById2;
            View findViewById3 = holder.findViewById(R.id.tv_name);
            Intrinsics.checkExpressionValueIsNotNull(findViewById3, "itemView.findViewById(R.id.tv_name)");
            nameView = (TextView) findViewById3;
            View findViewById4 = holder.findViewById(R.id.tv_state);
            Intrinsics.checkExpressionValueIsNotNull(findViewById4, "itemView.findViewById(R.id.tv_state)");
            stateView = (TextView) findViewById4;
        }

        private RoundImageView avatarView;
        private ImageView onlineView;
        private TextView nameView;
        private TextView stateView;
    }
}
