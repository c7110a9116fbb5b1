/*
 * Robolectric tests of the way into the app: registering, signing in, login errors, logout,
 * password reset and a deep link. Screens start from the launcher intent through
 * LaunchFromLauncherTest.launch and open, and closeScreens closes them after each test.
 * loginScreen walks from the guide page to login. toastText reads a toast's text from its custom
 * view when there is one, and clickButton with findButton presses a dialog button by its label.
 */
package com.selreno.hyt.wedate.view.activity;

import static com.selreno.hyt.wedate.view.activity.LaunchFromLauncherTest.launch;
import static com.selreno.hyt.wedate.view.activity.LaunchFromLauncherTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.Constant;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;
import com.selreno.hyt.wedate.tools.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The way in: register, sign in, a wrong password, sign out; each started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * Runs after each test so screens opened through launch and open do not stay open into the
     * next test.
     */
    @After
    public void closeScreens() {
        LaunchFromLauncherTest.closeAll();
    }

    private LoginActivity loginScreen() {
        // The launcher's first screen is taken as the guide page; its phone button leads to the
        // login screen.
        GuideActivity guide = open(launch(), GuideActivity.class);
        guide.findViewById(R.id.for_phone).performClick();
        return open(shadowOf(guide).getNextStartedActivity(), LoginActivity.class);
    }

    @Test
    public void registeringANewUserSignsInAndOpensMain() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = open(shadowOf(login).getNextStartedActivity(), RegisterActivity.class);
        ((EditText) register.findViewById(R.id.til_mobile)).setText("13800000003");
        TextView getCode = register.findViewById(R.id.get_mob);
        getCode.performClick();
        // The get-code label changing to its countdown text shows the code request was answered
        // before the form is filled.
        AppTestRule.waitFor(() -> getCode.getText().toString().startsWith("倒计时"));
        ((EditText) register.findViewById(R.id.til_code)).setText("5678");
        ((EditText) register.findViewById(R.id.til_pass)).setText("secret123");
        register.findViewById(R.id.btn_register).performClick();
        RegisterInfoActivity info = open(shadowOf(register).getNextStartedActivity(), RegisterInfoActivity.class);

        ((EditText) info.findViewById(R.id.input_name)).setText("Neo");
        info.findViewById(R.id.gender_lay).performClick();
        // The gender dialog is confirmed by its own button text, the birthday dialog by the
        // platform's OK string.
        clickButton(ShadowDialog.getLatestDialog(), "确定");
        info.findViewById(R.id.birthday_lay).performClick();
        clickButton(ShadowDialog.getLatestDialog(), info.getString(android.R.string.ok));
        info.findViewById(R.id.add_img).performClick();
        File photo = File.createTempFile("avatar", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // PictureSelector.putIntentResult wraps the one LocalMedia as the picker's result data.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(photo.getPath(), "image/jpeg"))));
        info.findViewById(R.id.logo_in).performClick();

        // peek waits without consuming, so the same intent can be taken and checked next.
        AppTestRule.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // The store, the in-app user info and the saved uid preference must all name the new user.
        long uid = app.server.store().userByPhone("+86", "13800000003").uid;
        assertEquals("Neo", app.server.store().user(uid).name);
        // Gender is expected to be 1 after the gender dialog was confirmed without a change.
        assertEquals(1, app.server.store().user(uid).gender);
        assertEquals(uid, APP.Companion.getUserInfo().getUid());
        // The preference is read with a 0L default and unboxed through Long, so a missing uid
        // fails the comparison.
        assertEquals(uid, (long) (Long) AppPrefs.INSTANCE.get(Constant.UID_NAME, 0L));
    }

    @Test
    public void anEmptyFieldWeChatOrAWrongPasswordStaysOnLoginWithItsMessage() {
        app.addUser("13800000004", "Bob");
        LoginActivity login = loginScreen();
        // With both fields empty, login is refused with the phone-number toast.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号不正确", toastText());
        // The second sign-in button is pressed with no matching app on the test device, and its
        // toast text is checked.
        login.findViewById(R.id.btn_wechat).performClick();
        assertEquals("未安装微信程序", toastText());

        ((EditText) login.findViewById(R.id.til_mobile)).setText("13800000004");
        ((EditText) login.findViewById(R.id.til_pass)).setText("wrongpw");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password must keep the screen open, start nothing and save no token.
        AppTestRule.waitFor(() -> "密码错误".equals(toastText()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppPrefs.INSTANCE.contains(Constant.TOKEN_NAME));
    }

    @Test
    public void logoutClearsTheSavedTokenAndTheNextStartDoesNotSignIn() {
        // The user is added with AppTestRule.md5 of the password, so the typed plain password must
        // match after hashing.
        app.server.store().addUser("+86", "13800000005", AppTestRule.md5("secret1"), "Cy");
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.til_mobile)).setText("13800000005");
        ((EditText) login.findViewById(R.id.til_pass)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // A started next screen marks a finished sign-in.
        AppTestRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        APP.Companion.getInstance().logout();
        ChatPresenter.reset();
        assertFalse(AppPrefs.INSTANCE.contains(Constant.TOKEN_NAME));
        assertNull(APP.Companion.getUserInfo());
        // A new launch after logout lands on the guide page again.
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        long uid = app.addUser("13800000006", "Di");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_forget).performClick();
        RegisterActivity reset = open(shadowOf(login).getNextStartedActivity(), RegisterActivity.class);
        ((EditText) reset.findViewById(R.id.til_mobile)).setText("13800000006");
        ((EditText) reset.findViewById(R.id.til_code)).setText("5678");
        ((EditText) reset.findViewById(R.id.til_pass)).setText("newsecret");
        reset.findViewById(R.id.btn_register).performClick();

        // The result dialog is taken right away; its message is polled until it equals the success
        // string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.callback_text);
        AppTestRule.waitFor(() -> reset.getString(R.string.string_mod_passwd_ok).contentEquals(message.getText()));
        // The stored password must become the hash of the new one.
        assertEquals(AppTestRule.md5("newsecret"), app.server.store().user(uid).passwd);
    }

    @Test
    public void aLinksGroupUidAndInviterAreKeptUntilAPlainStart() {
        Context context = RuntimeEnvironment.getApplication();
        // The link is built from the app's own scheme and host strings, with query, uid and
        // inviter parameters.
        Uri link = Uri.parse(context.getString(R.string.app_scheme) + "://" + context.getString(R.string.app_host)
                + "/?query=OpenUserInfo&uid=5&inviter=7");
        // Opening the splash screen with the link saves each parameter in AppPrefs under its own
        // key.
        LaunchFromLauncherTest.setup(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)));
        assertEquals("OpenUserInfo", AppPrefs.INSTANCE.get("sp_browse_group", ""));
        assertEquals("5", AppPrefs.INSTANCE.get("sp_browse_uid", ""));
        assertEquals("7", AppPrefs.INSTANCE.get("sp_browse_inviter", ""));

        // A plain launch afterwards must remove all three keys.
        launch();
        assertFalse(AppPrefs.INSTANCE.contains("sp_browse_group"));
        assertFalse(AppPrefs.INSTANCE.contains("sp_browse_uid"));
        assertFalse(AppPrefs.INSTANCE.contains("sp_browse_inviter"));
    }

    /** The text of the last toast (most of the app's toasts have their own view). */
    private static String toastText() {
        // Falls back to the shadow's stored toast text when there is no toast or it has no custom
        // view; otherwise reads the message TextView inside that view.
        return ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null
                ? ShadowToast.getTextOfLatestToast()
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static void clickButton(Dialog dialog, String text) {
        // findButton returns null when no label matches, so a missing button fails here with a
        // NullPointerException.
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        button.performClick();
    }

    /**
     * Depth-first with the view itself checked before its children; the first Button in child
     * order whose text equals the given text is returned.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
