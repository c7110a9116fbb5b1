/*
 * Sets up an emoji menu from its layout and XML attributes. At construction it inflates
 * ease_widget_emojicon into itself and reads the grid's column and row counts from the
 * EmojiconMenu styleable, defaulting to 7 and 4. It then looks up the pager, indicator and tab bar
 * views it holds, and exposes a switch for the tab bar's visibility.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.EmojiconGroupEntity;

import java.util.ArrayList;

public final class EmojiconMenu extends EmojiconMenuBase {
    private EmojiconPagerView pager;
    private EmojiconIndicatorView indicator;
    private EmojiconScrollTabBar tabBar;
    private int emojiColumns;
    private int emojiRows;
    /**
     * The group list starts empty and is final, so the list object is never replaced.
     */
    private final ArrayList<EmojiconGroupEntity> groups = new ArrayList<EmojiconGroupEntity>();

    public EmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmojiconMenu(Context context) {
        super(context);
        init(context, null);
    }

    @TargetApi(value = 11)
    public EmojiconMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private final void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ease_widget_emojicon, (ViewGroup)this);
        // The attribute array must be recycled after reading, which is done below once both values
        // are taken.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmojiconMenu);
        // Indices 1 and 0 are positions within R.styleable.EmojiconMenu. An attribute that is not
        // set falls back to 7 columns or 4 rows.
        this.emojiColumns = ta.getInt(1, 7);
        this.emojiRows = ta.getInt(0, 4);
        ta.recycle();
        this.pager = (EmojiconPagerView)findViewById(R.id.pager_view);
        this.indicator = (EmojiconIndicatorView)findViewById(R.id.indicator_view);
        this.tabBar = (EmojiconScrollTabBar)findViewById(R.id.tab_bar);
    }

    public final void setTabBarVisibility(boolean visible) {
        if (!visible) {
            EmojiconScrollTabBar emojiconScrollTabBar = this.tabBar;
            // GONE frees the tab bar's layout space rather than only hiding it.
            emojiconScrollTabBar.setVisibility(View.GONE);
        } else {
            EmojiconScrollTabBar emojiconScrollTabBar2 = this.tabBar;
            emojiconScrollTabBar2.setVisibility(View.VISIBLE);
        }
    }
}
