/*
 * Signs in a user, builds the main screen and clicks each bottom tab in turn. For each tab it
 * checks that the fragment tagged with that class's name is added, not hidden and has its view.
 * The chat tab is checked last, after the others, so switching back to it is also covered.
 */
package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.fragment.main.ChatFragment;
import com.selreno.hyt.wedate.view.fragment.main.ContactsFragment;
import com.selreno.hyt.wedate.view.fragment.main.DiscoverFragment;
import com.selreno.hyt.wedate.view.fragment.main.MeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    private static void assertShown(MainActivity activity, int tab, Class<? extends Fragment> type) {
        activity.findViewById(tab).performClick();
        // The click's fragment transactions are posted to the main looper, and idling it runs them
        // before the lookup.
        ShadowLooper.idleMainLooper();
        // Relies on each tab's fragment being tagged with its class's full name. A different tag
        // would make the lookup return null.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
        assertTrue(type.getSimpleName(), f != null && f.isAdded() && !f.isHidden() && f.getView() != null);
    }

    @Test
    public void eachTabOpens() {
        app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        assertShown(activity, R.id.navigation_contacts, ContactsFragment.class);
        assertShown(activity, R.id.navigation_discover, DiscoverFragment.class);
        assertShown(activity, R.id.navigation_me, MeFragment.class);
        assertShown(activity, R.id.navigation_chat, ChatFragment.class);
        // This test builds its controller directly rather than through a shared teardown list, so
        // it destroys the activity itself.
        main.pause().stop().destroy();
    }
}
