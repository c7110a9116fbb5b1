/*
 * Lists profiles for evaluation, showing each one's avatar, a name line, a sex icon, an age, and
 * either an evaluation summary or an evaluate button. onCreateViewHolder inflates a row into
 * ItemHolder, which resolves its ten views once. onBindViewHolder chooses one of two layouts for
 * each row from isVerified. Verified rows hide the button and show a container with a status text
 * and up to three tag views. Other rows show the button, which hands the bound Profile to the
 * OnEvaluateClickListener; that listener is read only when the button is pressed.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.Profile;
import com.selreno.hyt.wedate.tools.DateUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

public final class WyEvaluatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for the Glide avatar loads during binding; inflation uses the parent's context instead.
     */
    private final Context context;
    private final  ArrayList<Profile> evaluateList;

    public final OnEvaluateClickListener getListener() {
        return listener;
    }

    public final void setListener(OnEvaluateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Used only by rows whose evaluate button is visible, and read when that button is clicked.
     */
    private OnEvaluateClickListener listener;

    public WyEvaluatListAdapter(Context context, ArrayList<Profile> evaluateList) {
        super();
        this.context = context;
        this.evaluateList = evaluateList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int viewType) {
          View  view = LayoutInflater.from(p0.getContext()).inflate(R.layout.item_wy_evaluat_manager, p0,false);
            return (RecyclerView.ViewHolder)(new ItemHolder(view));
    }

    @Override
    public int getItemCount() {
        return this.evaluateList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
         // ItemHolder is the only holder type created, so this check passes for every holder from
         // onCreateViewHolder.
         if(holder instanceof ItemHolder){
              Object item = evaluateList.get(position);
             // Final so the evaluate button's click handler can report the profile bound here.
             final Profile  profile = (Profile)item;

                // The default avatar is both the placeholder and the error image, so a recycled
                // row never shows the previous profile's picture. centerCrop fills the round image
                // view without distortion.
                RequestBuilder<Drawable>  avatarRequest = Glide.with(this.context).load(MediaFileUtils.resolveUrl(profile.getAvatar())).apply((new RequestOptions()).placeholder(R.mipmap.img_def_avatar).error(R.mipmap.img_def_avatar).centerCrop());
             avatarRequest.into((ImageView)((ItemHolder)holder).getAvatar());

             String signature = profile.getSignature();
             // A null signature becomes an empty string, so the check below treats null and empty
             // alike.
             String str = "";
             if(signature!=null){
                 str  = signature;
             }
             // The name line shows the signature when it has text and the nickname otherwise; a
             // signature of "" or null falls back to the nickname.
             if (TextUtils.isEmpty((CharSequence)str)) {
                 ((ItemHolder)holder).getName().setText((CharSequence)profile.getNickname());
             } else {
                 ((ItemHolder)holder).getName().setText((CharSequence)profile.getSignature());
             }
           if(profile.getAge()>1){
               ((ItemHolder)holder).getSexImage().setImageResource(R.mipmap.icon_main_woman);
           }else{
               ((ItemHolder)holder).getSexImage().setImageResource(R.mipmap.icon_main_man);
           }
             int result=0;
             if(profile.getGender() != 0) {
                 result= DateUtils.getAge(profile.getGender());
                 ((ItemHolder) holder).getAge().setText((CharSequence) String.valueOf(result));
             }else{
                 ((ItemHolder)holder).getAge().setText("0");
             }
           // Each branch sets the visibility of both the evaluate button and the container, so a
           // recycled row never shows both or neither. Both branches also set the status text.
           if(profile.isVerified()==true){
               ((ItemHolder)holder).getEvalButton().setVisibility(View.GONE);
               ((ItemHolder)holder).getContainer().setVisibility(View.VISIBLE);
               if(profile.isOnline()==true){
                   ((ItemHolder)holder).getEvalStatus().setText("已好评");
               }else{
                   ((ItemHolder)holder).getEvalStatus().setText("已差评");
               }

              // The tag count decides how many of the three tag views are shown. Three or more
              // tags show only the first three, two tags show two views, and one tag shows one.
              // With no tags, all three tag views are hidden.
              if(profile.getTags().size()>=3){
               ((ItemHolder)holder).getEvalOne().setVisibility(View.VISIBLE);
               ((ItemHolder)holder).getEvalTwo().setVisibility(View.VISIBLE);
               ((ItemHolder)holder).getEvalThree().setVisibility(View.VISIBLE);
                   ((ItemHolder)holder).getEvalOne().setText((CharSequence)profile.getTags().get(0));
                   ((ItemHolder)holder).getEvalTwo().setText((CharSequence)profile.getTags().get(1));
                   ((ItemHolder)holder).getEvalThree().setText((CharSequence)profile.getTags().get(2));
              }else if(2<=profile.getTags().size() && 2>=profile.getTags().size()){
               ((ItemHolder)holder).getEvalOne().setVisibility(View.VISIBLE);
               ((ItemHolder)holder).getEvalTwo().setVisibility(View.VISIBLE);
               ((ItemHolder)holder).getEvalThree().setVisibility(View.GONE);
                   ((ItemHolder)holder).getEvalOne().setText((CharSequence)profile.getTags().get(0));
                   ((ItemHolder)holder).getEvalTwo().setText((CharSequence)profile.getTags().get(1));
              } else if(1<=profile.getTags().size() && 1>=profile.getTags().size()) {
                   ((ItemHolder)holder).getEvalOne().setVisibility(View.VISIBLE);
                   ((ItemHolder)holder).getEvalTwo().setVisibility(View.GONE);
                   ((ItemHolder)holder).getEvalThree().setVisibility(View.GONE);
                   ((ItemHolder)holder).getEvalOne().setText((CharSequence)profile.getTags().get(0));
              } else {
                   ((ItemHolder)holder).getEvalOne().setVisibility(View.GONE);
                   ((ItemHolder)holder).getEvalTwo().setVisibility(View.GONE);
                   ((ItemHolder)holder).getEvalThree().setVisibility(View.GONE);
              }
           } else{
            ((ItemHolder)holder).getEvalButton().setVisibility(View.VISIBLE);
            ((ItemHolder)holder).getEvalStatus().setText("暂未评价");
            ((ItemHolder)holder).getContainer().setVisibility(View.GONE);
            ((ItemHolder)holder).getEvalButton().setOnClickListener(new View.OnClickListener()  {
                // A new handler replaces the previous one on every bind that shows the button, so
                // the profile reported is the one most recently bound with the button visible.
                public final void onClick( View it) {
                    OnEvaluateClickListener evaluateListener = getListener();
                    // Passes the whole Profile rather than a position, so the callback does not
                    // depend on the row's current index.
                    evaluateListener.onEvaluateClicked(profile);
                }
            });

           }
         }
    }

    /**
     * Receives the Profile of the row whose evaluate button was pressed.
     */
    public  interface OnEvaluateClickListener {
        void onEvaluateClicked( Profile profile);
    }

    /**
     * Holds the ten row views; the getters only return the cached references, so each view is
     * looked up once per holder rather than on every bind.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {

        public final RoundImageView getAvatar() {
            return this.avatar;
        }

        public final TextView getName() {
            return this.name;
        }

        public final ImageView getSexImage() {
            return this.sexImage;
        }

        public final TextView getAge() {
            return this.age;
        }

        public final TextView getEvalStatus() {
            return this.evalStatus;
        }

        public final Button getEvalButton() {
            return this.evalButton;
        }

        public final ConstraintLayout getContainer() {
            return this.container;
        }

        public final TextView getEvalOne() {
            return this.evalOne;
        }

        public final TextView getEvalTwo() {
            return this.evalTwo;
        }

        public final TextView getEvalThree() {
            return this.evalThree;
        }


        private RoundImageView avatar;
        private TextView name;
        private ImageView sexImage;
        private TextView age;
        private TextView evalStatus;
        private Button evalButton;
        private ConstraintLayout container;
        private TextView evalOne;
        private TextView evalTwo;
        private TextView evalThree;

         /**
          * Each cast assumes that the view found at that id in item_wy_evaluat_manager has the
          * matching type.
          */
         public ItemHolder(View itemView) {
            super(itemView);
            View child = itemView.findViewById(R.id.black_avatarImage);
            this.avatar = (RoundImageView)child;
            child = itemView.findViewById(R.id.tv_name);
            this.name = (TextView)child;
            child = itemView.findViewById(R.id.img_sexImage);
            this.sexImage = (ImageView)child;
            child = itemView.findViewById(R.id.black_age);
            this.age = (TextView)child;
            child = itemView.findViewById(R.id.tv_evla);
            this.evalStatus = (TextView)child;
            child = itemView.findViewById(R.id.btn_eva);
            this.evalButton = (Button)child;
            child = itemView.findViewById(R.id.contanier);
            this.container = (ConstraintLayout)child;
            child = itemView.findViewById(R.id.tv_eva_one);
            this.evalOne = (TextView)child;
            child = itemView.findViewById(R.id.tv_eva_two);
            this.evalTwo = (TextView)child;
            child = itemView.findViewById(R.id.tv_eva_three);
            this.evalThree = (TextView)child;
        }
    }

}
