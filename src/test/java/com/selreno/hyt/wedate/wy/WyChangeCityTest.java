/*
 * Robolectric tests of the city picker, WyChangeCityActivity. One test checks that picking a city
 * there makes MainActivity's Discover tab reload with only that city's posts. The other checks
 * that the picker lists the server's cities and saves the pick to a history file. The shown helper
 * collects the meetup titles Discover's pager displays, and WyDiscoverTest reuses it.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.FileUtils;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.view.activity.MainActivity;
import com.selreno.hyt.wedate.view.activity.WyChangeCityActivity;
import com.selreno.hyt.wedate.view.fragment.main.DiscoverFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Peer;
import www.dittor.chat.Pbwy;

/**
 * The w400dp-h4000dp qualifier gives a very tall screen, so lists bind many rows at once and rows
 * can be found by position without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class WyChangeCityTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /** The post titles Discover's pages show, laid out on a tall screen. */
    static List<String> shown(View discover) {
        // Lays the pager out first, passing 20000, so its pages' rows exist before their titles
        // are read.
        View pages = discover.findViewById(R.id.viewPager);
        AppTestRule.layOut(pages, 20000);
        List<String> out = new ArrayList<>();
        titles(pages, out);
        return out;
    }

    /**
     * Depth-first, parent before children, so titles come out in on-screen order. Every page the
     * pager has attached is walked, not just the current one.
     */
    private static void titles(View view, List<String> out) {
        if (view.getId() == R.id.theme_title) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void pickedCityReloadsDiscoverWithThatCitysPosts() throws Exception {
        // Two cities with codes 510100 and 110100 are registered on the stub server; the posts
        // below refer to them by cityid.
        app.server.store().setCity(510100, "成都");
        app.server.store().setCity(110100, "北京");
        long b = app.addUser("13800000002", "Bob");
        app.addUser("13800000001", "Ann");
        int tm = (int) (System.currentTimeMillis() / 1000) + 3600;
        try (Peer peer = app.peer(b)) {
            // One post per city with the same start time, so only the city tells them apart. The
            // responses are not checked here.
            for (String[] p : new String[][] {{"成都的局", "510100"}, {"北京的局", "110100"}}) {
                peer.call(20481, Pbwy.WyCreatePost.newBuilder().setSubject(p[0]).setCategory("玩").setTm(tm)
                        .setEtm(tm).setPt(Pbwy.PostTypes.PT_All).setNmin(2).setNmax(5).setCityid(Integer.parseInt(p[1]))
                        .setData(com.google.protobuf.ByteString.copyFromUtf8(
                        "{\"pay\":\"1\",\"relay\":\"1\",\"shuttle\":\"0\",\"addrArea\":\"\"}")).build());
            }
        }
        // Grants the location, storage and phone-state permissions up front so MainActivity goes
        // ahead without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        app.signIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.navigation_discover).performClick();
        // Runs the fragment transaction queued by the tab click, so the fragment can be found by
        // its class-name tag.
        ShadowLooper.idleMainLooper();
        View discover = main.getSupportFragmentManager().findFragmentByTag(DiscoverFragment.class.getName()).getView();
        // Before any pick, both cities' posts are listed.
        AppTestRule.waitFor(() -> shown(discover).size() == 2);

        discover.findViewById(R.id.tv_city).performClick();
        // Robolectric does not start activities on its own, so the intent MainActivity sent is
        // taken and the picker is built from it by hand.
        RecyclerView cities = Robolectric.buildActivity(WyChangeCityActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.recy);
        // Five items for the two cities registered above. The other test shows that the cities sit
        // at positions 3 and 4.
        AppTestRule.waitFor(() -> cities.getAdapter().getItemCount() == 5);
        AppTestRule.layOut(cities, 20000);
        // Position 3 holds "北京".
        cities.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cy_item).performClick();
        // The city label updates at once on the click, before any reload has finished.
        assertEquals("北京", ((TextView) discover.findViewById(R.id.tv_city)).getText().toString());
        // After the reload, only the post with cityid 110100 remains.
        AppTestRule.waitFor(() -> shown(discover).equals(Arrays.asList("北京的局")));
        // Tears MainActivity down so it does not linger past the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void pickerListsServerCitiesAndSavesThePick() {
        app.server.store().setCity(510100, "成都");
        app.server.store().setCity(110100, "北京");
        app.addUser("13800000001", "Ann");
        app.signIn("13800000001");

        // a city code "0" (no city chosen yet) opens the picker
        WyChangeCityActivity activity = Robolectric.buildActivity(WyChangeCityActivity.class, new Intent()
                .putExtra("intent_to_change_amp_city", "").putExtra("intent_to_change_amp_city_id", "0")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recy);
        AppTestRule.waitFor(() -> list.getAdapter().getItemCount() == 5);
        AppTestRule.layOut(list, 20000);
        // Named first because it is the first city row; positions 0 to 2 hold other items.
        View first = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("北京", ((TextView) first.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("成都", ((TextView) list.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.tv_city)).getText().toString());

        first.findViewById(R.id.cy_item).performClick();
        // A pick closes the picker at once.
        assertTrue(activity.isFinishing());
        String history = FileUtils.readFile(MediaFileUtils.getCityDir(activity) + File.separator + "history_city.t");
        // The file's contents are the failure message, and both the code and the name of the pick
        // must appear in it.
        assertTrue(history, history.contains("110100") && history.contains("北京"));
    }
}
