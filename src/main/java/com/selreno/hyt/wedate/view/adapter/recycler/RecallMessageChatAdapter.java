/*
 * Fills a RecyclerView with chat entries, where each ChatListBean is either a group or a single
 * user, using the item_search_content row layout. onCreateViewHolder inflates a row and wraps it
 * in a ChatHolder, which looks up its views once. onBindViewHolder then calls bindChatHolder to
 * set the name text and avatar for the item at that position. The backing list is held by
 * reference, so a caller that changes it must notify the adapter itself. A tap on a row is passed
 * on as an adapter position to the listener set through setOnItemClickedListener.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ChatListBean;
import com.selreno.hyt.wedate.callback2.ItemSelectListener;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.tools.ThreadUtils;
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader;
import com.selreno.hyt.wedate.view.custom.avatar.builder.AvatarRequestBuilder;

import java.util.ArrayList;

public final class RecallMessageChatAdapter extends RecyclerView.Adapter {
    /**
     * This is the caller's own list, not a copy; getItemCount and bindChatHolder read it directly.
     */
    private final ArrayList<ChatListBean> items;
    private final Context context;
    /**
     * This may stay null, because the click handler checks for null before calling it.
     */
    private ItemSelectListener itemClickListener;

    public RecallMessageChatAdapter(Context context, ArrayList<ChatListBean> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a ChatHolder for every view type.
        bindChatHolder((ChatHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createChatHolder(group, viewType);
    }

    public final class ChatHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout rootLayout;
        private final TextView titleView;
        private final ImageView avatarView;
        private final TextView nickView;

        /**
         * Each view is resolved once per inflated row, so binds skip repeated findViewById calls;
         * a missing id in the layout would leave that field null.
         */
        public ChatHolder(View view) {
            super(view);
            View view2 = view.findViewById(R.id.item_root);
            rootLayout = (ConstraintLayout) view2;
            view2 = view.findViewById(R.id.tv_title);
            titleView = (TextView) view2;
            view2 = view.findViewById(R.id.img_avatar);
            avatarView = (ImageView) view2;
            view2 = view.findViewById(R.id.tv_nick);
            nickView = (TextView) view2;
        }

        public final ConstraintLayout getRootLayout() {
            return rootLayout;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final ImageView getAvatarView() {
            return avatarView;
        }

        public final TextView getNickView() {
            return nickView;
        }
    }

    public final void setOnItemClickedListener(ItemSelectListener onClickListener) {
        itemClickListener = onClickListener;
    }

    /**
     * The view type argument is ignored, so every row uses the same layout. Passing parent with
     * attachToRoot false gives the row its layout params from the RecyclerView and leaves
     * attaching it to the RecyclerView.
     */
    public ChatHolder createChatHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_content, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The nick text is chosen in this order: a group shows gname; a user shows the note if it is
     * non-empty, then the name, then empty text; a missing user shows empty text and the default
     * avatar. Every branch sets the nick view, because a recycled holder would otherwise keep the
     * previous item's text.
     */
    public void bindChatHolder(ChatHolder holder, int i) {
        ChatListBean chatListBean = (ChatListBean) items.get(i);
        TextView titleView = holder.getTitleView();
        // This list never uses the title view, so it is hidden on every bind.
        titleView.setVisibility(View.GONE);
        ThreadUtils.setThrottledClick(holder.getRootLayout(), 5, new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The position is read from the holder when the tap happens, not captured from i,
                // so the reported index still matches the row after items above it are inserted or
                // removed without a rebind.
                ItemSelectListener itemClickListener = RecallMessageChatAdapter.this.itemClickListener;
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(holder.getAdapterPosition());
                }
            }
        });
        if (chatListBean.isGroup()) {
            // Group avatars are built by AvatarLoader rather than Glide, sized from the
            // item_chat_avatar_width dimension and drawn straight into the holder's avatar view.
            AvatarRequestBuilder requestBuilder = AvatarLoader.with(context)
                    .size((int) context.getResources().getDimension(R.dimen.item_chat_avatar_width))
                    .gap(2).gapColor(Color.parseColor("#E8E8E8"))
                    .into(holder.getAvatarView());
            APP app = APP.Companion.getInstance();
            // The follow DAO is passed as the store when an APP instance exists; otherwise null is
            // passed.
            AvatarRequestBuilder avatarRequestBuilder1 = requestBuilder.store(app != null ? app.getFollowDao() : null);
            long gid = chatListBean.getGid();
            avatarRequestBuilder1.groupId(gid).load();
            String gname = chatListBean.getGname();
            if (gname.length() == 0) {
                holder.getNickView().setText("");
            } else {
                TextView nickView = holder.getNickView();
                String gname2 = chatListBean.getGname();
                nickView.setText(gname2);
            }
        } else {
            DBUser dBUser = chatListBean.getUser();
            if (dBUser != null) {
                if (TextUtils.isEmpty(dBUser.getNote())) {
                    String name = dBUser.getName();
                    if (name == null || name.length() == 0) {
                        holder.getNickView().setText("");
                    } else {
                        TextView nickView2 = holder.getNickView();
                        String name2 = dBUser.getName();
                        nickView2.setText(name2);
                    }
                } else {
                    TextView nickView3 = holder.getNickView();
                    String note = dBUser.getNote();
                    nickView3.setText(note);
                }
                RequestManager requestManager = Glide.with(context);
                String avatar = dBUser.getAvatar();
                requestManager.load(MediaFileUtils.resolveUrl(avatar)).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar))
                        .into(holder.getAvatarView());
            } else {
                holder.getNickView().setText("");
                // Clearing cancels any Glide load still pending from this holder's previous item,
                // so that load cannot later overwrite the default avatar set next.
                Glide.with(context).clear(holder.getAvatarView());
                holder.getAvatarView().setImageResource(R.mipmap.img_def_avatar);
            }
        }
    }
}
