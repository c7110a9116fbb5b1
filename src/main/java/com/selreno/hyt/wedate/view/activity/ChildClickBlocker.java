/*
 * Gives the expandable result list a child-click handler that handles every tap itself and does
 * nothing, so the list performs no default child action.
 */
package com.selreno.hyt.wedate.view.activity;

import android.view.View;
import android.widget.ExpandableListView;

// Consumes child clicks on the list view itself.
final class ChildClickBlocker implements ExpandableListView.OnChildClickListener {
    public static final ChildClickBlocker INSTANCE = new ChildClickBlocker();

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Returning true marks the click as handled.
        return true;
    }
}
