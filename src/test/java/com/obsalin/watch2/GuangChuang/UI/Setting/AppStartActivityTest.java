/*
 * Robolectric tests of the splash screen's start: it asks the BackendServer for the version, shows
 * an update offer when the server's version is higher, and otherwise starts login or the main
 * screen depending on whether a login token is saved. One server serves the whole class, each test
 * resets the app first, and versionCode goes back to 1 after each test because it is static.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.User.UserLoginActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The start: the splash asks the stand-in for the version, offers a newer one, then routes by the saved token. */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestApp.resetApp();
    }

    @After
    public void tearDown() {
        BackendServer.versionCode = 1;
    }

    private AppStartActivity start() {
        final AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Waits for either outcome: the splash finishes after routing, or an update dialog
        // appears.
        assertTrue(TestApp.waitUntil(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null));
        return splash;
    }

    @Test
    public void withoutTokenRoutesToLogin() {
        start();
        // Version 1 matches the app's, so no offer is shown.
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = TestApp.nextStarted();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withTokenRoutesToMain() throws Exception {
        SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_TOKEN", "saved-token");
        // The token is committed before the reset so the splash finds it saved when it starts.
        TestApp.resetApp();
        start();
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void higherVersionIsOfferedBeforeRouting() {
        BackendServer.versionCode = 2;
        BackendServer.versionName = "2.0";
        AppStartActivity splash = start();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // While the offer shows, the splash stays open and routing waits for the answer.
        assertTrue(!splash.isFinishing());
        List<String> texts = new ArrayList<>();
        TestApp.collectTexts(offer.getWindow().getDecorView(), texts);
        // On failure, the assertion message lists the dialog's texts.
        assertTrue(texts.toString(), String.join(" ", texts).contains("2.0"));

        // the stand-in serves no package, so the download fails and the start goes on to login
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The positive button accepts the offer and starts the download.
        offer.findViewById(R.id.btn_positive).performClick();
        assertTrue(TestApp.waitUntil(splash::isFinishing));
        assertEquals(UserLoginActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }
}
