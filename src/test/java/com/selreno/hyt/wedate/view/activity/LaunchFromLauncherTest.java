/*
 * Starts the app from the launch intent of its manifest, as the launcher would, and checks which
 * screen follows the first activity. launch() builds that activity, waits for it to start another,
 * and returns that intent. open() checks the intent's class and builds that screen. Every
 * controller goes through setup(), which records it in the shared opened list so the After hook
 * can tear them all down. visibleTexts walks a screen's view tree to collect the texts a user
 * would actually see.
 */
package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app started as Android starts it, from its launcher, against the stand-in server; prints the texts of the
 * screen it reaches, for a new user and for a signed-in one.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFromLauncherTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    /** The screens a test opened; closed after it, so none of them gets the next test's events. */
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        closeAll();
    }

    /**
     * Tears down newest first, the reverse of opening order, then empties the list. The list is
     * static and would otherwise carry controllers into later tests.
     */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    @Test
    public void aNewInstallReachesTheGuideThenLogin() {
        Activity guide = open(launch(), GuideActivity.class);
        print("new user", guide);
        assertTrue(visibleTexts(guide).contains(guide.getString(R.string.guide_banner_title_one)));
        // The phone option on the guide starts the login screen, which the next line opens from
        // the guide's started intent.
        guide.findViewById(R.id.for_phone).performClick();
        Activity login = open(shadowOf(guide).getNextStartedActivity(), LoginActivity.class);
        print("new user, phone login", login);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void aSavedLoginSkipsTheLoginScreen() {
        long uid = app.addUser("13800000002", "Ann");
        app.signIn("13800000002");
        // the app closed: nothing in memory, the login saved
        ChatPresenter.reset();
        APP.Companion.setUserInfo(null);

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, APP.Companion.getUserInfo().getUid());
        print("signed-in user", open(next, MainActivity.class));
    }

    /** Starts the launcher activity of the app's manifest and returns the screen it opens. */
    static Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent only names its component, so activityClass turns that name into a
        // class for Robolectric. Going through setup registers the splash controller for teardown
        // as well.
        Activity splash = setup(Robolectric.buildActivity(activityClass(intent), intent));
        // The first screen starts the next one asynchronously. Peeking does not consume the
        // intent, so the wait can poll, and the next line then takes it.
        AppTestRule.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A ClassNotFoundException means the manifest names an activity that is not on the
            // test classpath, so it fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    /** Opens the screen of the intent, which must be of the given class. */
    static <T extends Activity> T open(Intent intent, Class<T> cls) {
        // Fails with both class names before any activity is built if the started screen is not
        // the expected one.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return setup(Robolectric.buildActivity(cls, intent));
    }

    static <T extends Activity> T setup(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view is skipped together with all its children when it or an ancestor is not shown, or
        // when no part of it lies on screen, so hidden or clipped texts are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty text views add nothing. TextView subclasses such as buttons are collected here
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(String who, Activity screen) {
        // Prints the label, an arrow, the screen's simple class name, then the list of visible
        // texts.
        System.out.println(who + " -> " + screen.getClass().getSimpleName() + ": " + visibleTexts(screen));
    }
}
