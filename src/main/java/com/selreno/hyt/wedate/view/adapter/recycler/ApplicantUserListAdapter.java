package com.selreno.hyt.wedate.view.adapter.recycler;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ApplyUserData;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

import www.dittor.chat.Pbct;

public final class ApplicantUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<ApplyUserData> list;
    /**
     * Must be set before an avatar is tapped, or the tap throws.
     */
    private OnUserClickListener listener;

    public interface OnUserClickListener {
        void onUserClick(Pbct.UserInfo user);
    }

    public final OnUserClickListener getListener() {
        return listener;
    }

    public final void setListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    public ApplicantUserListAdapter(Context mContext, ArrayList<ApplyUserData> mlist) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mlist, "mlist");
        this.context = mContext;
        this.list = mlist;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        // The same item_woyue_apply_user row is used for every view type.
        Intrinsics.checkParameterIsNotNull(viewGroup, "p0");
        holder = new ItemHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_woyue_apply_user, viewGroup, false));
        return holder;
    }

    public int getItemCount() {
        return list.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        if (viewHolder instanceof ItemHolder) {
            ApplyUserData data = (ApplyUserData) list.get(i);
            Pbct.UserInfo mUser = data.getUser();
            // Each ApplyUserData must carry a user; a null user throws NullPointerException during
            // bind.
            if (mUser == null) {
                Intrinsics.throwNpe();
            }
            // A final copy lets the click handler capture this user, so a tap reports the user
            // bound at the last bind for this holder.
            final Pbct.UserInfo user = mUser;
            // Visibility is set in both cases because a recycled holder may still show the badge
            // from an earlier host row.
            if (data.getHost()) {
                ((ItemHolder) viewHolder).getHostIcon().setVisibility(View.VISIBLE);
            } else {
                ((ItemHolder) viewHolder).getHostIcon().setVisibility(View.GONE);
            }
            // Uses the constructor's context; the default avatar is shown while loading and when
            // the load fails.
            Glide.with(context)
                    .load(CommonUtils.Companion.toDownloadUrl(user.getAvatar()))
                    .apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop())
                    .into(((ItemHolder) viewHolder).getAvatar());
            ((ItemHolder) viewHolder).getAvatar().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnUserClickListener userClickListener = getListener();
                    if (userClickListener == null) {
                        Intrinsics.throwNpe();
                    }
                    userClickListener.onUserClick(user);
                }
            });
            // For example, carry 3 shows the background and the text "3", while carry 1 or 0 hides
            // both views.
            if (data.getCarry() > 1) {
                ((ItemHolder) viewHolder).getPeopleBg().setVisibility(View.VISIBLE);
                ((ItemHolder) viewHolder).getNumPeople().setVisibility(View.VISIBLE);
                ((ItemHolder) viewHolder).getNumPeople().setText((CharSequence) String.valueOf(data.getCarry()));
                // Returning here skips the hiding code below, which only runs when carry is 1 or
                // less.
                return;
            }
            ((ItemHolder) viewHolder).getPeopleBg().setVisibility(View.GONE);
            ((ItemHolder) viewHolder).getNumPeople().setVisibility(View.GONE);
        }
    }

    /**
     * A static nested holder that keeps no adapter reference and only caches its four views.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatar;
        private ImageView hostIcon;
        private TextView numPeople;
        private ImageView peopleBg;

        public final ImageView getHostIcon() {
            return this.hostIcon;
        }

        public final RoundImageView getAvatar() {
            return this.avatar;
        }

        public final ImageView getPeopleBg() {
            return this.peopleBg;
        }

        public final TextView getNumPeople() {
            return this.numPeople;
        }

        /**
         * Looks up each view once by id; a missing id makes construction fail.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            View view = itemView.findViewById(R.id.host);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.host)");
            this.hostIcon = (ImageView) view;
            view = itemView.findViewById(R.id.avatar);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.avatar)");
            this.avatar = (RoundImageView) view;
            view = itemView.findViewById(R.id.people_bg);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.people_bg)");
            this.peopleBg = (ImageView) view;
            view = itemView.findViewById(R.id.num_people);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.num_people)");
            this.numPeople = (TextView) view;
        }
    }
}
