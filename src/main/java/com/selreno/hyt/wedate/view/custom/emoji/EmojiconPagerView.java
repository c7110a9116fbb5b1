/*
 * Maps an emoji group to the pager page where it starts. Each earlier group's page count is
 * summed, using a grid of 20 cells per page for normal groups and 8 for big-expression groups, and
 * the pager jumps to that page.
 */
package com.selreno.hyt.wedate.view.custom.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.selreno.hyt.wedate.bean.Emojicon;
import com.selreno.hyt.wedate.bean.EmojiconGroupEntity;

import java.util.List;

public final class EmojiconPagerView extends ViewPager {
    private final int rows = 3;
    private int columns = 7;
    private final int bigExpressionColumns = 2;
    private int bigExpressionRows = 4;
    private List<EmojiconGroupEntity> groups;
    private PagerViewListener listener;

    public interface PagerViewListener {
    }

    public EmojiconPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconPagerView(Context context) {
        this(context, (AttributeSet)null);
    }

    public final void setPagerViewListener(PagerViewListener pagerViewListener) {
        this.listener = pagerViewListener;
    }

    public final void setGroupPosition(int groupPosition) {
        // Positions are ignored without an adapter, with no groups, or when out of range, so
        // nothing moves.
        if (this.getAdapter() != null && groupPosition >= 0) {
            List<EmojiconGroupEntity> list = this.groups;
            if (list != null && groupPosition < list.size()) {
                int index = 0;
                // The first page of a group is the total page count of the groups before it. For
                // example, groups of 45 normal and 10 big emoji put group 1 at page 3.
                for (int i = 0; i < groupPosition; ++i) {
                    List<EmojiconGroupEntity> list2 = this.groups;
                    index += this.countPages(list2.get(i));
                }
                this.setCurrentItem(index);
            }
        }
    }

    private final int countPages(EmojiconGroupEntity groupEntity) {
        int count;
        List<Emojicon> list = groupEntity.getEmojiconList();
        int columns = this.columns;
        // With 7 columns and 3 rows this is 20 cells per page, one fewer than the grid.
        int defaultSize = columns * this.rows - 1;
        int size = list.size();
        if (groupEntity.getType() == Emojicon.Type.BIG_EXPRESSION) {
            int rows = this.bigExpressionRows;
            // Big-expression groups fill the whole 2 by 4 grid, 8 per page.
            defaultSize = this.bigExpressionColumns * rows;
        }
        // This is rounding-up division: 45 normal emoji give 45 / 20 = 2, plus 1 for the remainder
        // of 5, making 3 pages. An empty group counts 0 pages.
        if (size % defaultSize == 0) {
            count = size / defaultSize;
        } else {
            count = size / defaultSize + 1;
        }
        return count;
    }
}
