package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.WyFilterQuery;
import com.selreno.hyt.wedate.view.fragment.discover.WyBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.Peer;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class WyDiscoverTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    private static void post(Peer peer, String subject, String category, Pbwy.GenderTypes gender) throws Exception {
        int tm = (int) (System.currentTimeMillis() / 1000) + 3600;
        Pbwy.WyCreatePostResponse r = Pbwy.WyCreatePostResponse.parseFrom(peer.call(20481, Pbwy.WyCreatePost.newBuilder()
                .setSubject(subject).setCategory(category).setTm(tm).setEtm(tm).setPt(Pbwy.PostTypes.PT_All)
                .setGender(gender).setNmin(2).setNmax(5).setData(com.google.protobuf.ByteString.copyFromUtf8(
                        "{\"pay\":\"1\",\"relay\":\"1\",\"shuttle\":\"0\",\"addrArea\":\"成都市·青羊区\"}")).build()));
        assertEquals(Pbct.Errors.None, r.getStatus());
    }

    /** The Discover list of one theme, as DiscoverFragment adds it, with the filter it builds. */
    private List<String> themeList(String theme, int gender) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WyBaseFragment fragment = new WyBaseFragment();
        Bundle args = new Bundle();
        args.putString("wy_category", theme);
        fragment.setArguments(args);
        fragment.setFilterQuery(new WyFilterQuery(0, gender, Pbwy.SortTypes.ST_PostTime, 0f, 0f, 0,
                new ArrayList<>(Arrays.asList(theme)), new ArrayList<>()));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View list = fragment.getView().findViewById(R.id.recy);
        List<String> titles = new ArrayList<>();
        AppTestRule.waitFor(() -> {
            titles.clear();
            collectTitles(list, titles);
            return !titles.isEmpty();
        });
        return titles;
    }

    private static void collectTitles(View view, List<String> out) {
        if (view.getId() == R.id.theme_title && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void themeListShowsThatThemesPostsNewestFirstAndHidesOtherGender() throws Exception {
        long b = app.addUser("13800000002", "Bob");
        app.addUser("13800000001", "Ann");
        try (Peer peer = app.peer(b)) {
            post(peer, "先发的饭局", "饭", Pbwy.GenderTypes.GT_All);
            Thread.sleep(1100);
            post(peer, "后发的饭局", "饭", Pbwy.GenderTypes.GT_Female);
            post(peer, "玩的局", "玩", Pbwy.GenderTypes.GT_All);
        }
        app.signIn("13800000001");

        assertEquals(Arrays.asList("后发的饭局", "先发的饭局"), themeList("饭", 0));
        assertEquals(Arrays.asList("玩的局"), themeList("玩", 0));
        assertEquals(Arrays.asList("先发的饭局"), themeList("饭", Pbwy.GenderTypes.GT_Male_VALUE));
    }
}
