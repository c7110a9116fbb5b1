/*
 * Shows search results as rows with an avatar, a name, the current search keyword and an optional
 * title, and reports a tapped row's position to an ItemSelectListener. createChatHolder inflates a
 * row and ChatHolder looks up its views once; bindChatHolder then fills them for each position.
 * Group results load a composite avatar through AvatarLoader using the app's follow store, while
 * other results load a single image through Glide. The keyword is shared by every row and read at
 * bind time, and the listener is read at click time.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.SearchUserBean;
import com.selreno.hyt.wedate.callback2.ItemSelectListener;
import com.selreno.hyt.wedate.tools.ThreadUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader;
import com.selreno.hyt.wedate.view.custom.avatar.builder.AvatarRequestBuilder;

import java.util.ArrayList;

public final class UserSearchAdapter extends RecyclerView.Adapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder p0, int p1) {
        // The cast holds because onCreateViewHolder only returns holders built by
        // createChatHolder.
        this.bindChatHolder((ChatHolder)p0, p1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        return this.createChatHolder(p0, p1);
    }

    private final Context context;
    private final  ArrayList<SearchUserBean> items;
    /**
     * Starts as an empty string, so rows show no keyword until setKeyword is called.
     */
    private String keyword;
    private ItemSelectListener itemClickListener;

    public UserSearchAdapter( Context context, ArrayList<SearchUserBean> items) {
        super();
        this.context = context;
        this.items = items;
        this.keyword = "";
    }


    /**
     * Does not notify the adapter, so rows already on screen show the new keyword only after they
     * are rebound.
     */
    public final void setKeyword(String str) {
        keyword = str;
    }


    public final void setOnItemClickedListener( ItemSelectListener onClickListener) {
        itemClickListener = onClickListener;
    }

    /**
     * Static accessor that the row click handler uses to read the listener at click time, so a
     * listener set after binding still gets clicks.
     */
    public static final ItemSelectListener getItemClickListener(UserSearchAdapter adapter) {
        return adapter.itemClickListener;
    }
    public UserSearchAdapter.ChatHolder createChatHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, and does not attach, so
        // the RecyclerView can add the row itself.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_search_content, parent, false);
        return new UserSearchAdapter.ChatHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindChatHolder(final UserSearchAdapter.ChatHolder holder, int position) {
        final SearchUserBean item = (SearchUserBean)this.items.get(position);
        // Registered through ThreadUtils with the value 5 rather than as a plain click listener;
        // each bind replaces the handler from the holder's previous item.
        ThreadUtils.setThrottledClick((View)holder.getRoot(), 5, (View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
               ItemSelectListener listener  = UserSearchAdapter.getItemClickListener(UserSearchAdapter.this);
                // Clicks made before any listener is set are dropped.
                if (listener != null) {
                    // Sends the holder's current adapter position rather than the bound one, so
                    // the index stays correct after items above it are inserted or removed.
                    // RecyclerView reports NO_POSITION (-1) while the holder is being removed.
                    listener.onItemSelected(holder.getAdapterPosition());
                }
            }
        }));
        holder.getSearchText().setText((CharSequence)this.keyword);
        String  title = item.getTitle();
        // The title is shown only when it is non-null and non-empty. Both other cases set GONE
        // explicitly, so a recycled row never keeps an earlier item's title.
        if (title !=null){
         String  textcontent = item.getTitle();
            if (textcontent.length() > 0){
                holder.getTitle().setVisibility(View.VISIBLE);
                holder.getTitle().setText((CharSequence)item.getTitle());
            }else {
                holder.getTitle().setVisibility(View.GONE);
            }
        }else {
            holder.getTitle().setVisibility(View.GONE);
        }

        // Set to 1 when the name is null or empty and to 0 otherwise; a value of 1 writes an empty
        // nick instead of the name.
        int emptyName = 0;
        if (item.isGroup()) {
            // Sizes the composite avatar from the row's avatar width dimension, with a gap of 2
            // between tiles and a fixed gap color.
            AvatarRequestBuilder requestBuilder = AvatarLoader.with(this.context)
                    .size((int)this.context.getResources().getDimension(R.dimen.item_chat_avatar_width)).gap(2).gapColor(Color.parseColor("#E8E8E8"))
                    .into(holder.getAvatar());

            APP app = APP.Companion.getInstance();

            // The store gets null when no APP instance exists; the group's id selects what the
            // loader fetches.
            requestBuilder.store(app != null ? app.getFollowDao() : null).groupId(item.getId()).load();
            String groupName = item.getName();
            if (groupName != null && ((CharSequence)groupName).length() != 0) {
                emptyName = 0;
            } else {
                emptyName = 1;
            }

            String nickText;
            if (emptyName != 0) {
                nickText = "";
                holder.getNick().setText((CharSequence)nickText);
            } else {
                nickText = item.getName();
                holder.getNick().setText((CharSequence)nickText);
            }
        } else {
            String name = item.getName();
            if (name != null && name.length() != 0) {
                emptyName = 0;
            } else {
                emptyName = 1;
            }

            String nickText;
            if (emptyName != 0) {
                nickText = "";
                holder.getNick().setText((CharSequence)nickText);
            } else {
                nickText = item.getName();
                holder.getNick().setText((CharSequence)nickText);
            }
            // Uses the same default image as placeholder while loading and on error, so a missing
            // avatar never leaves a recycled row's picture on screen.
            Glide.with(this.context).load(MediaFileUtils.resolveUrl(item.getAvatar())).apply((new RequestOptions()).placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar)).into(holder.getAvatar());
        }

    }

    /**
     * Inner, non-static holder whose five views are looked up once in the constructor.
     */
    public final class ChatHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout root;
        private final ImageView avatar;
        private final TextView nick;
        private final TextView searchText;
        private final TextView title;

        public final ConstraintLayout getRoot() {
            return this.root;
        }

        public final ImageView getAvatar() {
            return this.avatar;
        }

        public final TextView getNick() {
            return this.nick;
        }

        public final TextView getSearchText() {
            return this.searchText;
        }

        public final TextView getTitle() {
            return this.title;
        }


        public ChatHolder( View view) {
            super(view);
            View child = view.findViewById(R.id.item_root);
            this.root = (ConstraintLayout)child;
            child = view.findViewById(R.id.img_avatar);
            this.avatar = (ImageView)child;
            child = view.findViewById(R.id.tv_nick);
            this.nick = (TextView)child;
            child = view.findViewById(R.id.tv_search);
            this.searchText = (TextView)child;
            child = view.findViewById(R.id.tv_title);
            this.title = (TextView)child;
        }
    }
}
