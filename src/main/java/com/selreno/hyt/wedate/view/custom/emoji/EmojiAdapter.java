/*
 * Feeds one page of the emoji grid. Each list entry becomes a text cell, and one extra cell after
 * the last entry acts as a delete key. Taps go to a single EmojiClickListener, which may be unset;
 * cells with empty text draw blank and ignore taps, which lets a short page be padded to a full
 * grid.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.TextCodec;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> emojis;
    private EmojiClickListener clickListener;
    /**
     * These values must differ from each other and from the 0 that getItemViewType returns past
     * the delete cell.
     */
    private final int emojiViewType = 1;
    private final int deleteViewType = 2;

    public EmojiAdapter(Context context, List<String> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == emojiViewType) {
            return new EmojiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji_system, viewGroup, false));
        }
        if (i == deleteViewType) {
            return new DeleteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji_delete, viewGroup, false));
        }
        // Only a type other than 1 or 2 reaches this line, and getItemViewType yields those only
        // for positions beyond getItemCount.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof EmojiViewHolder) {
            final EmojiViewHolder emojiHolder = (EmojiViewHolder) viewHolder;
            // The item_emoji_system layout root must be a TextView, because it is cast here. Empty
            // padding entries clear any text left over from a recycled holder.
            if (TextUtils.isEmpty(emojis.get(i)) || emojis.get(i).equals("")) {
                ((TextView) emojiHolder.itemView).setText("");
            } else {
                ((TextView) emojiHolder.itemView).setText(TextCodec.Companion.decodeUnicode(emojis.get(i)));
            }

            emojiHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured from i, so the tap
                    // uses the holder's current position after rebinding.
                    if (!TextUtils.isEmpty(emojis.get(emojiHolder.getAdapterPosition()))) {
                        if (clickListener != null) {
                            clickListener.onEmojiClick(TextCodec.Companion.decodeUnicode
                                    (emojis.get(emojiHolder.getAdapterPosition())));
                        }
                    }
                }
            });
        } else if (viewHolder instanceof DeleteViewHolder) {
            // Unlike emoji cells, this cell sends only the delete event and no text.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onDeleteClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the delete key. An empty list still yields one cell, the delete key
        // alone.
        return emojis.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Entries fill positions 0 to size-1, and the delete cell sits at exactly size.
        if (position < emojis.size()) {
            return emojiViewType;
        } else if (position == emojis.size()) {
            return deleteViewType;
        }
        return 0;
    }

    private class EmojiViewHolder extends RecyclerView.ViewHolder {

        EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class DeleteViewHolder extends RecyclerView.ViewHolder {
        DeleteViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * This may be set after binding, because the click handlers read the field at tap time.
     */
    public void setClickListener(EmojiClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface EmojiClickListener {
        public void onEmojiClick(String s);

        public void onDeleteClick();
    }
}
