/*
 * Checks under Robolectric that FriendListGroupAdapter shows its groups closed, opens one to list
 * its friends when its header is tapped, and closes it on the next tap. After each tap the test
 * calls relayout, because the RecyclerView's child views only change once it is laid out again.
 */
package com.selreno.hyt.wedate.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.ExpandChildBean;
import com.selreno.hyt.wedate.bean.ExpandGroupBean;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.view.adapter.recycler.FriendListGroupAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendListGroupAdapterTest {

    @Test
    public void aGroupOpensOnTapShowingItsFriendsByNoteOrNameAndClosesOnTheNextTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ann has no note, so her row shows her name; Bo has the note Bob, which the later check
        // expects in place of his name.
        ExpandGroupBean friends = new ExpandGroupBean(Arrays.asList(
                new ExpandChildBean(new DBUser().setName("Ann")), new ExpandChildBean(new DBUser().setName("Bo").setNote("Bob"))), "Friends", "1");
        ExpandGroupBean other = new ExpandGroupBean(Arrays.asList(new ExpandChildBean(new DBUser().setName("Cy"))), "Other", "2");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new FriendListGroupAdapter(activity, Arrays.asList(friends, other)));
        activity.setContentView(list);
        relayout(list);
        // Both groups start closed, so only the two header rows exist.
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).performClick();
        relayout(list);
        // Opening the first group puts its two friends between the headers, giving 2 + 2 = 4 rows.
        assertEquals(4, list.getChildCount());
        assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bob", ((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(0).performClick();
        relayout(list);
        assertEquals(2, list.getChildCount());
    }

    private static void relayout(RecyclerView list) {
        // Runs the tasks the adapter posted to the main looper, so any pending change is applied
        // before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out at a fixed 480 by 1600 size is what makes the RecyclerView
        // create or drop child views; without it getChildCount would still report the old rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }
}
