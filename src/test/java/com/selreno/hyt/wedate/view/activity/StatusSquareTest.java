/*
 * Robolectric tests of user statuses: setting one from the Me tab or the status screen, finding it
 * through a friend in the contacts list, the status user list with its distance text and its
 * paging, a chosen-friends audience, and a status with an end time. Setup goes through the stub
 * store, raw peers, AppPrefs and the local user DAO, and the lists are read through
 * MeScreensTest.texts. find returns the first view of a given type in a tree, used to reach the
 * time dialog's NumberPicker.
 */
package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.dao.DBUser;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.tools.AppPrefs;
import com.selreno.hyt.wedate.view.fragment.contacts.FriendListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
public class StatusSquareTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void aStatusSetFromTheMeTabListsItsUserUnderThatStatus() {
        long a = app.addUser("13800000061", "Alice");
        long b = app.addUser("13800000062", "Bob");
        // a status is seen by friends unless another audience is picked
        app.server.store().befriend(a, b);
        app.signIn("13800000061");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.navigation_me).performClick();
        // Idling the main looper lets the Me tab's views exist before the state row is clicked.
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.state).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StateSquareActivity.class.getName(), opened.getComponent().getClassName());
        StateSquareActivity square = Robolectric.buildActivity(StateSquareActivity.class, opened).setup().get();
        ((EditText) square.findViewById(R.id.edit_state)).setText("想看电影");
        square.findViewById(R.id.confirm).performClick();
        // The status screen finishing marks the confirm as done before the store is read.
        AppTestRule.waitFor(square::isFinishing);
        assertEquals("想看电影", app.server.store().wyUser(a).state);
        // the Me tab shows the new status
        TextView state = main.get().findViewById(R.id.state);
        AppTestRule.waitFor(() -> state.getText().toString().equals("想看电影"));
        // The main activity is taken down before switching users, so A's screens do not stay open
        // while B is signed in.
        main.pause().stop().destroy();

        // B finds it by his friend A in the contacts and opens the list of that status
        ChatPresenter.reset();
        APP.Companion.getInstance().logout();
        app.signIn("13800000062");
        // Location, storage and phone-state permissions are granted before the contacts fragment
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // A bare FragmentActivity hosts the friend list; commitNow adds the fragment at once, so
        // its views exist for the next line.
        ActivityController<FragmentActivity> contacts = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = contacts.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FriendListFragment()).commitNow();
        RecyclerView friends = host.findViewById(R.id.recycler);
        AppTestRule.waitFor(() -> MeScreensTest.texts(friends).contains("想看电影"));
        // Every row whose state label shows the status is clicked; the next started activity is
        // then the list for that status.
        for (int i = 0; i < friends.getChildCount(); i++) {
            TextView friendState = friends.getChildAt(i).findViewById(R.id.tv_state);
            if (friendState != null && friendState.getText().toString().equals("想看电影")) {
                friendState.performClick();
            }
        }
        ActivityController<UserStateListActivity> controller = Robolectric.buildActivity(UserStateListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        UserStateListActivity list = controller.get();
        assertEquals("#想看电影#", ((TextView) list.findViewById(R.id.status)).getText().toString());
        // Advances the main looper clock by two seconds so work posted with a delay up to that
        // long runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView rows = list.findViewById(R.id.lrecy);
        AppTestRule.waitFor(() -> MeScreensTest.texts(rows).contains("Alice"));
        controller.pause().stop().destroy();
        contacts.pause().stop().destroy();
    }

    @Test
    public void aRowOfTheStatusListShowsTheDistanceToItsUsersLastLocation() throws Exception {
        long a = app.addUser("13800000061", "Alice");
        long b = app.addUser("13800000062", "Bob");
        app.server.store().wyUser(a).state = "想看电影";
        try (Peer alice = app.peer(a)) {
            // Alice's app looked for users of her status from where she was
            alice.call(20498, Pbwy.WyUsersOfState.newBuilder().setState("想看电影")
                    .setLoc(Pbct.Location.newBuilder().setLatitude(30.0).setLongitude(104.0)).build());
        }
        app.signIn("13800000062");
        // Bob's last fix, a hundredth of a degree north of her
        AppPrefs.INSTANCE.put("amp_latitude_" + b, 30.01);
        AppPrefs.INSTANCE.put("amp_longitude_" + b, 104.0);
        // The list is opened straight from an intent extra holding the status text, without going
        // through contacts.
        ActivityController<UserStateListActivity> controller = Robolectric.buildActivity(UserStateListActivity.class,
                new Intent().putExtra("intent_to_user_status_list", "想看电影")).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView rows = controller.get().findViewById(R.id.lrecy);
        AppTestRule.waitFor(() -> MeScreensTest.texts(rows).contains("Alice"));
        // 0.01 degree of latitude is about 1.11 km (0.01 × 111.2), shown to one decimal as 1.1km.
        assertTrue(MeScreensTest.texts(rows).toString(), MeScreensTest.texts(rows).contains("(距离:1.1km)"));
        // the list was asked for from where Bob is, to the hundredth of a degree
        assertEquals(30.01, app.server.store().wyUser(b).loc.getLatitude(), 1e-9);
        controller.pause().stop().destroy();
    }

    @Test
    public void theStatusListsNextPageBringsTheUsersAfterTheFirstTen() {
        for (int i = 0; i < 12; i++) {
            // Twelve users with phones ending 110 to 121 and names UserA to UserL, all given the
            // same status.
            app.server.store().wyUser(app.addUser("138000001" + (10 + i), "User" + (char) ('A' + i))).state = "想看电影";
        }
        app.addUser("13800000062", "Bob");
        app.signIn("13800000062");
        ActivityController<UserStateListActivity> controller = Robolectric.buildActivity(UserStateListActivity.class,
                new Intent().putExtra("intent_to_user_status_list", "想看电影")).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView rows = controller.get().findViewById(R.id.lrecy);
        // UserJ is the tenth name, so its row shows the first page of ten has loaded.
        AppTestRule.waitFor(() -> MeScreensTest.texts(rows).contains("UserJ"));
        // scrolled to the end of the first page
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppTestRule.waitFor(() -> MeScreensTest.texts(rows).contains("UserL"));
        // UserA appears once, so the next page was appended without repeating the first.
        assertEquals(1, Collections.frequency(MeScreensTest.texts(rows), "UserA"));
        controller.pause().stop().destroy();
    }

    @Test
    public void chosenFriendsPickedInAssignFriendActivityAreTheStatusAudience() {
        long a = app.addUser("13800000071", "Alice");
        long b = app.addUser("13800000072", "Bob");
        app.signIn("13800000071");
        // B goes into the local user table as a friend, so the friend picker has a row for him.
        APP.Companion.getInstance().getUserDao().insertOrReplace(new DBUser().setUid(b).setName("Bob").setFriend(true));
        StateSquareActivity square = Robolectric.buildActivity(StateSquareActivity.class).setup().get();
        square.findViewById(R.id.item_selected).performClick();
        // The audience dialog's option opens the friend picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.assgin_object).performClick();
        Intent pick = shadowOf(square).getNextStartedActivityForResult().intent;
        AssignFriendActivity friends = Robolectric.buildActivity(AssignFriendActivity.class, pick).setup().get();
        RecyclerView list = friends.findViewById(R.id.search_recy);
        MeScreensTest.texts(list); // lays the rows out
        // Position 0 is B's row; tapping its item marks him as picked.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_lay).performClick();
        friends.findViewById(R.id.btn_select).performClick();
        // The picker's result code and intent are passed back to the status screen by hand.
        shadowOf(square).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        // the screen tells how many were picked
        assertEquals("1", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertEquals("Chosen friends", ((TextView) square.findViewById(R.id.assign)).getText().toString());

        ((EditText) square.findViewById(R.id.edit_state)).setText("在健身");
        square.findViewById(R.id.confirm).performClick();
        AppTestRule.waitFor(square::isFinishing);
        // The stored audience value after picking chosen friends must be 1.
        assertEquals(1, app.server.store().wyUser(a).stateAccess);
    }
    @Test
    public void aStatusSetForTwoHoursEndsTwoHoursLater() {
        long a = app.addUser("13800000061", "Alice");
        app.signIn("13800000061");
        StateSquareActivity square = Robolectric.buildActivity(StateSquareActivity.class).setup().get();
        ((EditText) square.findViewById(R.id.edit_state)).setText("想看电影");
        square.findViewById(R.id.item_time).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) find(picker, NumberPicker.class)).setValue(1);
        ArrayList<View> ok = new ArrayList<>();
        // The dialog's OK button is found by its text, and the first match is clicked.
        picker.findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertEquals("2小时", ((TextView) square.findViewById(R.id.time)).getText().toString());
        square.findViewById(R.id.confirm).performClick();
        AppTestRule.waitFor(square::isFinishing);
        // now is read after the screen finished, so the end time must lie in (now+7100, now+7200]:
        // 7200 s is two hours, and 100 s of slack covers the time between the confirm and this
        // read.
        int now = (int) (System.currentTimeMillis() / 1000);
        Store.WyUser w = app.server.store().wyUser(a);
        assertEquals("想看电影", w.state);
        assertTrue(String.valueOf(w.stateEtm - now), w.stateEtm > now + 7100 && w.stateEtm <= now + 7200);
    }

    /**
     * Depth-first with the view itself checked first; returns the first match in child order, or
     * null when none exists.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

