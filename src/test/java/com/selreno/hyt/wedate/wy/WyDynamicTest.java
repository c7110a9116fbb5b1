/*
 * Robolectric test of MyDynamicActivity's two tabs. It needs no AppTestRule or stub server. The
 * page helper finds the tab's fragment by type and returns its dynamic_recy list, and
 * WyEvaluateTest.row looks for a row by its text. Rows appear only after the main looper's clock
 * is advanced.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.fragment.dynamic.JoinDynamicFragment;
import com.selreno.hyt.wedate.view.fragment.dynamic.MeDynamicFragment;
import com.selreno.hyt.wedate.view.activity.MyDynamicActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WyDynamicTest {

    /**
     * Returns the first attached fragment of the requested type. It throws AssertionError if none
     * is attached, which fails the test naming the type.
     */
    private static View page(MyDynamicActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.dynamic_recy);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void myDynamicsAndTheJoinedOnesAreListedInTheirTabs() {
        MyDynamicActivity activity = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
        View mine = page(activity, MeDynamicFragment.class);
        // Nothing is listed before the delay, which shows the list does not load synchronously at
        // setup.
        assertNull(WyEvaluateTest.row(mine, "JoinTome"));
        // the list loads when the page is first shown, after a short wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(WyEvaluateTest.row(mine, "JoinTome"));

        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(WyEvaluateTest.row(page(activity, JoinDynamicFragment.class), "德国"));
    }
}
