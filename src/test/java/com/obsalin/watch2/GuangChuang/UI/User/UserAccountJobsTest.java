/*
 * Drives each account job through the app's own screens against a BackendServer started fresh for
 * every test: registering, logging in by password or SMS code, resetting and changing the
 * password, changing the phone, editing the profile and logging out. A screen that another screen
 * starts is caught with TestApp.nextStarted and then opened by hand. Where a screen returns a
 * result, the result is handed back with Robolectric's receiveResult, because Robolectric does not
 * run started activities by itself. Outcomes are checked on screen and also as the status code the
 * server gives. That code comes from a model request (loginCode) or from a raw HTTP call that
 * carries a token (statusWithToken). The static server and the package-level helpers are shared
 * with UserChecksTest, which sets server in its own setUp before it calls them.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.User.UserInfo;
import com.obsalin.watch2.GuangChuang.Model.User.UserModel;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Setting.AppStartActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifyHeadImageActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Encode;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** The account jobs, each from the app's own screens against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountJobsTest {

    /** A fresh stand-in for each test: its first watch can be bound by one parent only. */
    static BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before resetApp, so the reset app comes up with the new server already
        // running.
        server = TestApp.startServer();
        TestApp.resetApp();
    }

    @After
    public void tearDown() {
        // Each test stops its own server, so accounts and bound watches do not carry over from one
        // test to the next.
        server.stop();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // The login screen stays alive for the whole test, because the registration result is
        // delivered back into it at the end.
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        clickText(login, R.string.regist);
        // The intent is kept so that receiveResult can match the result to this request.
        Intent registIntent = TestApp.nextStarted();
        UserRegistActivity regist = (UserRegistActivity) TestApp.open(registIntent);

        // A mistake the screen catches: asking for a code without a phone.
        Button smsButton = (Button) regist.findViewById(R.id.btn_get_sms_code);
        // Nothing has been typed yet, so the screen refuses this on its own, and shownDialog then
        // clears the dialog.
        smsButton.performClick();
        assertTrue(shownDialog().contains(regist.getString(R.string.phone_number_cannot_be_empty)));

        // Head image from the chooser: the fourth system face.
        regist.findViewById(R.id.iv_headimg).performClick();
        Intent chooseIntent = TestApp.nextStarted();
        Activity chooser = TestApp.open(chooseIntent);
        clickRow(chooser, R.id.rv_headimage_system, 3);
        chooser.findViewById(R.id.iv_toolbar_confirm).performClick();
        // Robolectric does not pass the chooser's result back by itself, so the chooser's result
        // intent is fed into the registration screen here.
        shadowOf(regist).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // newPhone makes the number unique per run, so the registration cannot collide with an
        // earlier account.
        String phone = newPhone();
        type(regist, R.id.et_phone_number, phone);
        smsButton.performClick();
        // The button turning disabled is the sign that a code was actually sent (UserChecksTest
        // shows it stays enabled when the server refuses). The server is only asked for the code
        // after that.
        assertTrue(TestApp.waitUntil(() -> !smsButton.isEnabled()));
        // The code is whatever the server issued for this phone, so the test never hardcodes it.
        type(regist, R.id.et_sms_code, server.smsCode(phone, "1"));
        type(regist, R.id.et_password, "first123");
        type(regist, R.id.et_nickname, "Dad");
        clickText(regist, R.string.regist);
        // A failure here reports the text of any dialog left open instead of a bare timeout.
        assertFinishes(regist);
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());

        // Back at login with the new phone and password filled in.
        shadowOf(login).receiveResult(registIntent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
        assertEquals(phone, text(login, R.id.et_phone_number));
        clickText(login, R.string.h7_login);
        assertFinishes(login);
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        UserInfo user = users().getCurrentUserInfo();
        assertEquals("Dad", user.getName());
        // Row 3 in the chooser maps to index 3 of SYSTEM_HEADIMAGE_URL, so the face picked in the
        // grid is the URL that was saved.
        assertEquals(AppConstUI.SYSTEM_HEADIMAGE_URL[3], user.getHeadImage());
    }

    @Test
    public void logInWithPassword() throws Exception {
        // signedOutParent leaves only the phone kept, so a correct login here proves the account
        // exists on the server and not just in local storage.
        String phone = signedOutParent();
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(phone, text(login, R.id.et_phone_number));

        type(login, R.id.et_password, "wrong99");
        clickText(login, R.string.h7_login);
        // waitForDialog is used rather than shownDialog, because the refusal comes from the server
        // and arrives later; 12102 is paired with the wrong-password text.
        assertTrue(waitForDialog().contains("[12102]" + login.getString(R.string.login_error_password)));

        type(login, R.id.et_password, TestApp.PASSWORD);
        clickText(login, R.string.h7_login);
        assertFinishes(login);
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

        // Token and watch list are kept for the next start.
        TestApp.resetApp();
        assertFalse(users().getCurrentUserInfo().getToken().isEmpty());
        // The watch list was emptied in signedOutParent, so the current watch being 20001 again
        // means the login stored a fresh list.
        assertEquals("20001", AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo().getId());
    }

    @Test
    public void smsCodeLoginSetNewPasswordAndReset() throws Exception {
        String phone = signedOutParent();
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        clickText(login, R.string.smscode_login);
        // No phone is typed on this screen, so the code request below relies on the phone that was
        // kept.
        Activity smsLogin = TestApp.open(TestApp.nextStarted());

        clickText(smsLogin, R.string.h7_login);
        assertTrue(shownDialog().contains(smsLogin.getString(R.string.sms_code_cannot_be_empty)));

        smsLogin.findViewById(R.id.btn_get_sms_code).performClick();
        assertTrue(TestApp.waitUntil(() -> !smsLogin.findViewById(R.id.btn_get_sms_code).isEnabled()));
        // If the app skipped the code request, the server would have no code for this phone and
        // the test would fail here.
        type(smsLogin, R.id.et_sms_code, server.smsCode(phone, "4"));
        clickText(smsLogin, R.string.h7_login);
        assertFinishes(smsLogin);
        assertFalse(users().getCurrentUserInfo().getToken().isEmpty());

        // After an SMS login the app opens a set-new-password screen, and this test catches that
        // screen next.
        Activity setNew = TestApp.open(TestApp.nextStarted());
        type(setNew, R.id.et_password, "second22");
        setNew.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertFinishes(setNew);
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        // A direct sign-in through the model with the new password returns 10000, so the new
        // password reached the server.
        assertEquals(10000, loginCode(phone, "second22"));

        // Forgot password, from the login screen: a wrong code is refused, the issued one resets it.
        login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        clickText(login, R.string.forget_password);
        Activity reset = TestApp.open(TestApp.nextStarted());
        type(reset, R.id.et_phone_number, phone);
        reset.findViewById(R.id.btn_get_sms_code).performClick();
        assertTrue(TestApp.waitUntil(() -> !reset.findViewById(R.id.btn_get_sms_code).isEnabled()));
        String code = server.smsCode(phone, "3");
        // Builds a four-digit code that never matches the issued one: for example, "0123" becomes
        // "0124", and "9999" wraps to "0000" through % 10000 and %04d.
        type(reset, R.id.et_sms_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        type(reset, R.id.et_password, "third333");
        reset.findViewById(R.id.iv_toolbar_confirm).performClick();
        // The wrong code is refused with 13401 and the screen stays open, so the right code can
        // then be tried on the same screen.
        assertTrue(waitForDialog().contains("[13401]"));
        type(reset, R.id.et_sms_code, code);
        reset.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertFinishes(reset);
        // The old password now fails with 12102 and the reset one succeeds, so the reset replaced
        // the password on the server.
        assertEquals(12102, loginCode(phone, "second22"));
        assertEquals(10000, loginCode(phone, "third333"));
    }

    @Test
    public void changePasswordAndPhone() throws Exception {
        String phone = TestApp.signInWithWatch(server);
        Activity modifyPwd = Robolectric.buildActivity(UserModifyPasswordActivity.class).setup().get();
        type(modifyPwd, R.id.et_old_password, TestApp.PASSWORD);
        // "abc" is three characters, below the 6 to 16 range the dialog names, so the screen
        // refuses it without asking the server.
        type(modifyPwd, R.id.et_new_password, "abc");
        modifyPwd.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(shownDialog().contains(modifyPwd.getString(R.string.new_password_must_within_6_16)));
        type(modifyPwd, R.id.et_new_password, "changed9");
        modifyPwd.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertFinishes(modifyPwd);

        // A number not yet registered is used, so the server will accept it as the new phone.
        String newPhone = newPhone();
        Activity modifyPhone = Robolectric.buildActivity(UserModifyPhoneActivity.class).setup().get();
        type(modifyPhone, R.id.et_new_phone_number, newPhone);
        modifyPhone.findViewById(R.id.btn_get_sms_code).performClick();
        assertTrue(TestApp.waitUntil(() -> !modifyPhone.findViewById(R.id.btn_get_sms_code).isEnabled()));
        type(modifyPhone, R.id.et_password, "changed9");
        // The password is filled but the SMS code is not, so the refusal below is caused only by
        // the missing code.
        modifyPhone.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(shownDialog().contains(modifyPhone.getString(R.string.empty_smscode_hint)));
        type(modifyPhone, R.id.et_sms_code, server.smsCode(newPhone, "5"));
        modifyPhone.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertFinishes(modifyPhone);
        assertEquals(newPhone, users().getCurrentUserInfo().getPhone());

        // These three results split the two changes: the old phone no longer signs in, the new
        // phone refuses the old password, and only the new phone with the new password gets 10000.
        assertEquals(12103, loginCode(phone, "changed9"));
        assertEquals(12102, loginCode(newPhone, TestApp.PASSWORD));
        assertEquals(10000, loginCode(newPhone, "changed9"));
    }

    /**
     * NATIVE graphics mode makes bitmaps decode real pixels, which the centre-pixel comparison
     * below depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileEditsShowAndSurviveRestart() throws Exception {
        String phone = TestApp.signInWithWatch(server);
        SharedPreferenceUtil.commitString(AppConst.LANGUAGE, AppConst.LANGUAGE_EN);   // as the app setting keeps it
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        clickRow(info, R.id.rv_user_info, 0);
        Activity nickname = TestApp.open(TestApp.nextStarted());
        // The "!" breaks the allowed characters, while "Mum2" below passes.
        type(nickname, R.id.et_new_nickname, "Mum!");
        nickname.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(shownDialog().contains(nickname.getString(R.string.user_nickname_must_be_chinese_english_number)));
        type(nickname, R.id.et_new_nickname, "Mum2");
        nickname.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertFinishes(nickname);

        clickText(info, R.string.headimage);
        Intent headIntent = TestApp.nextStarted();
        assertEquals(ModifyHeadImageActivity.class.getName(), headIntent.getComponent().getClassName());
        Activity head = TestApp.open(headIntent);
        // Row 5 is the sixth face, so it matches SYSTEM_HEADIMAGE_URL[5] and drawable face_06,
        // both checked after the restart.
        clickRow(head, R.id.rv_headimage_system, 5);
        head.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertFinishes(head);

        clickRow(info, R.id.rv_user_info, 1);
        Activity relation = TestApp.open(TestApp.nextStarted());
        // Latin letters are refused because the custom relation must be Chinese. Picking row 1 of
        // the preset list instead gives the mother string checked below.
        type(relation, R.id.et_custom_relation_with_child, "Mum");
        relation.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(shownDialog().contains(relation.getString(R.string.relation_must_be_chinese)));
        clickRow(relation, R.id.rv_relation_with_child, 1);
        relation.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertFinishes(relation);

        String mother = info.getString(R.string.mother);
        assertTrue(texts(info).containsAll(Arrays.asList("Mum2", mother, phone)));

        // A restart reads what was kept; the stand-in hands the same back.
        TestApp.resetApp();
        // The watch list is fetched from the server again after the reset and before the info
        // screen is rebuilt.
        ResRequest rr = new ResRequest();
        TestApp.await(rr, AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr));
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertTrue(texts(info).containsAll(Arrays.asList("Mum2", mother, phone)));
        assertEquals(AppConstUI.SYSTEM_HEADIMAGE_URL[5], users().getCurrentUserInfo().getHeadImage());
        // the chosen face's picture loads, the same as the grid's face_06
        ImageView face = info.findViewById(R.id.riv_headimage);
        Bitmap want = BitmapFactory.decodeResource(info.getResources(), R.drawable.face_06);
        // Only the centre pixel is compared. The wait lasts until the image view holds a bitmap
        // whose centre matches that of face_06 decoded locally.
        assertTrue(TestApp.waitUntil(() -> face.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) face.getDrawable()).getBitmap()) == centre(want)));
        // Signing in again replaces the current user with the server's copy, so the two checks
        // that follow read what the server stored and not local values.
        assertEquals(10000, loginCode(phone, TestApp.PASSWORD));
        UserInfo fromServer = users().getCurrentUserInfo();
        assertEquals("Mum2", fromServer.getName());
        assertEquals(AppConstUI.SYSTEM_HEADIMAGE_URL[5], fromServer.getHeadImage());
    }

    @Test
    public void logOut() throws Exception {
        String phone = TestApp.signInWithWatch(server);
        String token = users().getCurrentUserInfo().getToken();
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        clickText(info, R.string.logout);
        // The latest dialog is the log-out confirmation, and its positive button carries out the
        // log-out.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive).performClick();
        assertFinishes(info);
        assertEquals(UserLoginActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        // The default "x" tells an absent key apart from an empty one, so this shows the token was
        // written as empty.
        assertEquals("", SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_TOKEN", "x"));
        assertEquals(phone, users().getCurrentUserInfo().getPhone());
        // The old token is now refused with 10002, the code the app pairs with an invalid token,
        // so the server ended the session as well.
        assertEquals(10002, statusWithToken(token));

        TestApp.resetApp();
        // On a cold start with no token, the start screen finishes and goes straight to login.
        Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertFinishes(splash);
        assertEquals(UserLoginActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    // ---- support ----

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Every call goes through the AppManager singleton, so a resetApp in between makes later calls
     * reach the fresh model.
     */
    static UserModel users() {
        return AppManager.getInstance().getUserModel();
    }

    static String newPhone() {
        // For a non-negative nanoTime the remainder lies between 0 and 89999998, so the suffix
        // always has 8 digits. For example, a remainder of 1234567 gives "13711234567".
        return "137" + (10000000 + (int) (System.nanoTime() % 89999999));
    }

    /** A registered parent with a bound watch, signed out on this phone (nothing kept but the phone). */
    static String signedOutParent() throws Exception {
        String phone = TestApp.signInWithWatch(server);
        // Clears everything but the phone and empties the watch list before the reset, so the
        // restarted app sees a signed-out parent with no watch.
        users().clearNotificationsAndUserInfoExceptPhone();
        AppManager.getInstance().getWatchManagerModel().setWatchInfoList(Collections.<WatchInfo>emptyList());
        TestApp.resetApp();
        return phone;
    }

    /** The stand-in's answer to a sign-in with this phone and password, through the app's model. */
    static int loginCode(String phone, String password) {
        ResRequest rr = new ResRequest();
        // The password goes through Encode.encryptUseDES3 as the model expects it. finishCode is
        // read only after await has returned.
        TestApp.await(rr, users().requestResLogin(rr, phone, Encode.encryptUseDES3(password, "test"), "", "conceptech"));
        return rr.finishCode;
    }

    /** Waits for the screen to close itself; if it stays, fails with the dialog it shows. */
    static void assertFinishes(Activity activity) {
        if (!TestApp.waitUntil(activity::isFinishing)) {
            // shownDialog also dismisses the dialog it reports, so a failure leaves no dialog
            // open.
            throw new AssertionError(activity.getClass().getSimpleName() + " stayed open: " + shownDialog());
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and a null error if the screen
        // has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int centre(Bitmap bitmap) {
        // Reads the pixel at the middle; for a 100 by 80 bitmap that is (50, 40).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static List<String> texts(Activity activity) {
        // Waits on a condition that is true at once before the view tree is read.
        TestApp.waitUntil(() -> true);
        List<String> out = new ArrayList<>();
        TestApp.collectTexts(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** Clicks what a person taps to reach this text: the text itself or the row holding it. */
    static void clickText(Activity activity, int stringId) {
        // Searches the whole window, so the first match in depth-first order wins if the text
        // appears twice.
        View view = find(activity.getWindow().getDecorView(), activity.getString(stringId));
        assertNotNull("no clickable " + activity.getString(stringId), view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Walks from the matching text up through its parents and returns the first view that
            // takes clicks, which may be the text itself.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable() || v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        // A match with no clickable parent falls through to here, so the search goes on through
        // the siblings that follow.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickRow(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // If the row never appears, the wait ends and the next line fails with a null error.
        TestApp.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The texts of the confirm dialog on screen (then closed), or "" when none is showing. */
    static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a ConfirmDialog that is still showing counts. An empty result makes a later
        // contains check fail whenever the expected text is not empty.
        if (!(dialog instanceof ConfirmDialog) || !dialog.isShowing()) {
            return "";
        }
        List<String> out = new ArrayList<>();
        TestApp.collectTexts(dialog.getWindow().getDecorView(), out);
        // Dismissing stops the same dialog from being read again by the next check, since it no
        // longer shows.
        dialog.dismiss();
        return String.join(" ", out);
    }

    static String waitForDialog() {
        // If the wait runs out, shownDialog still runs and returns "" when no confirm dialog is
        // showing.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        return shownDialog();
    }

    /** The result code the stand-in gives a signed-in request carrying this token. */
    static int statusWithToken(String token) throws Exception {
        // Sends a plain GET to the user icon endpoint, outside the app's own request code, so only
        // the token header decides how the server answers.
        HttpURLConnection http = (HttpURLConnection) new URL(AppConstServer.GET_USER_GETICON + "?type=1").openConnection();
        http.setRequestProperty("token", token);
        try (InputStream in = http.getInputStream()) {
            // The whole body is read as UTF-8 and the int "status" field is returned.
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)).getIntValue("status");
        }
    }
}
