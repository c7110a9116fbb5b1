package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Peer;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;

@RunWith(RobolectricTestRunner.class)
public class MeInfoTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void aChangesNameAndAvatarAndBSeesThem() throws Exception {
        long a = app.addUser("13800000011", "Alice");
        long b = app.addUser("13800000012", "Bob");
        app.signIn("13800000011");

        MeInfoActivity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        info.findViewById(R.id.user_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_group)).setText("Alicia");
        rename.findViewById(R.id.ok).performClick();
        TextView name = info.findViewById(R.id.user_name);
        AppTestRule.waitFor(() -> "Alicia".equals(APP.Companion.getUserInfo().getName()));
        assertEquals("Alicia", name.getText().toString());

        // the avatar row opens the avatar page; "more" offers the album, and the picked picture is uploaded
        info.findViewById(R.id.item_one).performClick();
        AvatarDetailsActivity details = Robolectric.buildActivity(AvatarDetailsActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        File photo = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        AppTestRule.waitFor(() -> !APP.Companion.getUserInfo().getAvatar().isEmpty());

        try (Peer peer = app.peer(b)) {
            Pbct.UserInfo seen = Pbuser.UserQueryInfoResponse.parseFrom(
                    peer.call(769, Pbuser.UserQueryInfo.newBuilder().setUid(a).build())).getUser();
            assertEquals("Alicia", seen.getName());
            assertEquals(APP.Companion.getUserInfo().getAvatar(), seen.getAvatar());
            assertArrayEquals(bytes, app.server.store().file(seen.getAvatar()).data);
        }
    }

    @Test
    public void aNewUsersChecksShowOnlyAsToDo() {
        app.addUser("13800000013", "Carol");
        app.signIn("13800000013");
        MeInfoActivity info = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        AppTestRule.waitFor(() -> info.findViewById(R.id.textView_user_Certification_ok).getVisibility() == View.GONE
                && info.findViewById(R.id.textView_video_Certification_ok).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.textView_user_Certification).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.textView_video_Certification).getVisibility());
    }
}
