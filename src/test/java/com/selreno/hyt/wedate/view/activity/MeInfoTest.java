/*
 * Robolectric tests of the signed-in user's own info screen and the verification screen it opens,
 * run against the stub server that AppTestRule supplies. Each test adds users to the stub store,
 * signs one in, and drives activities by clicks and by answering started intents through
 * shadowOf(...).receiveResult. AppTestRule.waitFor polls for asynchronous results before the store
 * or the views are checked. No real camera runs: the tests read the EXTRA_OUTPUT Uri from the
 * camera intent, write bytes to that file themselves, and return with no data. openCheck and
 * takePhoto hold the shared steps, and MediaScanner is registered as the media store provider for
 * the video test.
 */
package com.selreno.hyt.wedate.view.activity;

import static com.selreno.hyt.wedate.AppTestRule.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;

@RunWith(RobolectricTestRunner.class)
public class MeInfoTest {
    /**
     * JUnit creates a new instance of this rule for each test method, so every test gets its own
     * helper and stub server.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void aChangesNameAndAvatarAndBSeesThem() throws Exception {
        // Only A signs in; B is used at the end only as a raw peer that reads A's profile back
        // from the server.
        long a = app.addUser("13800000011", "Alice");
        long b = app.addUser("13800000012", "Bob");
        app.signIn("13800000011");

        MeInfoActivity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        // Tapping the name opens a rename dialog, taken here as the latest dialog shown.
        info.findViewById(R.id.user_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_group)).setText("Alicia");
        rename.findViewById(R.id.ok).performClick();
        TextView name = info.findViewById(R.id.user_name);
        // The rename reaches the cached user info asynchronously, so the label is checked only
        // after the cache holds the new name.
        AppTestRule.waitFor(() -> "Alicia".equals(APP.Companion.getUserInfo().getName()));
        assertEquals("Alicia", name.getText().toString());

        // the avatar row opens the avatar page; "more" offers the album, and the picked picture is uploaded
        info.findViewById(R.id.item_one).performClick();
        // Robolectric records started activities instead of launching them, so the avatar page is
        // built from the intent the info screen tried to start.
        AvatarDetailsActivity details = Robolectric.buildActivity(AvatarDetailsActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // A five-byte temp file is the picked picture; the same bytes are compared with the stored
        // upload at the end.
        File photo = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);
        // The album pick is answered with RESULT_OK and the photo's file Uri as the intent's data.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The cached avatar must be non-empty before B queries, because its value is compared with
        // what B sees.
        AppTestRule.waitFor(() -> !APP.Companion.getUserInfo().getAvatar().isEmpty());

        // try-with-resources closes B's peer even when an assertion inside fails.
        try (Peer peer = app.peer(b)) {
            // B asks the server for A's profile with a UserQueryInfo request, so the check does
            // not depend on B's screens.
            Pbct.UserInfo seen = Pbuser.UserQueryInfoResponse.parseFrom(
                    peer.call(769, Pbuser.UserQueryInfo.newBuilder().setUid(a).build())).getUser();
            assertEquals("Alicia", seen.getName());
            assertEquals(APP.Companion.getUserInfo().getAvatar(), seen.getAvatar());
            // The avatar value is the key of a stored file, and that file's data must be exactly
            // the five bytes written.
            assertArrayEquals(bytes, app.server.store().file(seen.getAvatar()).data);
        }
    }

    @Test
    public void aNewUsersChecksShowOnlyAsToDo() {
        app.addUser("13800000013", "Carol");
        app.signIn("13800000013");
        MeInfoActivity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        // Both "ok" labels must end GONE while both to-do labels stay VISIBLE, so a fresh user
        // shows neither check as done.
        AppTestRule.waitFor(() -> info.findViewById(R.id.textView_user_Certification_ok).getVisibility() == View.GONE
                && info.findViewById(R.id.textView_video_Certification_ok).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.textView_user_Certification).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.textView_video_Certification).getVisibility());
    }

    @Test
    public void anIdentityCheckSendsTheFrontPhotoFirstAndEachPreviewShowsItsOwnPhoto() throws Exception {
        long a = app.addUser("13800000014", "Dora");
        VerifiedActivity check = openCheck("13800000014", R.id.Authentication);
        // the camera opened for the front is left without a photo; the next photo is the document's alone
        check.findViewById(R.id.frontPhoto).performClick();
        // The canceled result carries null data, and the front slot must stay empty; the refused
        // submit below proves it.
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        File document = takePhoto(check, R.id.documentPhoto, new byte[]{1, 2});
        check.findViewById(R.id.submit).performClick();
        // With only the document photo taken, submit is refused with a toast asking for the front
        // photo.
        assertEquals("请拍摄证件照", toast());
        File front = takePhoto(check, R.id.frontPhoto, new byte[]{3, 4, 5});
        check.findViewById(R.id.btn_look_front).performClick();
        // Each preview must open its own file: the front button the three-byte photo, the document
        // button the two-byte one.
        assertEquals(front.getPath(), shadowOf(check).getNextStartedActivity().getData().getPath());
        check.findViewById(R.id.btn_document_front).performClick();
        assertEquals(document.getPath(), shadowOf(check).getNextStartedActivity().getData().getPath());

        check.findViewById(R.id.submit).performClick();
        // The verification screen finishing marks the submit as done before the store is read.
        AppTestRule.waitFor(check::isFinishing);
        Store.WyUser sent = app.server.store().wyUser(a);
        // Sizes tell the photos apart: the 3-byte front photo must land in idFront and the 2-byte
        // document photo in idBack.
        assertEquals(3, app.server.store().file(sent.idFront).data.length);
        assertEquals(2, app.server.store().file(sent.idBack).data.length);
    }

    @Test
    public void aFailedPhotoUploadClosesTheLoadingDialog() throws Exception {
        app.addUser("13800000015", "Emma");
        VerifiedActivity check = openCheck("13800000015", R.id.Authentication);
        // Both photos are deleted right after the camera returns, so submit finds no file behind
        // either path.
        takePhoto(check, R.id.frontPhoto, new byte[]{1}).delete();
        takePhoto(check, R.id.documentPhoto, new byte[]{2}).delete();
        check.findViewById(R.id.submit).performClick();
        AppTestRule.waitFor(() -> "上传失败".equals(toast()));
        // After the upload-failed toast, the latest dialog (the loading one) must no longer be
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVideoCheckUploadsTheClipTheCameraRecordedIntoTheAskedFile() throws Exception {
        long a = app.addUser("13800000016", "Fay");
        VerifiedActivity check = openCheck("13800000016", R.id.video_certification);
        // MediaScanner is registered under MediaStore.AUTHORITY before recording, so any
        // media-store call() made then gets back the Uri of the path it names.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        check.findViewById(R.id.record).performClick();
        Intent camera = shadowOf(check).getNextStartedActivityForResult().intent;
        // the camera app records into the file it was given, and returns no data
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{6, 7, 8, 9});
        shadowOf(check).receiveResult(camera, Activity.RESULT_OK, null);
        check.findViewById(R.id.submit).performClick();
        AppTestRule.waitFor(check::isFinishing);
        // Four stored bytes show the four-byte clip written into the asked file is what was
        // uploaded as the video.
        assertEquals(4, app.server.store().file(app.server.store().wyUser(a).video).data.length);
    }

    @Test
    public void aRejectedVideoIsFetchedAndPlaysFromTheVideoFolder() throws Exception {
        long a = app.addUser("13800000017", "Gina");
        // A stored video and a video state are set on the stub user before the screen opens, so it
        // has a clip to fetch.
        app.server.store().wyUser(a).video = app.server.store().addFile("v.mp4", "video/mp4", new byte[]{1, 2, 3});
        app.server.store().wyUser(a).vstate = 4;
        VerifiedActivity check = openCheck("13800000017", R.id.video_certification);
        // The clip is expected under the WoYue folder of external storage, named by its stored
        // file key.
        File clip = new File(Environment.getExternalStorageDirectory(), "WoYue/" + app.server.store().wyUser(a).video);
        AppTestRule.waitFor(clip::exists);
        check.findViewById(R.id.btn_play_video).performClick();
        // Playing must open the downloaded local file, not the server copy.
        assertEquals(clip.getPath(), shadowOf(check).getNextStartedActivity().getData().getPath());
    }

    /** The device's media store as far as the platform asks it for a camera's file: the file is known by its own Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Puts the Uri of the given path under EXTRA_STREAM in a new Bundle; the method name and
         * extras are ignored.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        /**
         * query, getType, insert, delete and update do nothing here and return null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** The verification screen that the row of the user's own info screen opens, once the checks' states are shown. */
    private VerifiedActivity openCheck(String phone, int row) {
        app.signIn(phone);
        // Camera, audio and storage permissions are granted before any screen starts, so the
        // verification screen's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeInfoActivity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        // Only the video "ok" label is polled; it ends GONE for the fresh users these tests add.
        AppTestRule.waitFor(() -> info.findViewById(R.id.textView_video_Certification_ok).getVisibility() == View.GONE);
        info.findViewById(row).performClick();
        // The verification screen is built from the intent the tapped row started, carrying
        // whatever extras that row set.
        return Robolectric.buildActivity(VerifiedActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    /** Taps the photo slot and returns the photo that the camera app writes to the file it is given. */
    private static File takePhoto(VerifiedActivity check, int slot, byte[] bytes) throws Exception {
        check.findViewById(slot).performClick();
        Intent camera = shadowOf(check).getNextStartedActivityForResult().intent;
        // The output Uri path begins with "/root"; cutting those five characters gives the file
        // path written here, so "/root/x.jpg" becomes "/x.jpg".
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().substring("/root".length()));
        Files.write(photo.toPath(), bytes);
        // RESULT_OK with null data is how a camera that wrote to EXTRA_OUTPUT answers.
        shadowOf(check).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }
}
