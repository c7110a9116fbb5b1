/*
 * Builds a swipeable emoji keyboard from EmojiCodes. At construction it inflates its layout,
 * slices the codes into pages of 31, and gives each page an 8-column RecyclerView grid backed by
 * its own EmojiAdapter. A ViewPager holds the pages, and the dot indicator follows page changes.
 * Every page's taps pass through one inner listener to whichever outside listener is set at tap
 * time.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.selreno.hyt.wedate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiMenu extends ConstraintLayout {

    private Context context;
    private final int gridColumns = 8;
    private final int pageRows = 4;

    /**
     * This list holds every page view for the menu's lifetime and is handed to EmojiPageAdapter as
     * is.
     */
    private List<View> pages = new ArrayList<>();

    private ViewPager viewPager;
    private EmojiconIndicatorView indicator;
    private EmojiconScrollTabBar tabBar;

    private EmojiAdapter.EmojiClickListener emojiClickListener;
    /**
     * Each page's adapter holds this fixed forwarder, so replacing the outer listener later
     * reaches pages that already exist.
     */
    private EmojiAdapter.EmojiClickListener innerClickListener = new EmojiAdapter.EmojiClickListener() {
        @Override
        public void onEmojiClick(String s) {
            if (emojiClickListener != null) {
                emojiClickListener.onEmojiClick(s);
            }
        }

        @Override
        public void onDeleteClick() {
            if (emojiClickListener != null) {
                emojiClickListener.onDeleteClick();
            }
        }
    };

    public EmojiMenu(Context context) {
        this(context, null);
    }

    public EmojiMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // setupPages needs the views that initViews looks up, so the order matters.
        initViews();
        setupPages();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_emoji_menu, this);
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);
        tabBar = findViewById(R.id.tabbar);
    }

    private void setupPages() {
        // one grid cell per page is taken by the delete key
        int pageSize = gridColumns * pageRows - 1;
        // With 31 per page and 80 codes, this gives 80 / 31 + 1 = 3 pages: entries 0-30, 31-61 and
        // 62-79.
        int totalPages = EmojiCodes.emojiCodes.length / pageSize + 1;
        indicator.setCount(totalPages);
        tabBar.addTab(R.mipmap.btn_chat_iconemoj);
        for (int i = 0; i < totalPages; i++) {
            int start = pageSize * i;
            int end = pageSize * (i + 1);
            // The last slice is clamped to the array end, so it holds 18 entries.
            if (end >= EmojiCodes.emojiCodes.length) {
                end = EmojiCodes.emojiCodes.length;
            }
            String[] datas = Arrays.copyOfRange(EmojiCodes.emojiCodes, start, end);
            List<String> emojis = Arrays.asList(datas);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList before padding;
            // adding to it directly would throw UnsupportedOperationException.
            emojis = new ArrayList<>(emojis);
            // The last page gets 31 - 18 = 13 empty entries. With the delete cell, every page then
            // has 32 cells, four full rows of 8.
            if (emojis.size() < pageSize) {
                for (int j = datas.length; j < pageSize; j++) {
                    emojis.add("");
                }
            }
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setLayoutManager(new GridLayoutManager(context, gridColumns, GridLayoutManager.VERTICAL, false));
            EmojiAdapter adapter = new EmojiAdapter(context, emojis);
            adapter.setClickListener(innerClickListener);
            recyclerView.setAdapter(adapter);
            pages.add(recyclerView);
        }
        viewPager.setAdapter(new EmojiPageAdapter(pages));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The dots stay in step with swipes, since the pager and indicator were both sized
                // from totalPages.
                indicator.selectPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabBar.selectTab(0);
    }

    /**
     * The listener may be null or replaced at any time, because the inner forwarder checks it on
     * each tap.
     */
    public void setOnEmojiClickListener(EmojiAdapter.EmojiClickListener listener) {
        this.emojiClickListener = listener;
    }

}
