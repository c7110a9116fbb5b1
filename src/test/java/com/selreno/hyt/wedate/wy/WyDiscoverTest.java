/*
 * Robolectric tests of the Discover meetup lists. Most tests place a WyBaseFragment on its own
 * with a WyFilterQuery built the way DiscoverFragment builds one. They then poll until its
 * RecyclerView shows titles, checking theme and gender filtering, the four sort orders and loading
 * of a second page. The rest open MainActivity's Discover tab to check theme tabs and the filter
 * dialog. Posts are made beforehand through a Peer as another user, and the signed-in user then
 * reads them.
 */
package com.selreno.hyt.wedate.wy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.WyFilterQuery;
import com.selreno.hyt.wedate.view.activity.MainActivity;
import com.selreno.hyt.wedate.view.fragment.main.DiscoverFragment;
import com.selreno.hyt.wedate.view.fragment.discover.WyBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;

import stubs.server.Peer;
import stubs.server.Store;
import www.dittor.chat.Pbct;
import www.dittor.chat.Pbwy;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class WyDiscoverTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Creates a post one hour ahead with the given subject, category and gender limit. The time is
     * taken at each call, so posts made a second apart differ in time.
     */
    private static void post(Peer peer, String subject, String category, Pbwy.GenderTypes gender) throws Exception {
        int tm = (int) (System.currentTimeMillis() / 1000) + 3600;
        Pbwy.WyCreatePostResponse r = Pbwy.WyCreatePostResponse.parseFrom(peer.call(20481, Pbwy.WyCreatePost.newBuilder()
                .setSubject(subject).setCategory(category).setTm(tm).setEtm(tm).setPt(Pbwy.PostTypes.PT_All)
                .setGender(gender).setNmin(2).setNmax(5).setData(com.google.protobuf.ByteString.copyFromUtf8(
                        "{\"pay\":\"1\",\"relay\":\"1\",\"shuttle\":\"0\",\"addrArea\":\"成都市·青羊区\"}")).build()));
        assertEquals(Pbct.Errors.None, r.getStatus());
    }

    /** The list themeList showed last. */
    private View lastList;

    /** The Discover list of one theme, as DiscoverFragment adds it, with the filter it builds. */
    private List<String> themeList(String theme, int gender) {
        return themeList(theme, gender, Pbwy.SortTypes.ST_PostTime);
    }

    /** The same, sorted as asked, seen from near the first place below. */
    private List<String> themeList(String theme, int gender, Pbwy.SortTypes sort) {
        WyBaseFragment fragment = new WyBaseFragment();
        Bundle args = new Bundle();
        args.putString("wy_category", theme);
        fragment.setArguments(args);
        fragment.setFilterQuery(new WyFilterQuery(0, gender, sort, 30.6f, 104.0f, 0,
                new ArrayList<>(Arrays.asList(theme)), new ArrayList<>()));
        View list = AppTestRule.show(fragment).findViewById(R.id.recy);
        lastList = list;
        List<String> titles = new ArrayList<>();
        // Each poll clears and re-collects, so rows seen on an earlier poll are not counted twice.
        // The wait ends at the first non-empty result, so callers rely on the whole first page
        // arriving together.
        AppTestRule.waitFor(() -> {
            titles.clear();
            collectTitles(list, titles);
            return !titles.isEmpty();
        });
        return titles;
    }

    private static void collectTitles(View view, List<String> out) {
        // The extra instanceof check keeps a non-text view that reuses the theme_title id from
        // failing the cast.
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
            // Sleeps past one second so the two posts get different second-resolution times and
            // newest-first has one answer.
            Thread.sleep(1100);
            // The second post is women-only and the third has another theme, so each assertion
            // below can drop a different one.
            post(peer, "后发的饭局", "饭", Pbwy.GenderTypes.GT_Female);
            post(peer, "玩的局", "玩", Pbwy.GenderTypes.GT_All);
        }
        app.signIn("13800000001");

        // Gender 0 shows both posts of the theme, the later one first.
        assertEquals(Arrays.asList("后发的饭局", "先发的饭局"), themeList("饭", 0));
        assertEquals(Arrays.asList("玩的局"), themeList("玩", 0));
        // Asking for men hides the women-only post and leaves only the earlier one.
        assertEquals(Arrays.asList("先发的饭局"), themeList("饭", Pbwy.GenderTypes.GT_Male_VALUE));
    }

    @Test
    public void aTapOnAListedMeetupShowsItsDetailDialogWhichApplies() throws Exception {
        long b = app.addUser("13800000002", "Bob");
        long a = app.addUser("13800000001", "Ann");
        try (Peer peer = app.peer(b)) {
            post(peer, "周末火锅", "饭", Pbwy.GenderTypes.GT_All);
        }
        app.signIn("13800000001");
        themeList("饭", 0);
        // The first row of the list, which holds the only post.
        View item = lastList.findViewById(R.id.wy_item);
        item.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        TextView state = detail.findViewById(R.id.tv_enter_state);
        AppTestRule.waitFor(() -> "我感兴趣".contentEquals(state.getText()));
        assertEquals("周末火锅", ((TextView) detail.findViewById(R.id.theme_title)).getText().toString());

        detail.findViewById(R.id.btn_enter).performClick();
        // The post sets no join type, so the tap's join puts a straight into mems instead of
        // applies.
        AppTestRule.waitFor(() -> app.server.store().posts().get(0).mems.containsKey(a));
    }

    @Test
    public void activityTimeTrustScoreAndDistanceSortsOrderTheList() throws Exception {
        long b = app.addUser("13800000002", "Bob");
        long c = app.addUser("13800000003", "Carl");
        app.addUser("13800000001", "Ann");
        int now = (int) (System.currentTimeMillis() / 1000);
        try (Peer peerB = app.peer(b); Peer peerC = app.peer(c)) {
            // Two posts: b's starts at +7200 near the filter's point, and c's starts at +3600 much
            // farther away.
            for (Object[] p : new Object[][] {{peerB, "近而晚的局", 7200, 30.66, 104.06}, {peerC, "远而早的局", 3600, 39.90, 116.40}}) {
                ((Peer) p[0]).call(20481, Pbwy.WyCreatePost.newBuilder().setSubject((String) p[1]).setCategory("饭")
                        .setTm(now + (int) p[2]).setEtm(now + (int) p[2]).setPt(Pbwy.PostTypes.PT_All).setNmin(2).setNmax(5)
                        .setGeom(Pbct.Location.newBuilder().setLatitude((double) p[3]).setLongitude((double) p[4]))
                        .setData(com.google.protobuf.ByteString.copyFromUtf8("{\"pay\":\"1\",\"shuttle\":\"0\"}")).build());
            }
        }
        // Only c gains score, which decides the trust-score order.
        app.server.store().addScore(c, Store.GOOD_GRADE, Pbwy.ScoreLogTypes.SLT_wy_user_grade);
        app.signIn("13800000001");

        // By start time, c's +3600 beats b's +7200.
        assertEquals(Arrays.asList("远而早的局", "近而晚的局"), themeList("饭", 0, Pbwy.SortTypes.ST_ActivityTime));
        // By trust score, c's post comes first after the grade above.
        assertEquals(Arrays.asList("远而早的局", "近而晚的局"), themeList("饭", 0, Pbwy.SortTypes.ST_TrustScore));
        // By distance from the filter's point, b's nearby post comes first.
        assertEquals(Arrays.asList("近而晚的局", "远而早的局"), themeList("饭", 0, Pbwy.SortTypes.ST_Distance));
    }

    @Test
    public void anActivityTimeListLoadsTheMeetupsAfterItsFirstFive() throws Exception {
        long b = app.addUser("13800000002", "Bob");
        app.addUser("13800000001", "Ann");
        try (Peer peer = app.peer(b)) {
            for (int i = 1; i <= 7; i++) {
                post(peer, "饭局" + i, "饭", Pbwy.GenderTypes.GT_All);
            }
        }
        app.signIn("13800000001");
        // Seven posts, but the first page holds five.
        assertEquals(5, themeList("饭", 0, Pbwy.SortTypes.ST_ActivityTime).size());
        // scrolled to the end of the first page
        AppTestRule.layOut(lastList, 8000);
        ((RecyclerView) lastList).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        List<String> titles = new ArrayList<>();
        AppTestRule.waitFor(() -> {
            titles.clear();
            collectTitles(AppTestRule.layOut(lastList, 8000), titles);
            return titles.size() >= 7;
        });
        // At least seven titles were collected, but the set must hold exactly the seven distinct
        // subjects. A row repeated across the page seam is tolerated, while a missing subject is
        // not.
        assertEquals(7, new HashSet<>(titles).size());
    }

    /** Ann signed in, with the location permissions, on MainActivity's Discover tab. */
    private ActivityController<MainActivity> openDiscover() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        app.signIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.navigation_discover).performClick();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void everyThemeTabShowsItsMeetupsWhateverTheOrderOfTaps() throws Exception {
        long b = app.addUser("13800000002", "Bob");
        app.addUser("13800000001", "Ann");
        // The index into themes is the tab position; tab 0 is the all-themes tab.
        String[] themes = {"全部", "吃喝", "玩乐", "棋牌", "运动", "出游", "游戏"};
        try (Peer peer = app.peer(b)) {
            // Posts are only for tabs 1, 2 and 6, so the other tabs would show nothing.
            for (int theme : new int[] {1, 2, 6}) {
                post(peer, themes[theme] + "的局", themes[theme], Pbwy.GenderTypes.GT_All);
            }
        }
        ActivityController<MainActivity> controller = openDiscover();
        View discover = controller.get().getSupportFragmentManager().findFragmentByTag(DiscoverFragment.class.getName()).getView();
        // The tab strip's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) discover.findViewById(R.id.tab_lay)).getChildAt(0);
        // The order revisits tab 0 after others, so a tab must show its own posts however it was
        // reached.
        for (int tab : new int[] {1, 0, 2, 6, 0}) {
            tabs.getChildAt(tab).performClick();
            // Tab 0 must list all three posts, given in natural string order because the collected
            // titles are sorted before comparing.
            List<String> expected = tab == 0 ? Arrays.asList("吃喝的局", "游戏的局", "玩乐的局") : Arrays.asList(themes[tab] + "的局");
            AppTestRule.waitFor(() -> {
                // Called only to lay the pager out so the tab's rows are bound. Its result is
                // ignored.
                WyChangeCityTest.shown(discover);
                List<String> titles = new ArrayList<>();
                // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>,
                // which picks out just this tab's page.
                collectTitles(controller.get().getSupportFragmentManager().findFragmentByTag(DiscoverFragment.class.getName())
                        .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView(), titles);
                titles.sort(null);
                return titles.equals(expected);
            });
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theFilterDialogsMenChoiceHidesAWomenOnlyMeetupInDiscover() throws Exception {
        long b = app.addUser("13800000002", "Bob");
        app.addUser("13800000001", "Ann");
        try (Peer peer = app.peer(b)) {
            post(peer, "女生饭局", "饭", Pbwy.GenderTypes.GT_Female);
            post(peer, "大家的饭局", "饭", Pbwy.GenderTypes.GT_All);
        }
        ActivityController<MainActivity> controller = openDiscover();
        View discover = controller.get().getSupportFragmentManager().findFragmentByTag(DiscoverFragment.class.getName()).getView();
        // Both posts show before filtering.
        AppTestRule.waitFor(() -> WyChangeCityTest.shown(discover).size() == 2);

        discover.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.man_type).performClick();
        // The men choice takes effect only on the define click, after which the women-only post
        // disappears.
        filter.findViewById(R.id.define).performClick();
        AppTestRule.waitFor(() -> WyChangeCityTest.shown(discover).equals(Arrays.asList("大家的饭局")));
        controller.pause().stop().destroy();
    }
}

