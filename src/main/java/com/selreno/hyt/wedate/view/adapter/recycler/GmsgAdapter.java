/*
 * Renders GroupMsgItem entries as rows with a group avatar and name, a formatted time, a content
 * line and two action views. Group details come from the follow store and user details from the
 * user store, both fetched through the APP singleton during each bind. A missing app or store just
 * leaves that lookup's result null. The wording of the content line depends on the item's unique
 * string, which is compared with the simple class names of the invite and apply event types. The
 * look button and the ignore text report taps to an optional ItemClickListener, passing the group
 * id, group name, the item's user id and the current adapter position.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.GroupMsgItem;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.GroupStore;
import com.selreno.hyt.wedate.dao.base.UserDao;
import com.selreno.hyt.wedate.tools.DateHelper;
import com.selreno.hyt.wedate.tools.TextCodec;
import com.selreno.hyt.wedate.view.custom.RoundImageView;
import com.selreno.hyt.wedate.view.custom.avatar.AvatarLoader;
import com.selreno.hyt.wedate.view.custom.avatar.builder.AvatarRequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbem;

public final class GmsgAdapter extends RecyclerView.Adapter<GmsgAdapter.GmsgHolder> {
    /**
     * Kept by reference, and getItemCount and every bind read it directly, so any change to it
     * needs the matching RecyclerView notify call.
     */
    private final ArrayList<GroupMsgItem> items;
    private final Context context;

    public GmsgAdapter(Context context, ArrayList<GroupMsgItem> items) {
        this.context= context;
        this.items= items;
    }

    /**
     * onItemClick comes from the look button and onGroupApplyClick from the ignore text. isApply
     * is true only when the item's unique string equals EventGroupApply's simple name.
     */
    public static interface ItemClickListener {
        public void onItemClick(long gid, String gname, long uid, int position);

        void onGroupApplyClick(long gid, String gname, long uid, int position,boolean isApply);
    }

    /**
     * While this is null, taps are ignored; it is read when a tap happens, not when the row binds.
     */
    private ItemClickListener itemClickListener;

    public final void setItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener= clickListener;
    }

    /**
     * Inflates with the adapter's context and attachToRoot false; RecyclerView adds the view
     * itself.
     */
    @Override
    public GmsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(this.context).inflate(R.layout.item_group_message_manager,parent,false);
        return new GmsgHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The whole bind runs inside one try block, so an exception at any step is printed and the row
     * keeps whatever was set before that step.
     */
    @Override
    public void onBindViewHolder(final GmsgHolder holder, int position) {
        try {
            final GroupMsgItem groupMsg = this.items.get(position);
            TextView time=holder.getTimeText();
            // The item time is converted to a string before formatChatTime formats it for display.
            time.setText(DateHelper.Companion.formatChatTime(String.valueOf(groupMsg.getTime())));
            GroupInfo byGid= null;
            GroupStore<GroupInfo> followDao;
            APP app= APP.Companion.getInstance();
            // If either the app instance or its follow store is absent, the lookup is skipped and
            // byGid stays null.
            if(app != null && (followDao=app.getFollowDao()) != null) {
               byGid=followDao.findById(Long.valueOf(groupMsg.getGid()));
            }
            String nick;
            if(byGid != null){
                // The avatar size in pixels comes from the item_chat_avatar_width dimension,
                // truncated to an int.
                int size = (int)context.getResources().getDimension(R.dimen.item_chat_avatar_width);
                AvatarRequestBuilder builder = AvatarLoader.with(context)
                        .size(size)
                        .gap(3)
                        .placeholder(R.mipmap.img_def_avatar)
                        .gapColor(Color.parseColor("#E8E8E8"))
                        .groupId(groupMsg.getGid());
                APP app1= APP.Companion.getInstance();
                // Passes the follow store, or null when no app instance is available, to the
                // avatar request, then loads the result into the row's image.
                builder.store(app1 != null ? app1.getFollowDao() : null)
                        .into(holder.getAvatarImage())
                        .load();
                nick=byGid.getName();
                TextView groupName=holder.getGroupNameText();
                groupName.setText(byGid.getName());
            }else{
                // Group not cached locally: show the default group icon
                holder.getAvatarImage().setBackgroundResource(R.mipmap.img_def_groups);
                // Repeats the follow-store lookup by group id. A null result or a null name leaves
                // the group name as an empty string, and that empty string is also what the taps
                // report.
                APP app1= APP.Companion.getInstance();
                GroupStore<GroupInfo> followDao1;
                GroupInfo member= null;
                if(app1 !=null && (followDao1=app1.getFollowDao()) != null) {
                    member= followDao1.findById(Long.valueOf(groupMsg.getGid()));
                }
                nick =member !=null && member.getName() != null? member.getName(): "";

                TextView groupName=holder.getGroupNameText();
                groupName.setText(member !=null && member.getName() != null? member.getName(): "");
            }
            // Copied into a final local so the click listeners below can capture it.
            final String finalNick = nick;
            holder.getLookButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                public final void onClick(View it) {
                    ItemClickListener listener = itemClickListener;
                    if(listener != null) {
                        long gid = groupMsg.getGid();
                        String gname = finalNick;
                        Pbct.UidName uidName = groupMsg.getUidName();
                        long uid = uidName.getUid();
                        // The position is read at tap time, so it reflects any moves since
                        // binding; it can be RecyclerView.NO_POSITION if the row has left the
                        // adapter.
                        int adapterPosition = holder.getAdapterPosition();
                        listener.onItemClick(gid, gname, uid, adapterPosition);
                    }

                }
            }));
            TextView ignoreText = holder.getIgnoreText();
            // The ignore view is wired only when the layout provides it.
            if(ignoreText != null) {
                ignoreText.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                    public final void onClick(View view) {
                        ItemClickListener listener = itemClickListener;
                        if(listener != null) {
                            long gid = groupMsg.getGid();

                            String gname = finalNick;
                            Pbct.UidName uidName = groupMsg.getUidName();
                            long uid = uidName.getUid();
                            int adapterPosition = holder.getAdapterPosition();
                            listener.onGroupApplyClick(gid, gname, uid, adapterPosition, Pbem.EventGroupApply.class.getSimpleName().equals(groupMsg.getUnique()));
                        }
                    }
                }));
            }
            // Loads the item's user by uid from the user store, to work out the display name.
            DBUser user = null;
            APP app2= APP.Companion.getInstance();
            UserDao<DBUser> userDao;
            if(app2 != null && (userDao = app2.getUserDao()) != null) {
                Pbct.UidName uidName=groupMsg.getUidName();
                user = userDao.load(Long.valueOf(uidName.getUid()));
            }
            String userName;
            // A stored non-empty note wins. Otherwise, whether or not the user was found, the name
            // carried in the item is passed through decodeOctalEscapes.
            if(user == null) {
                userName = TextCodec.Companion.decodeOctalEscapes(groupMsg.getUidName().getName());
            }else if(!TextUtils.isEmpty((CharSequence) user.getNote())) {
                userName = user.getNote();
            }else {
                userName = TextCodec.Companion.decodeOctalEscapes(groupMsg.getUidName().getName());
            }

            // Chooses the content line by matching unique against the simple names of the two
            // event classes.
            String unique=groupMsg.getUnique();
            if(Pbem.EventGroupInvite.class.getSimpleName().equals(unique)) {
                DBUser inviterUser = null;
                APP app3= APP.Companion.getInstance();
               if(app3 != null) {
                   UserDao<DBUser> inviterDao = app3.getUserDao();
                   if(inviterDao != null) {
                      Pbct.UidName inviter=groupMsg.getInviter();
                       inviterUser=inviterDao.load(Long.valueOf(inviter.getUid()));
                   }
               }
                // The inviter rule differs from the user rule: the note comes first, then the
                // stored name if it is not null, then the decoded inviter name from the item.
                String inviterName;
                if(inviterUser == null) {
                    inviterName = TextCodec.Companion.decodeOctalEscapes(groupMsg.getInviter().getName());
                }else if(!TextUtils.isEmpty((CharSequence) inviterUser.getNote())) {
                    inviterName=inviterUser.getNote();
                }else {

                    String name=inviterUser.getName();
                    inviterName = name != null?name:
                      TextCodec.Companion.decodeOctalEscapes(groupMsg.getInviter().getName());
                }
                TextView contentView=holder.getContentText();
                Locale locale=Locale.getDefault();
                 // The inviter's name goes before the separator and the invited user's name goes
                 // inside the quotes, so inviter X and user Y give X · 邀请"Y"加入.
                 String format= "%s · 邀请\"%s\"加入";
                Object[] args= new Object[]{inviterName,userName};
                // Arrays.copyOf supplies a same-length copy of args as the varargs array.
                String content= String.format(locale,format,Arrays.copyOf(args, args.length));
                contentView.setText((CharSequence) content);
            }else if(Pbem.EventGroupApply.class.getSimpleName().equals(unique)) {
                TextView contentView=holder.getContentText();
                Locale locale=Locale.getDefault();
                // Uses only the applicant's name, so Y gives Y · 申请加入. Any other unique value
                // leaves the content text unchanged.
                String format = "%s · 申请加入";
                Object[] args=new Object[]{userName};
                String content=String.format(locale,format,Arrays.copyOf(args,args.length));
                contentView.setText((CharSequence) content);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Looks up every row view by id once when the holder is created; the getters return those
     * cached views.
     */
    public final class GmsgHolder extends RecyclerView.ViewHolder {
        private final RoundImageView avatarImage;
        private final Button lookButton;
        private final TextView ignoreText;
        private final TextView groupNameText;
        private final TextView contentText;
        private final TextView timeText;

        public GmsgHolder(View view) {
            super(view);
            this.avatarImage = (RoundImageView) view.findViewById(R.id.avatar);
            this.lookButton = (Button) view.findViewById(R.id.look);
            this.ignoreText = (TextView) view.findViewById(R.id.ignore);
            this.groupNameText = (TextView) view.findViewById(R.id.group_name);
            this.contentText = (TextView) view.findViewById(R.id.tv_content);
            this.timeText = (TextView) view.findViewById(R.id.tv_time);
        }

        public final RoundImageView getAvatarImage() {
            return this.avatarImage;
        }

        public final Button getLookButton() {
            return this.lookButton;
        }

        public final TextView getIgnoreText() {
            return this.ignoreText;
        }

        public final TextView getGroupNameText() {
            return this.groupNameText;
        }

        public final TextView getContentText() {
            return this.contentText;
        }

        public final TextView getTimeText() {
            return this.timeText;
        }
    }
}
