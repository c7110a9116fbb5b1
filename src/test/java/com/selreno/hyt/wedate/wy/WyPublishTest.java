/*
 * Exercises the publish screen: its required fields, the title word check, optional extras (a
 * custom theme, gender, a picture, an invited friend, a calendar entry) and a failed picture
 * upload. Each test signs in and opens the screen through open(), which keeps the controller in c
 * so that close() can destroy it afterwards. Fields are filled by clicking views, by confirming
 * picker dialogs found by button text, by posting a ShareLocation on EventBus for the place, and
 * by feeding activity results by hand. The tests then wait for the test server's store to hold a
 * post and check its request. CalendarStore is registered as the calendar provider and records the
 * events and reminders inserted into it.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.LocationItem;
import com.selreno.hyt.wedate.bean.bus.ShareLocation;
import com.selreno.hyt.wedate.view.activity.CreateWoYueActivity;
import com.selreno.hyt.wedate.view.activity.CustomThemeActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
public class WyPublishTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Controller of the screen opened last. It is null until open() runs, which is why close()
     * checks it.
     */
    private ActivityController<CreateWoYueActivity> c;

    private CreateWoYueActivity open() {
        Intent intent = new Intent().putExtra("intent_to_create_wy_post_theme", "饭");
        // The theme extra decides the category: the first test reads it back in the screen title
        // and in the post's category.
        c = Robolectric.buildActivity(CreateWoYueActivity.class, intent).setup();
        return c.get();
    }

    /** A screen left alive stays on EventBus for the next tests: its place handler deletes their map pictures. */
    @After
    public void close() {
        // close() also runs for tests that never open the screen.
        if (c != null) {
            c.pause().stop().destroy();
        }
    }

    /** Clicks the button of that text in the dialog shown last (the pickers' confirm button). */
    private static void confirmLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when the dialog's view tree has no Button with exactly that text.
        assertTrue(clickButton(dialog.getWindow().getDecorView(), text));
    }

    private static boolean clickButton(View view, String text) {
        // Clicks the first matching Button in depth-first order and returns performClick's result.
        // The search stops there, so at most one button is clicked.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    static String toast() {
        // Reads the message view inside the latest toast's custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void publishedMeetupIsStoredWithThemeTimePlaceAndPeopleButNotWithoutAType() {
        app.addUser("13800000001", "Ann");
        long uid = app.signIn("13800000001").getUid();
        CreateWoYueActivity a = open();
        assertEquals("创建饭局", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        ((EditText) a.findViewById(R.id.current_theme)).setText("周末火锅");
        a.findViewById(R.id.time).performClick();
        // Confirming the time picker unchanged keeps its default time, which the last assertion
        // expects to lie after now.
        confirmLatestDialog("OK");
        // Posting a ShareLocation picks the place without opening the map; the open screen
        // receives it from EventBus.
        EventBus.getDefault().post(new ShareLocation(new LocationItem("人民公园", 30.66, 104.06, "少城路12号",
                "四川省", "成都市", "青羊区", "510105"), ""));
        // Theme, time and place are set but no type, so publishing must be refused with the type
        // toast.
        a.findViewById(R.id.btn_publish).performClick();
        assertEquals("请选择约局类型", toast());
        a.findViewById(R.id.btn_type).performClick();
        // Choosing open_item in the type dialog gives PT_All, as asserted below.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_item).performClick();
        a.findViewById(R.id.peoples).performClick();
        // Confirming the people picker without changes yields 4 for both the minimum and the
        // maximum, as asserted below.
        confirmLatestDialog("确定");
        a.findViewById(R.id.btn_publish).performClick();

        // The post reaches the server asynchronously, so the test polls the store.
        AppTestRule.waitFor(() -> !app.server.store().posts().isEmpty());
        Store.Post post = app.server.store().posts().get(0);
        assertEquals(uid, post.uid);
        assertEquals("周末火锅", post.req.getSubject());
        assertEquals("饭", post.req.getCategory());
        assertEquals(Pbwy.PostTypes.PT_All, post.req.getPt());
        assertEquals(510100, post.req.getCityid());
        assertEquals(4, post.req.getNmin());
        assertEquals(4, post.req.getNmax());
        // tm is in epoch seconds, hence the division of the clock by 1000.
        assertTrue(post.req.getTm() > System.currentTimeMillis() / 1000);
    }

    @Test
    public void aThemeFromCustomThemeTheGenderAPictureAndAnInvitedFriendGoWithThePostWhichIsPutInTheCalendar() throws Exception {
        app.addUser("13800000001", "Ann");
        long b = app.addUser("13800000002", "Bob");
        // One recommended category/subject pair, so the theme list holds exactly one item, whose
        // values become the post's category and subject.
        app.server.store().setSysConfig("wy_categorys_recommend", "[{\"cat\":\"玩\",\"sub\":\"桌游\"}]");
        app.signIn("13800000001");
        CreateWoYueActivity a = open();

        a.findViewById(R.id.woyue_theme).performClick();
        Intent pickTheme = shadowOf(a).getNextStartedActivityForResult().intent;
        CustomThemeActivity themes = Robolectric.buildActivity(CustomThemeActivity.class, pickTheme).setup().get();
        RecyclerView recommended = themes.findViewById(R.id.use_recy);
        // The list fills asynchronously, and it is laid out so that child 0 exists to be clicked.
        AppTestRule.waitFor(() -> recommended.getAdapter().getItemCount() == 1);
        AppTestRule.layOut(recommended, 400);
        recommended.getChildAt(0).findViewById(R.id.item).performClick();
        // Delivers the theme screen's result to the publish screen, as if it had finished.
        shadowOf(a).receiveResult(pickTheme, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());

        File picture = new File(a.getCacheDir(), "table.jpg");
        // Three bytes, so a stored file length of 3 shows this picture was the one uploaded.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        a.findViewById(R.id.image_add).performClick();
        // PictureSelector's result intent plays the part of the gallery returning this one file.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(picture.getPath(), "image/jpeg"))));
        a.findViewById(R.id.btn_invite).performClick();
        // The invite result carries the uids as strings in an ArrayList.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 235,
                new Intent().putExtra("wy_invite_uid", new ArrayList<>(Collections.singletonList(String.valueOf(b)))));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR);
        // Registers CalendarStore under the calendar authority, after the calendar permissions
        // above are granted.
        CalendarStore calendar = Robolectric.setupContentProvider(CalendarStore.class, "com.android.calendar");
        ((EditText) a.findViewById(R.id.note)).setText("带上骰子");
        a.findViewById(R.id.woman).performClick();

        // The common fields are filled after the extras, in the same order as in the first test.
        fillTimePlaceTypeAndPeople(a);
        a.findViewById(R.id.btn_publish).performClick();

        AppTestRule.waitFor(() -> !app.server.store().posts().isEmpty());
        Store.Post post = app.server.store().posts().get(0);
        assertEquals("桌游", post.req.getSubject());
        assertEquals("玩", post.req.getCategory());
        assertEquals(Pbwy.GenderTypes.GT_Female, post.req.getGender());
        assertEquals(3, app.server.store().file(post.req.getImages(0)).data.length);
        // The invitation is polled on its own, since it can reach the store after the post.
        AppTestRule.waitFor(() -> post.invited.containsKey(b));
        AppTestRule.waitFor(() -> calendar.events.size() == 1);
        // DTSTART is in milliseconds while tm is in seconds, hence the factor of 1000L.
        assertEquals(post.req.getTm() * 1000L, (long) calendar.events.get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(post.req.getGroupname(), calendar.events.get(0).getAsString(CalendarContract.Events.TITLE));
        // Two reminder rows are expected for the single event.
        assertEquals(2, calendar.reminders.size());
    }

    @Test
    public void aFailedPictureUploadTakesTheLoadingDialogDownAndGivesThePublishButtonBack() {
        app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        CreateWoYueActivity a = open();
        ((EditText) a.findViewById(R.id.current_theme)).setText("周末火锅");
        a.findViewById(R.id.image_add).performClick();
        // This file is never written, so uploading the picture fails.
        File gone = new File(a.getCacheDir(), "gone.jpg");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(gone.getPath(), "image/jpeg"))));
        fillTimePlaceTypeAndPeople(a);
        a.findViewById(R.id.btn_publish).performClick();
        // Right after the publish click, the latest dialog is the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        AppTestRule.waitFor(() -> !loading.isShowing());
        // Once the dialog is gone, the button must be usable again, and no post may have reached
        // the store.
        assertTrue(a.findViewById(R.id.btn_publish).isEnabled());
        assertTrue(app.server.store().posts().isEmpty());
    }

    private static void fillTimePlaceTypeAndPeople(CreateWoYueActivity a) {
        // Shared steps: a default time, a place by EventBus, the open type and the default people
        // count, enough for publishing to go ahead.
        a.findViewById(R.id.time).performClick();
        confirmLatestDialog("OK");
        EventBus.getDefault().post(new ShareLocation(new LocationItem("人民公园", 30.66, 104.06, "少城路12号",
                "四川省", "成都市", "青羊区", "510105"), ""));
        a.findViewById(R.id.btn_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_item).performClick();
        a.findViewById(R.id.peoples).performClick();
        confirmLatestDialog("确定");
    }

    /** The phone's calendar app: one calendar, and the events and reminders written to it. */
    public static class CalendarStore extends ContentProvider {
        /**
         * Rows kept as inserted; package-private so the test reads them directly.
         */
        final List<ContentValues> events = new ArrayList<>();
        final List<ContentValues> reminders = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query on a calendars path gets one row with _id 1, so one calendar is found.
            // Other queries get an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[] {1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Paths under /events go to events and every other path to reminders. The returned id
            // is that table's row count, so the first insert gets 1.
            List<ContentValues> table = uri.getPath().startsWith("/events") ? events : reminders;
            table.add(values);
            return ContentUris.withAppendedId(uri, table.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void titleMissingOrWithListedWordIsRefused() {
        app.addUser("13800000001", "Ann");
        app.signIn("13800000001");
        CreateWoYueActivity a = open();
        a.findViewById(R.id.btn_publish).performClick();
        assertEquals("请输入标题", toast());

        EditText title = a.findViewById(R.id.current_theme);
        // Setting the text alone triggers the check, with no publish click: the toast appears and
        // the field is cleared.
        title.setText("周末赌博局");
        assertEquals("标题含有敏感词", toast());
        assertEquals("", title.getText().toString());
        // With the field cleared, publishing falls back to the missing-title refusal, and no post
        // is stored.
        a.findViewById(R.id.btn_publish).performClick();
        assertEquals("请输入标题", toast());
        assertTrue(app.server.store().posts().isEmpty());
    }
}
