/*
 * Checks two behaviours the account jobs depend on: the SMS button counts down only after the
 * server has sent a code, and a token taken over by a second sign-in sends the person back to
 * login. The server is stored in UserAccountJobsTest.server, so the shared helpers there
 * (signedOutParent, loginCode, users) work against this test's server. Time for the count-down is
 * advanced with Robolectric's main-looper clock rather than waited out.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the account jobs rest on: the SMS button's count-down and the server's codes as the person reads them. */
@RunWith(RobolectricTestRunner.class)
public class UserChecksTest {

    @Before
    public void setUp() throws Exception {
        // The helpers in UserAccountJobsTest read this static field, so it must be set before any
        // of them is called.
        UserAccountJobsTest.server = TestApp.startServer();
        TestApp.resetApp();
    }

    @After
    public void tearDown() {
        UserAccountJobsTest.server.stop();
    }

    @Test
    public void smsButtonCountsDownOnlyAfterACodeWasSent() throws Exception {
        // An unknown phone: the server's refusal is shown in words and the button stays usable.
        Activity smsLogin = Robolectric.buildActivity(UserSmsCodeLoginActivity.class).setup().get();
        Button button = (Button) smsLogin.findViewById(R.id.btn_get_sms_code);
        // A newly made number has never been registered, so the server refuses to send a code to
        // it.
        UserAccountJobsTest.type(smsLogin, R.id.et_phone_number, UserAccountJobsTest.newPhone());
        button.performClick();
        assertTrue(UserAccountJobsTest.waitForDialog().contains("[15004]" + smsLogin.getString(R.string.get_sms_code_error_user_not_exists)));
        // The button stays enabled after the refusal, so it did not start counting down.
        assertTrue(button.isEnabled());

        String phone = UserAccountJobsTest.signedOutParent();
        // signedOutParent reset the app, so a new screen is built, and it fills in the kept phone.
        smsLogin = Robolectric.buildActivity(UserSmsCodeLoginActivity.class).setup().get();
        Button sent = (Button) smsLogin.findViewById(R.id.btn_get_sms_code);
        sent.performClick();
        assertTrue(TestApp.waitUntil(() -> !sent.isEnabled()));
        // The server really issued a code, so the disabled button matches a send that succeeded.
        assertTrue(UserAccountJobsTest.server.smsCode(phone, "4") != null);
        // Moves the main looper's clock 30 seconds forward at once, which runs the count-down's
        // scheduled steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        int left = Integer.parseInt(sent.getText().toString());
        // After 30 seconds the label reads between 26 and 30, which allows for timing slack at the
        // start.
        assertTrue("seconds left: " + left, left > 25 && left < 31);
        assertFalse(sent.isEnabled());
        // With 61 seconds passed in total, the count-down has ended and the button shows its
        // normal label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(sent.isEnabled());
        assertEquals(smsLogin.getString(R.string.smscode), sent.getText().toString());
    }

    @Test
    public void tokenTakenOverElsewhereSendsToLogin() throws Exception {
        String phone = TestApp.signInWithWatch(UserAccountJobsTest.server);
        String stale = UserAccountJobsTest.users().getCurrentUserInfo().getToken();
        // That second sign-in gives the server a new token, so the token saved earlier no longer
        // counts.
        assertEquals(10000, UserAccountJobsTest.loginCode(phone, TestApp.PASSWORD));   // signed in again elsewhere
        // The stale token is written back to the kept value, so the app reloads it after the reset
        // and sends it with the next request.
        SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_TOKEN", stale);
        TestApp.resetApp();

        Activity modifyPwd = Robolectric.buildActivity(UserModifyPasswordActivity.class).setup().get();
        UserAccountJobsTest.type(modifyPwd, R.id.et_old_password, TestApp.PASSWORD);
        UserAccountJobsTest.type(modifyPwd, R.id.et_new_password, "changed9");
        modifyPwd.findViewById(R.id.iv_toolbar_confirm).performClick();
        // The server refuses the stale token. The dialog is then read by hand rather than with
        // shownDialog, because its buttons are still needed.
        assertTrue(TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        TestApp.collectTexts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("[10002]" + modifyPwd.getString(R.string.server_error_invalid_token)));

        // The negative button takes the person to login: the screen closes, the token is cleared,
        // and the password is still valid on the server.
        dialog.findViewById(R.id.btn_negative).performClick();
        assertTrue(modifyPwd.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        assertEquals("", SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_TOKEN", "x"));
        assertEquals(10000, UserAccountJobsTest.loginCode(phone, TestApp.PASSWORD));
    }
}
