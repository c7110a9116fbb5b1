/*
 * Shows DBUser members in search-style rows with the title hidden, a display name and an avatar
 * loaded through Glide. A tap on the whole row reports the holder's adapter position through a
 * ProgressCallback's onProgress. Unlike a required listener, a missing callback makes the tap do
 * nothing. onCreateViewHolder and onBindViewHolder only delegate to createHolder and bindHolder.
 * The adapter is declared with the raw holder type, so bindHolder casts and relies on every holder
 * coming from createHolder.
 */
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
import com.selreno.hyt.wedate.callback.ProgressCallback;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;

import java.util.ArrayList;

public final class AppointAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList<DBUser> members;
    /**
     * Null until setOnItemClickListener is called; while null, taps are ignored.
     */
    private ProgressCallback listener;

    public AppointAdapter(Context context, ArrayList<DBUser> members) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(members, "members");
        this.context = context;
        this.members = members;
    }

    public final class AppointHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView avatar;
        private final TextView nick;

        public final TextView getTitle() {
            return title;
        }

        public final ImageView getAvatar() {
            return avatar;
        }

        public final TextView getNick() {
            return nick;
        }

        public AppointHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            View findViewById = view.findViewById(R.id.tv_title);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.tv_title)");
            this.title = (TextView) findViewById;
            findViewById = view.findViewById(R.id.img_avatar);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.img_avatar)");
            this.avatar = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.tv_nick);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.tv_nick)");
            this.nick = (TextView) findViewById;
        }
    }

    /**
     * A static accessor that the anonymous click handler uses to read the current listener at tap
     * time.
     */
    public static final ProgressCallback getListener(AppointAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder((AppointHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AppointHolder createHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Inflates with the adapter's own context instead of the parent's, into the
        // item_search_content layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_content, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont\u2026h_content, parent, false)");
        return new AppointHolder(view);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void bindHolder(final AppointHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The layout's title view is hidden for every member, so only avatar and nick show.
        holder.getTitle().setVisibility(View.GONE);
        DBUser member = members.get(position);
        Intrinsics.checkExpressionValueIsNotNull(member, "member");
        // Show the note when there is one, otherwise fall back to the name
        CharSequence note = member.getNote();
        // A note of "Boss" shows "Boss"; an empty or null note with name "Ann" shows "Ann"; if
        // both are null the text becomes an empty string.
        if (note == null || note.length() == 0) {
            String name = member.getName();
            holder.getNick().setText(name == null ? "" : name);
        } else {
            holder.getNick().setText(member.getNote());
        }
        // Only a placeholder is set here, with no error image or crop option.
        Glide.with(context).load(MediaFileUtils.resolveUrl(member.getAvatar())).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar)).into(holder.getAvatar());
        // The whole row is clickable, not just the avatar.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProgressCallback callback = AppointAdapter.getListener(AppointAdapter.this);
                // The null check makes the callback optional, unlike the other adapters whose
                // listeners are required.
                if (callback != null) {
                    callback.onProgress(holder.getAdapterPosition());
                }
            }
        });
    }

    public final void setOnItemClickListener(ProgressCallback onClickListener) {
        // A null argument fails at once, so this setter cannot clear the callback.
        Intrinsics.checkParameterIsNotNull(onClickListener, "onClickListener");
        listener = onClickListener;
    }
}
