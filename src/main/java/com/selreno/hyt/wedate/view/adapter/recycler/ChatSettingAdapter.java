/*
 * Builds the member grid of a chat's settings screen: each DBUser in the list becomes an avatar
 * cell with a nickname, and trailing cells act as add and delete buttons. Flags set through the
 * setters below decide how many trailing cells getItemCount reports. bindSettingHolder must place
 * matching buttons at those positions, so the two methods have to change together. Every cell uses
 * one layout and one holder type. Taps go to one SettingActionListener with the holder's current
 * adapter position, plus the member's uid for avatar taps.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.tools.CommonUtils;
import com.selreno.hyt.wedate.tools.DateHelper;

import java.util.ArrayList;

public final class ChatSettingAdapter extends RecyclerView.Adapter {
    /**
     * Null until setOnImageClickListener is called; every click handler checks it and does nothing
     * while it is null.
     */
    private SettingActionListener clickListener;
    private final Context context;
    /**
     * Positions 0 to size-1 map to these entries in order, and any button cells always come after
     * them.
     */
    private ArrayList<DBUser> friends;
    /**
     * Set by setPostTime and compared with DateHelper.Companion.currentSeconds(); read only when
     * selectMode and deleteMode are on and chatType is 2.
     */
    private int maxMembers;
    /**
     * Set by setNotMember; in select mode a true value makes the count members only, so no button
     * position is ever bound.
     */
    private boolean readOnly;
    /**
     * Set by setCanAdd; in the chatType 2 deleteMode layout, true drops the add cell and turns
     * position size into the delete button.
     */
    private boolean maxReached;
    /**
     * Set by setSaveChat; like readOnly, a true value leaves only member cells in select mode.
     */
    private boolean locked;
    /**
     * Set by setShowGroupEntries; read only outside select mode, where it adds one add-button
     * cell.
     */
    private boolean showAddButton;
    /**
     * Defaults to 1; 2 is the only value the code treats differently.
     */
    private int chatType = 1;
    /**
     * Set by setOwner; in select mode it allows a delete cell at position size+1 after the add
     * cell.
     */
    private boolean deleteMode;
    /**
     * Set by setGroup; chooses between the simple layout and the flag-driven layout in both
     * getItemCount and bindSettingHolder.
     */
    private boolean selectMode;

    // Member slots, plus extra slots for the add and delete buttons depending on the mode
    @Override
    public int getItemCount() {
        if (!this.selectMode) {
            // With 3 members and showAddButton true this gives 4, and position 3 binds the add
            // button.
            return this.showAddButton ? this.friends.size() + 1 : this.friends.size();
        } else {
            // readOnly is tested first, then locked, then deleteMode, then chatType. With
            // deleteMode on, chatType 2, maxMembers above currentSeconds() and maxReached false, 3
            // members give 5 (add at 3, delete at 4) and 1 member gives 2 (add only). With
            // maxMembers not above currentSeconds(), 3 members give 4 (delete at 3) and 1 member
            // gives 1. Without deleteMode, chatType 2 gives members only and other types add one
            // add cell.
            int i = this.readOnly ? this.friends.size() : this.locked ? this.friends.size() : this.deleteMode ? this.chatType != 2 ? this.friends.size() > 1 ? this.friends.size() + 2 : this.friends.size() + 1 : this.maxMembers > DateHelper.Companion.currentSeconds() ? this.maxReached ? this.friends.size() + 1 : this.friends.size() > 1 ? this.friends.size() + 2 : this.friends.size() + 1 : this.friends.size() == 1 ? this.friends.size() : this.friends.size() + 1 : this.chatType == 2 ? this.friends.size() : this.friends.size() + 1;
            return i;
        }
    }

    /**
     * Caches the avatar, nickname and online-indicator views of one item_chat_setting_members
     * cell, so binding does not search the view tree again.
     */
    public final class SettingHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView nickView;
        private final ImageView onlineView;

        public SettingHolder(View view) {
            super(view);
            // Each findViewById result is cast straight to its widget type; an id missing from the
            // layout leaves that field null.
            View findViewById = view.findViewById(R.id.img_avatar);
            this.avatarView = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.tv_nick);
            this.nickView = (TextView) findViewById;
            findViewById = view.findViewById(R.id.img_online);
            this.onlineView = (ImageView) findViewById;
        }

        public final ImageView getAvatarView() {
            return this.avatarView;
        }

        public final TextView getNickView() {
            return this.nickView;
        }

        public final ImageView getOnlineView() {
            return this.onlineView;
        }
    }

    /**
     * Each callback gets the holder's adapter position at tap time, so it stays correct after
     * items move without a rebind.
     */
    public interface SettingActionListener {
        void onAddClick(int i);

        void onDeleteClick(int i);

        /**
         * The long is the tapped member's uid, read from friends at that same position.
         */
        void onAvatarClick(int i, long j);
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear once the adapter is notified.
     */
    public ChatSettingAdapter(Context context, ArrayList<DBUser> arrayList) {
        this.context = context;
        this.friends = arrayList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder always returns a SettingHolder from
        // createSettingHolder.
        bindSettingHolder((SettingHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSettingHolder(viewGroup, i);
    }

    /**
     * None of these setters notifies the adapter; after changing a mode the caller must refresh
     * the list for counts and bindings to follow.
     */
    public final void setGroup(boolean z) {
        this.selectMode = z;
    }

    public final void setOwner(boolean z) {
        this.deleteMode = z;
    }

    public final void setGroupType(int type) {
        this.chatType = type;
    }

    public final void setShowGroupEntries(boolean z) {
        this.showAddButton = z;
    }

    public final void setSaveChat(boolean z) {
        this.locked = z;
    }

    public final void setNotMember(boolean z) {
        this.readOnly = z;
    }

    public final void setPostTime(int max) {
        this.maxMembers = max;
    }

    public final void setCanAdd(boolean z) {
        this.maxReached = z;
    }

    public SettingHolder createSettingHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout params but not attached, since RecyclerView adds
        // the view itself.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_chat_setting_members, viewGroup, false);
        return new SettingHolder(inflate);
    }

    public void bindSettingHolder(SettingHolder settingHolder, int i) {
        if (!this.selectMode) {
            // Outside select mode, position friends.size() binds the add button and every other
            // position binds the member at that index.
            if (i == this.friends.size()) {
                // The button drawable is loaded by resource id and the nickname cleared, so a
                // recycled member cell shows no leftover name.
                Glide.with(this.context).load(Integer.valueOf((int) R.mipmap.btn_chatset_add)).into(settingHolder.getAvatarView());
                settingHolder.getNickView().setText("");
                settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is read at tap time, so a listener set after binding still
                        // gets the tap.
                        SettingActionListener listener = clickListener;
                        if (listener != null) {
                            listener.onAddClick(settingHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                RequestManager requestManager = Glide.with(this.context);
                CommonUtils.Companion companion = CommonUtils.Companion;
                String avatar = ((DBUser) this.friends.get(i)).getAvatar();
                requestManager.load(companion.toDownloadUrl(avatar)).apply(new RequestOptions().placeholder((int) R.mipmap.img_def_avatar).error((int) R.mipmap.img_def_avatar)).into(settingHolder.getAvatarView());
                // A non-empty note is shown in place of the name; a null name becomes an empty
                // string.
                if (!TextUtils.isEmpty(((DBUser) this.friends.get(i)).getNote())) {
                    settingHolder.getNickView().setText(((DBUser) this.friends.get(i)).getNote());
                } else {
                    TextView nickView = settingHolder.getNickView();
                    String name = ((DBUser) this.friends.get(i)).getName();
                    if (name == null) {
                        name = "";
                    }
                    nickView.setText(name);
                }
                settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActionListener listener = clickListener;
                        if (listener != null) {
                            int adapterPosition = settingHolder.getAdapterPosition();
                            // The member is looked up again by current adapter position rather
                            // than the bound index i, so the uid matches what is in that cell now.
                            DBUser user = friends.get(settingHolder.getAdapterPosition());
                            listener.onAvatarClick(adapterPosition, user.getUid());
                        }
                    }
                });
            }
        } else if (this.deleteMode) {
            // Position size+1 is the delete cell; it is only bound when getItemCount counted two
            // trailing cells.
            if (i == this.friends.size() + 1) {
                Glide.with(this.context).load(Integer.valueOf((int) R.mipmap.btn_chatset_delete)).into(settingHolder.getAvatarView());
                settingHolder.getNickView().setText("");
                settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActionListener listener = clickListener;
                        if (listener != null) {
                            listener.onDeleteClick(settingHolder.getAdapterPosition());
                        }
                    }
                });
            } else if (i == this.friends.size()) {
                if (this.chatType == 2) {
                    // The add cell appears only while maxMembers exceeds this value and maxReached
                    // is false. Otherwise position size is the delete button: with maxReached true
                    // and 3 members the count is 4 and position 3 binds delete.
                    int currentCount = DateHelper.Companion.currentSeconds();
                    if (this.maxMembers > currentCount && !this.maxReached) {
                        Glide.with(this.context).load(Integer.valueOf((int) R.mipmap.btn_chatset_add)).into(settingHolder.getAvatarView());
                        settingHolder.getNickView().setText("");
                        settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SettingActionListener listener = clickListener;
                                if (listener != null) {
                                    listener.onAddClick(settingHolder.getAdapterPosition());
                                }
                            }
                        });
                    } else {
                        Glide.with(this.context).load(Integer.valueOf((int) R.mipmap.btn_chatset_delete)).into(settingHolder.getAvatarView());
                        settingHolder.getNickView().setText("");
                        settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SettingActionListener listener = clickListener;
                                if (listener != null) {
                                    listener.onDeleteClick(settingHolder.getAdapterPosition());
                                }
                            }
                        });
                    }
                } else {
                    // For any chat type other than 2, position size is always the add cell.
                    Glide.with(this.context).load(Integer.valueOf((int) R.mipmap.btn_chatset_add)).into(settingHolder.getAvatarView());
                    settingHolder.getNickView().setText("");
                    settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SettingActionListener listener = clickListener;
                            if (listener != null) {
                                listener.onAddClick(settingHolder.getAdapterPosition());
                            }
                        }
                    });
                }
            } else {
                RequestManager requestManager2 = Glide.with(this.context);
                CommonUtils.Companion companion2 = CommonUtils.Companion;
                String avatar2 = ((DBUser) this.friends.get(i)).getAvatar();
                requestManager2.load(companion2.toDownloadUrl(avatar2)).apply(new RequestOptions().placeholder((int) R.mipmap.img_def_avatar)).into(settingHolder.getAvatarView());
                if (TextUtils.isEmpty(((DBUser) this.friends.get(i)).getNote())) {
                    TextView nickView2 = settingHolder.getNickView();
                    String name2 = ((DBUser) this.friends.get(i)).getName();
                    if (name2 == null) {
                        name2 = "";
                    }
                    nickView2.setText(name2);
                } else {
                    settingHolder.getNickView().setText(((DBUser) this.friends.get(i)).getNote());
                }
                settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActionListener listener = clickListener;
                        if (listener != null) {
                            int adapterPosition = settingHolder.getAdapterPosition();
                            DBUser user = friends.get(settingHolder.getAdapterPosition());
                            listener.onAvatarClick(adapterPosition, user.getUid());
                        }
                    }
                });
                // Any online value above zero shows the indicator; INVISIBLE rather than GONE
                // keeps its space in the layout.
                if (((DBUser) this.friends.get(i)).getOnline() > 0) {
                    settingHolder.getOnlineView().setVisibility(View.VISIBLE);
                } else {
                    settingHolder.getOnlineView().setVisibility(View.INVISIBLE);
                }
            }
        } else if (i == this.friends.size()) {
            // In select mode without deleteMode there is no delete cell; position size is the add
            // cell, and getItemCount omits it for chatType 2.
            Glide.with(this.context).load(Integer.valueOf((int) R.mipmap.btn_chatset_add)).into(settingHolder.getAvatarView());
            settingHolder.getNickView().setText("");
            settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActionListener listener = clickListener;
                    if (listener != null) {
                        listener.onAddClick(settingHolder.getAdapterPosition());
                    }
                }
            });
        } else {
            RequestManager requestManager3 = Glide.with(this.context);
            CommonUtils.Companion companion3 = CommonUtils.Companion;
            String avatar3 = ((DBUser) this.friends.get(i)).getAvatar();
            requestManager3.load(companion3.toDownloadUrl(avatar3)).apply(new RequestOptions().placeholder((int) R.mipmap.img_def_avatar)).into(settingHolder.getAvatarView());
            if (TextUtils.isEmpty(((DBUser) this.friends.get(i)).getNote())) {
                TextView nickView3 = settingHolder.getNickView();
                String name3 = ((DBUser) this.friends.get(i)).getName();
                if (name3 == null) {
                    name3 = "";
                }
                nickView3.setText(name3);
            } else {
                settingHolder.getNickView().setText(((DBUser) this.friends.get(i)).getNote());
            }
            settingHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActionListener listener = clickListener;
                    if (listener != null) {
                        int adapterPosition = settingHolder.getAdapterPosition();
                        DBUser user = friends.get(settingHolder.getAdapterPosition());
                        listener.onAvatarClick(adapterPosition, user.getUid());
                    }
                }
            });
            // Same rule as the deleteMode branch: online above zero shows the indicator.
            if (((DBUser) this.friends.get(i)).getOnline() > 0) {
                settingHolder.getOnlineView().setVisibility(View.VISIBLE);
            } else {
                settingHolder.getOnlineView().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null makes every tap do nothing, since each handler
     * checks for null.
     */
    public final void setOnImageClickListener(SettingActionListener settingActionListener) {
        this.clickListener = settingActionListener;
    }
}
