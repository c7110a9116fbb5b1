/*
 * Shows a list of image strings, each with a delete control. Each string is loaded by Glide into a
 * RoundImageView, cropped to fill it, with one fixed drawable shown while loading and on failure.
 * Tapping delete passes the row's current position to the ImageActionListener. The adapter itself
 * never changes its list.
 */
package com.selreno.hyt.wedate.view.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.custom.RoundImageView;

import java.util.ArrayList;

public final class ImageListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Each entry is handed to Glide's load as its model; positions index straight into this
     * caller-owned list.
     */
    private final ArrayList<String> images;
    private ImageListAdapter.ImageActionListener listener;

    public ImageListAdapter(Context mContext, ArrayList<String> images) {
        super();
        this.context = mContext;
        this.images = images;
    }

    public final ImageListAdapter.ImageActionListener getListener() {
        return this.listener;
    }

    public final void setListener(ImageListAdapter.ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
        View holder = LayoutInflater.from(view.getContext()).inflate(
                R.layout.item_create_woyue_image, view, false);
        return (RecyclerView.ViewHolder) (new ImageListAdapter.ItemHolder(
                holder));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder) {
            // 图片加载与赋值
            final String image = images.get(position);
            // Glide is tied to the adapter's context, so requests follow that context's lifecycle.
            // The same drawable serves as placeholder and error image, and centerCrop fills the
            // view, cutting off any overflow.
            Glide.with(this.context)
                    .load(image)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.btn_post_addimg)
                            .error(R.mipmap.btn_post_addimg).centerCrop()
                    )
                    .into(((ItemHolder) holder).getImageView());
            // 删除图片按钮显示
            ((ItemHolder) holder).getDeleteView().setVisibility(View.VISIBLE);
            // 按钮设置
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The listener is read when delete is tapped, so it must be set before then.
                    ImageListAdapter.ImageActionListener listeners = listener;
                    // getAdapterPosition gives the row's position at tap time, which can differ
                    // from the bound position after earlier deletions, and is
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    listeners.onImageRemove(((ImageListAdapter.ItemHolder) holder).getAdapterPosition());
                }
            };
            ((ItemHolder) holder).getDeleteView().setOnClickListener(onClickListener);
        }
    }

    // 条数
    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Caches the image and delete views so that binding only loads an image and sets a handler.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView imageView;
        private TextView deleteView;

        public ItemHolder(View itemView) {
            super(itemView);
            View findViewById = itemView.findViewById(R.id.image_add);
            this.imageView = (RoundImageView) findViewById;
            View findViewById1 = itemView.findViewById(R.id.image_one_del);
            this.deleteView = (TextView) findViewById1;

        }

        public final RoundImageView getImageView() {
            return this.imageView;
        }

        public final TextView getDeleteView() {
            return this.deleteView;
        }

    }

    /**
     * Receives only an index into the list the adapter was given; the adapter changes neither the
     * list nor its rows itself.
     */
    public interface ImageActionListener {
        void onImageRemove(int position);
    }
}
