/*
 * An ExpandableListView that acts as a nested-scrolling child, so a nested-scrolling parent can
 * take part in its scrolls and flings. Every NestedScrollingChild method is forwarded to a single
 * NestedScrollingChildHelper bound to this view, which holds the enabled flag and dispatches to
 * the parent. Each constructor enables nested scrolling once the superclass has finished building
 * the view.
 */
package com.selreno.hyt.wedate.view.custom;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public final class GroupFriendListView extends ExpandableListView implements NestedScrollingChild
{
    public GroupFriendListView(Context context)
    {
        super(context);
        initNestedScrolling();
    }

    public GroupFriendListView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initNestedScrolling();
    }

    public GroupFriendListView(Context context, AttributeSet attributeSet, int i)
    {
        super(context, attributeSet, i);
        initNestedScrolling();
    }


    private final void initNestedScrolling()
    {
        // setNestedScrollingEnabled is only called on API 21 or higher; on earlier versions the
        // helper keeps its own default.
        if (Build.VERSION.SDK_INT >= 21)
        {
            setNestedScrollingEnabled(true);
        }
    }

    /**
     * Field initializers run only after the superclass constructor returns, so during that
     * constructor this field is still null.
     */
    private NestedScrollingChildHelper nestedHelper = new NestedScrollingChildHelper(this);

    @Override
    public void setNestedScrollingEnabled(boolean enabled)
    {
        // The helper is null only while the superclass constructor is running; any
        // nested-scrolling call made at that stage throws a NullPointerException here.
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        helper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled()
    {
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        return helper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes)
    {
        // Reports whether a cooperating parent was found for the given axes; later dispatch calls
        // reach a parent only after this returns true.
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        return helper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll()
    {
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        helper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent()
    {
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        return helper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow)
    {
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        // The helper passes the consumed and unconsumed distances to the parent and fills
        // offsetInWindow with how far this view moved in its window.
        return helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
    {
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        // consumed is filled with the distance the parent took before this list scrolls, so the
        // list should then scroll only the remainder.
        return helper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed)
    {
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        return helper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY)
    {
        NestedScrollingChildHelper helper = this.nestedHelper;
        if (helper == null) {
            Intrinsics.throwNpe();
        }
        return helper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
