// Left out for now: needs RegisterActivity (branch start) in the build; passed on me + start. Goes to src/test/java/com/selreno/hyt/wedate/view/activity/.
package com.selreno.hyt.wedate.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.selreno.hyt.wedate.AppTestRule;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.network.presenter.ChatPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import www.dittor.chat.Pbct;
import www.dittor.chat.Pbuser;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    /** The password page as the settings page opens it, filled in and sent. */
    private Activity changePassword(String password) {
        // setup() takes the settings page through create, start and resume.
        MeSettingActivity settings = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
        settings.findViewById(R.id.modify).performClick();
        // The page is built from the intent the modify button started, so it gets the extras the
        // settings page put there.
        Activity page = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.til_mobile)).setText("13800000041");
        ((EditText) page.findViewById(R.id.til_code)).setText("1234");
        ((EditText) page.findViewById(R.id.til_pass)).setText(password);
        // One click submits the number, the code and the new password together.
        page.findViewById(R.id.btn_register).performClick();
        return page;
    }

    /**
     * Signs in from scratch by resetting the presenter and reconnecting, and returns only the
     * login status.
     */
    private Pbct.Errors signIn(String password) {
        ChatPresenter.reset();
        app.discover();
        app.connect();
        Pbuser.LoginResponse login = app.call(cb -> ChatPresenter.getInstance()
                .doLoginByPhonePassword("13800000041", "+86", AppTestRule.md5(password), cb));
        return login.getStatus();
    }

    @Test
    public void aChangesThePasswordThenTheOldOneFailsAndTheNewOneSignsIn() {
        // The new user's password is "pw", as the final assertion of the second test shows.
        long a = app.addUser("13800000041", "Alice");
        app.signIn("13800000041");
        Activity page = changePassword("newsecret");
        // the result panel's button closes the page once the server took the new password
        AppTestRule.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The button is tapped only after the dialog's progress bar has been hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.nextBtn).performClick();
        assertTrue(page.isFinishing());
        // The server now stores the MD5 of the new password.
        assertEquals(AppTestRule.md5("newsecret"), app.server.store().user(a).passwd);

        // The old password gets the Token status, the same one a wrong password gets.
        assertEquals(Pbct.Errors.Token, signIn("pw"));
        assertEquals(Pbct.Errors.None, signIn("newsecret"));
    }

    @Test
    public void anEmptyOrTooShortNewPasswordIsRefused() {
        long a = app.addUser("13800000041", "Alice");
        app.signIn("13800000041");
        changePassword("");
        // An empty password gets the first refusal toast and seven characters get the second; nine
        // characters ("newsecret") pass in the first test.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        changePassword("1234567");
        assertEquals("密码位数不足", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server.
        assertEquals(AppTestRule.md5("pw"), app.server.store().user(a).passwd);
    }
}
