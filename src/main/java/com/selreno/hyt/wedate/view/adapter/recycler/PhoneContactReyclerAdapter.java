/*
 * Lists phone contacts in two row kinds chosen by each item's itemType: type 0 rows carry a
 * Pbct.UserInfo and show a Glide-loaded avatar with an add button, while every other row shows the
 * cleaned phone number, an invite button and a pinyin group header. Taps on either kind go to the
 * PhoneContactListener as onAddClick or onInviteClick with the row's current position. The caller
 * sets stickyPosition to choose which invite row always shows its header, and calls updateContact
 * after changing add or friend state so the affected row redraws from the item's flags.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.PhoneUserData;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

import www.dittor.chat.Pbct;

public final class PhoneContactReyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used for Glide requests and for resolving colors in onBindViewHolder.
     */
    private final Context context;
    private final ArrayList<PhoneUserData> items;
    // Row tags: the sticky head row, the first row of a new pinyin group, an ordinary row
    private final String tagTop ;
    private final String tagGroupStart;
    private final String tagNormal;
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; only itemType 0
     * maps to typeRegister, any other value maps to typeContact.
     */
    private final int typeRegister;
    private final int typeContact;
    /**
     * Defaults to 0. The invite row at this position always shows its header without comparing to
     * a previous row, which is also what lets position 0 bind without reading index -1 while the
     * value is 0.
     */
    private int stickyPosition;
    private PhoneContactListener listener;

    public PhoneContactReyclerAdapter(Context mContext, ArrayList<PhoneUserData> mlist){
        this.context = mContext;
        this.items = mlist;
        tagTop = "0";
        tagGroupStart = "1";
        tagNormal = "2";
        typeRegister = 0;
        typeContact = 1;
    }

    public final PhoneContactListener getListener() {
        return this.listener;
    }

    public final void setListener(PhoneContactListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView; the new value applies when rows are next bound.
     */
    public final void setStickyPosition(int position) {
        this.stickyPosition = position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType() == 0?typeRegister:typeContact;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        RecyclerView.ViewHolder holder;
        // Register rows and invite rows use different layouts and holder classes; onBindViewHolder
        // tells them apart with instanceof.
        if (viewType == typeRegister){
            View view1 = LayoutInflater.from(view.getContext()).inflate(R.layout.item_phone_contact_regsiter,view,false);
            holder = new ItemRegisterHolder(view1);
        }else {
            View view1 = LayoutInflater.from(view.getContext()).inflate(R.layout.item_phone_contact,view,false);
            holder = new ItemHolder(view1);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click handlers created below can capture this item.
        final PhoneUserData item = items.get(position);
        if (holder instanceof ItemRegisterHolder){
            // Without user info the row is reset field by field, since the holder may still show
            // an earlier item's avatar, text, button and click handler.
            if (item.getInfo() != null){
                Pbct.UserInfo info = item.getInfo();
                // Both the placeholder and the error image are the default avatar, so a slow or
                // failed load shows the same picture; centerCrop fills the round view.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(MediaFileUtils.resolveUrl(info.getAvatar())).apply(new RequestOptions().placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop());
                requestBuilder.into(((ItemRegisterHolder) holder).getAvatarView());

                ((ItemRegisterHolder) holder).getOnlineView().setVisibility(View.GONE);
                ((ItemRegisterHolder) holder).getNameView().setText(item.getTelName());
                ((ItemRegisterHolder) holder).getTelView().setText("我约:" + info.getName());
                // Friends get no button. Otherwise the isAdd flag picks the already-added styling
                // or the add styling, and both branches set text, color and background so recycled
                // rows don't keep the other state.
                if (item.isFriend()) {
                    ((ItemRegisterHolder) holder).getAddButton().setVisibility(View.GONE);
                } else {
                    ((ItemRegisterHolder) holder).getAddButton().setVisibility(View.VISIBLE);
                    if (item.isAdd()) {
                        ((ItemRegisterHolder) holder).getAddButton().setText("已添加");
                        ((ItemRegisterHolder) holder).getAddButton().setTextColor(ContextCompat.getColor(context,R.color.color_007efa));
                        ((ItemRegisterHolder) holder).getAddButton().setBackgroundResource(R.drawable.contact_phone_add_selector);

                    } else {
                        ((ItemRegisterHolder) holder).getAddButton().setText("添加");
                        ((ItemRegisterHolder) holder).getAddButton().setTextColor(ContextCompat.getColor(context,R.color.white));
                        ((ItemRegisterHolder) holder).getAddButton().setBackgroundResource(R.drawable.replace_btn_background);
                    }
                }
                ((ItemRegisterHolder) holder).getItemLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The listener is read at tap time and may be null, in which case the tap
                        // does nothing; the position is also taken at tap time so it follows later
                        // inserts and removals.
                        PhoneContactListener l = listener;
                        if (l != null) {
                            l.onAddClick(item, ((ItemRegisterHolder)holder).getAdapterPosition());
                        }
                    }
                });
            } else {
                ItemRegisterHolder registerHolder = (ItemRegisterHolder) holder;
                // Clearing cancels any pending Glide load into this view, so a request started for
                // the previous item can't replace the default avatar when it completes.
                Glide.with(context).clear(registerHolder.getAvatarView());
                registerHolder.getAvatarView().setImageResource(R.mipmap.img_def_avatar);
                registerHolder.getOnlineView().setVisibility(View.GONE);
                registerHolder.getNameView().setText(item.getTelName());
                registerHolder.getTelView().setText("");
                registerHolder.getAddButton().setVisibility(View.GONE);
                // Removing the handler keeps a reused holder from still reporting taps for the
                // earlier item.
                registerHolder.getItemLayout().setOnClickListener(null);
            }
        } else if (holder instanceof ItemHolder){
            ((ItemHolder) holder).getNameView().setText(item.getTelName());
            // getTel must not be null here, because replace is called on it directly.
            String tel = item.getTel();
            // Strip the +86 country code and dashes from the number
            String withoutPrefix = tel.replace("+86-", "");
            // Any "+86" anywhere in the string is removed, not only a leading one. Worked through,
            // "+86-12-34" loses "+86-" to give "12-34", the "+86" pass changes nothing, and
            // dropping dashes leaves "1234".
            String telText = withoutPrefix.replace("+86", "");
            telText = telText.replace("-", "");
            ((ItemHolder) holder).getTelView().setText(telText);
            // isAdd switches the button between the invite-again styling and the first-invite
            // styling, setting text, color and background each time.
            if (item.isAdd()){
                ((ItemHolder) holder).getInviteButton().setText("再次邀请");
                ((ItemHolder) holder).getInviteButton().setTextColor(ContextCompat.getColor(context,R.color.color_007efa));
                ((ItemHolder) holder).getInviteButton().setBackgroundResource(R.drawable.contact_phone_add_selector);
            }else {
                ((ItemHolder) holder).getInviteButton().setText("邀请");
                ((ItemHolder) holder).getInviteButton().setTextColor(ContextCompat.getColor(context,R.color.white));
                ((ItemHolder) holder).getInviteButton().setBackgroundResource(R.mipmap.bg_tellist_share);
            }
            ((ItemHolder) holder).getItemLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PhoneContactListener l = listener;
                    if (l != null) {
                        l.onInviteClick(item, ((ItemHolder)holder).getAdapterPosition());
                    }
                }
            });

            // Headers mark the start of each pinyin group. For pinyin A, A, B at positions 0 to 2
            // with stickyPosition 0, row 0 is tagged "0" with header A, row 1 matches its
            // predecessor and is tagged "2" with no header, and row 2 differs and is tagged "1"
            // with header B.
            if (position == stickyPosition){
                ((ItemHolder) holder).getHeadLayout().setVisibility(View.VISIBLE);
                ((ItemHolder) holder).getHeadView().setText(item.getFastPinyin());
                View itemView = holder.itemView;
                itemView.setTag(tagTop);
            } else {
                CharSequence pinyin = item.getFastPinyin();

                // The previous row may be a register row; its pinyin is compared all the same, and
                // TextUtils.equals treats two nulls as equal.
                PhoneUserData previous = items.get(position - 1);
                boolean isNewGroup = !TextUtils.equals(pinyin, previous.getFastPinyin());
                if (isNewGroup) {
                    ((ItemHolder) holder).getHeadLayout().setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).getHeadView().setText(item.getFastPinyin());
                    View itemView = holder.itemView;
                    itemView.setTag(tagGroupStart);
                } else {
                    ((ItemHolder) holder).getHeadLayout().setVisibility(View.GONE);
                    View itemView = holder.itemView;
                    itemView.setTag(tagNormal);
                }
            }
            View itemView = holder.itemView;
            // Set on every invite row whatever its tag, so each one carries its group's pinyin.
            itemView.setContentDescription(item.getFastPinyin());


        }
    }


    /**
     * Views of a register row, looked up once per inflated row and cast to the types binding
     * needs.
     */
    public final class ItemRegisterHolder extends RecyclerView.ViewHolder {
        private RoundImageView avatarView;
        private ImageView onlineView;
        private TextView nameView;
        private TextView telView;
        private TextView addButton;
        private ConstraintLayout itemLayout;

        public ItemRegisterHolder(View itemView) {
            super(itemView);
            View rvAvatar = itemView.findViewById(R.id.rv_avatar);
            this.avatarView = (RoundImageView) rvAvatar;
            View imgOnline = itemView.findViewById(R.id.img_online);
            this.onlineView = (ImageView) imgOnline;
            View tvName = itemView.findViewById(R.id.tv_name);
            this.nameView = (TextView) tvName;
            View tvTel = itemView.findViewById(R.id.tv_tel);
            this.telView = (TextView) tvTel;
            View tvAddBtn = itemView.findViewById(R.id.tv_addBtn);
            this.addButton = (TextView) tvAddBtn;
            View clItem = itemView.findViewById(R.id.cl_item);
            this.itemLayout = (ConstraintLayout) clItem;
        }

        public final RoundImageView getAvatarView() {
            return this.avatarView;
        }

        public final ImageView getOnlineView() {
            return this.onlineView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getTelView() {
            return this.telView;
        }

        public final TextView getAddButton() {
            return this.addButton;
        }

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }

    }


    /**
     * Views of an invite row; headLayout and headView form the group header that onBindViewHolder
     * shows or hides.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView telView;
        private ConstraintLayout itemLayout;
        private TextView inviteButton;
        private ConstraintLayout headLayout;
        private TextView headView;


        public ItemHolder(View itemView) {
            super(itemView);
            View tvName = itemView.findViewById(R.id.tv_name);
            this.nameView = (TextView) tvName;
            View tvTel = itemView.findViewById(R.id.tv_tel);
            this.telView = (TextView) tvTel;
            View clItem = itemView.findViewById(R.id.cl_item);
            this.itemLayout = (ConstraintLayout) clItem;
            View tvInviteBtn = itemView.findViewById(R.id.tv_inviteBtn);
            this.inviteButton = (TextView) tvInviteBtn;
            View clHead = itemView.findViewById(R.id.cl_head);
            this.headLayout = (ConstraintLayout) clHead;
            View tvHead = itemView.findViewById(R.id.tv_head);
            this.headView = (TextView) tvHead;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getTelView() {
            return this.telView;
        }

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }

        public final TextView getInviteButton() {
            return this.inviteButton;
        }

        public final ConstraintLayout getHeadLayout() {
            return this.headLayout;
        }

        public final TextView getHeadView() {
            return this.headView;
        }
    }

    /**
     * Both calls get the bound item and its adapter position at tap time; onAddClick comes from
     * register rows that have user info, onInviteClick from invite rows.
     */
    public interface PhoneContactListener {
        void onAddClick(PhoneUserData data, int position);

        void onInviteClick(PhoneUserData data, int position);
    }

    /**
     * Writes the new flags into the item itself, so they survive later rebinding, then rebinds
     * only that row; position must be a valid index into items.
     */
    public final void updateContact(int position, boolean isAdd, boolean isFriend) {
        PhoneUserData data = items.get(position);
        data.setAdd(isAdd);
        data.setFriend(isFriend);
        notifyItemChanged(position);
    }
}
