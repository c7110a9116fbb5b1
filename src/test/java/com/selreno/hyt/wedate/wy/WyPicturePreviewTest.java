/*
 * Creates a meetup with three uploaded pictures, opens its detail page as another user, taps the
 * first picture and checks the preview pager. Each picture is a blank PNG 30 pixels high, told
 * apart by its width (40, 50 or 60). shownWidths recovers that width from each built page's bitmap
 * through its aspect ratio. The preview starts on page 0, showing widths 40 and 50; after a jump
 * to page 2, the shown set must be 50 and 60.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.activity.WoYueDetailActivity;
import com.selreno.hyt.wedate.view.activity.WoYuePicturePreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import stubs.server.Peer;
import uk.co.senab.photoview.PhotoView;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

/** The pictures of a meetup, from its detail page into the picture preview. */
@RunWith(RobolectricTestRunner.class)
public class WyPicturePreviewTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /** A PNG of the given width, stored on the server as an uploaded file: its fid. */
    private String picture(int w) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the width varies. The fixed height of 30 is what lets shownWidths turn the
        // width/height ratio back into this width.
        ImageIO.write(new BufferedImage(w, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        // The returned fid is the value addImages takes for the post below.
        return app.server.store().addFile("p.png", "image/png", out.toByteArray());
    }

    @Test
    public void tappingAMeetupPictureShowsItsPicturesPageByPage() throws Exception {
        long a = app.addUser("13800000001", "Ann");
        app.addUser("13800000002", "Bob");
        int tm = (int) (System.currentTimeMillis() / 1000) + 7200;
        long gid;
        try (Peer peerA = app.peer(a)) {
            // The same create request as elsewhere, here with JT_Apply and three image fids added
            // in order, so page 0 of the preview is the 40-pixel picture.
            gid = Pbwy.WyCreatePostResponse.parseFrom(peerA.call(20481, Pbwy.WyCreatePost.newBuilder()
                    .setSubject("周末火锅").setCategory("饭").setTm(tm).setEtm(tm).setPt(Pbwy.PostTypes.PT_All)
                    .setJt(Pbct.JoinTypes.JT_Apply).setNmin(2).setNmax(5)
                    .addImages(picture(40)).addImages(picture(50)).addImages(picture(60))
                    .setData(com.google.protobuf.ByteString.copyFromUtf8("{\"addrArea\":\"成都市·青羊区\"}")).build())).getGid();
        }
        app.signIn("13800000002");
        WoYueDetailActivity detail = Robolectric.buildActivity(WoYueDetailActivity.class,
                new Intent().putExtra("intent_to_wy_detail_gid", gid)).setup().get();
        // Waits until the third thumbnail is visible, meaning the detail shows all three pictures,
        // before the first is tapped.
        AppTestRule.waitFor(() -> detail.findViewById(R.id.img_three).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.img_one).performClick();

        // The click only records the intent; Robolectric does not start the activity, so the
        // preview is built here from that recorded intent.
        WoYuePicturePreviewActivity preview = Robolectric.buildActivity(WoYuePicturePreviewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        // One page per picture, opened on the tapped one, which is the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // the pages built (the current one and its neighbour) show their own pictures, not the default image
        AppTestRule.waitFor(() -> shownWidths(pager).equals(new TreeSet<>(Arrays.asList(40, 50))));
        // false turns off smooth scrolling, so the jump is immediate. The expected set then holds
        // the current page (60) and its one neighbour (50).
        pager.setCurrentItem(2, false);
        AppTestRule.waitFor(() -> shownWidths(pager).equals(new TreeSet<>(Arrays.asList(50, 60))));
    }

    /** The widths of the pictures the pager's pages show, as stored (Glide scales them up to fill 480x800). */
    private static Set<Integer> shownWidths(ViewPager pager) {
        // A TreeSet makes the comparison with the expected set independent of child order, and it
        // ignores duplicate widths.
        Set<Integer> widths = new TreeSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            PhotoView photo = pager.getChildAt(i).findViewById(R.id.preview_image);
            // Pages whose drawable is not a BitmapDrawable add nothing, so the set matches only
            // once real pictures are shown.
            if (photo.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
                // Scaling keeps the aspect ratio, so width * 30 / height gives back the stored
                // width. For example, a 40x30 picture scaled to 480x360 gives 480 * 30 / 360 = 40;
                // rounding absorbs float error.
                widths.add(Math.round(bitmap.getWidth() * 30f / bitmap.getHeight()));
            }
        }
        return widths;
    }
}
