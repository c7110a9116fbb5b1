package com.selreno.hyt.wedate.view.activity;

import android.view.View;
import android.widget.ExpandableListView;

// Consumes group clicks so the list does not collapse or expand groups on tap.
final class GroupClickBlocker implements ExpandableListView.OnGroupClickListener {
    /**
     * Stateless, so one shared instance serves every list.
     */
    public static final GroupClickBlocker INSTANCE = new GroupClickBlocker();

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Returning true marks the click handled, blocking the default expand and collapse.
        return true;
    }
}
