package com.selreno.hyt.wedate.view.custom.avatar.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.selreno.hyt.wedate.dao.GroupInfo;
import com.selreno.hyt.wedate.dao.base.GroupStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one group avatar: its size, the gap between tiles and the gap colour, the placeholder,
 * the avatar urls (or the group whose stored avatar list is used), and the target view. load()
 * shows the placeholder, then fetches up to nine avatars and draws them as a 1, 2x2 or 3x3 grid.
 */
public class AvatarRequestBuilder {
    private static final int MAX_TILES = 9;
    private final Context context;
    private int size;
    private int gap;
    private int gapColor;
    private int placeholder;
    private String[] urls;
    private long groupId;
    private GroupStore<GroupInfo> store;
    private ImageView target;

    public AvatarRequestBuilder(Context context) {
        this.context = context;
    }

    public AvatarRequestBuilder size(int size) {
        this.size = size;
        return this;
    }

    public AvatarRequestBuilder gap(int gap) {
        this.gap = gap;
        return this;
    }

    public AvatarRequestBuilder gapColor(int color) {
        this.gapColor = color;
        return this;
    }

    public AvatarRequestBuilder placeholder(int resId) {
        this.placeholder = resId;
        return this;
    }

    public AvatarRequestBuilder urls(String... urls) {
        this.urls = urls;
        return this;
    }

    public AvatarRequestBuilder groupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public AvatarRequestBuilder store(GroupStore<GroupInfo> store) {
        this.store = store;
        return this;
    }

    public AvatarRequestBuilder into(ImageView target) {
        this.target = target;
        return this;
    }

    /** The urls given, else the comma-separated avatar list stored with the group. */
    List<String> resolveUrls() {
        List<String> list = new ArrayList<>();
        String[] source = urls;
        if (source == null && store != null && groupId != 0) {
            GroupInfo group = store.findById(groupId);
            if (group != null && !TextUtils.isEmpty(group.getAvatar())) {
                source = group.getAvatar().split(",");
            }
        }
        if (source != null) {
            for (String url : source) {
                if (!TextUtils.isEmpty(url) && list.size() < MAX_TILES) {
                    list.add(url.trim());
                }
            }
        }
        return list;
    }

    public void load() {
        final ImageView view = target;
        if (view == null) {
            return;
        }
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        final List<String> list = resolveUrls();
        if (list.isEmpty()) {
            return;
        }
        final int side = size > 0 ? size : Math.max(view.getWidth(), 1);
        view.setTag(list);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap grid = draw(list, side);
            main.post(() -> {
                if (grid != null && list.equals(view.getTag())) {
                    view.setImageBitmap(grid);
                }
            });
        }).start();
    }

    private Bitmap draw(List<String> list, int side) {
        int columns = list.size() == 1 ? 1 : list.size() <= 4 ? 2 : 3;
        int tile = (side - gap * (columns + 1)) / columns;
        if (tile <= 0) {
            return null;
        }
        Bitmap grid = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grid);
        canvas.drawColor(gapColor);
        int rows = (list.size() + columns - 1) / columns;
        int top = (side - rows * tile - (rows - 1) * gap) / 2;
        for (int i = 0; i < list.size(); i++) {
            Bitmap avatar;
            FutureTarget<Bitmap> future = Glide.with(context).asBitmap().load(list.get(i)).submit(tile, tile);
            try {
                avatar = future.get();
            } catch (Exception e) {
                Glide.with(context).clear(future);
                continue;
            }
            int row = i / columns;
            int inRow = Math.min(columns, list.size() - row * columns);
            int left = (side - inRow * tile - (inRow - 1) * gap) / 2 + (i % columns) * (tile + gap);
            int y = top + row * (tile + gap);
            canvas.drawBitmap(avatar, null, new Rect(left, y, left + tile, y + tile), null);
            Glide.with(context).clear(future);
        }
        return grid;
    }
}
