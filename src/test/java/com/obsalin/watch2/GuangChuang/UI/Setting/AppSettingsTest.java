/*
 * Robolectric tests that drive the settings, about, feedback, help, privacy and version screens
 * against a BackendServer started fresh for each test and signed in with a watch. Each test opens
 * an activity through Robolectric, clicks its views, takes the next started intent from TestApp
 * and checks the window's texts joined with " | ". The language cases go through pickLanguage,
 * which turns the app's process exit into a return value, and TestApp.resetApp then acts as the
 * restart. BackendServer's version and package fields are static and shared, so tearDown puts them
 * back.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Map.OffLineMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import backend.BackendServer;

/**
 * The app's own settings: its language (kept across a restart), the entries to offline maps and
 * about; about's information, feedback, help and privacy pages and the app's version with its
 * update check.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server instance.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        // Signing in talks to the server started above, so it must come after startServer.
        TestApp.signInWithWatch(server);
    }

    @After
    public void tearDown() {
        server.stop();
        // These fields are static on BackendServer and outlive the server instance;
        // versionAndUpdate changes them, so version 1, "1.0" and no package are restored for the
        // next test.
        BackendServer.versionCode = 1;
        BackendServer.versionName = "1.0";
        BackendServer.apkFile = "";
    }

    /**
     * Joins the texts of the most recently shown dialog's window, so it reads whichever prompt the
     * last click raised.
     */
    private static String dialogTexts() {
        return TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static AppSetActivity openAppSet() {
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // and read at once.
        return Robolectric.buildActivity(AppSetActivity.class).setup().get();
    }

    /** The app ends its process after a language change (System.exit), which here ends as this. */
    private static final class ProcessEnded extends SecurityException {
    }

    /** Picks the language in the list the screen offers; true if the app then ended its process. */
    private static boolean pickLanguage(AppSetActivity set, int position) throws Exception {
        // The picker's intent is kept so its result can be delivered later as the answer to this
        // same request.
        set.findViewById(R.id.ll_choose_language).performClick();
        Intent pick = TestApp.nextStarted();
        Activity select = TestApp.open(pick);
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.rv_select);
        // Rows as the tests use them: 0 follows the system, 1 is the language in use at start, 2
        // is English.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        select.findViewById(R.id.iv_toolbar_confirm).performClick();
        SecurityManager before = System.getSecurityManager();
        // checkExit throws ProcessEnded so System.exit becomes an exception caught below;
        // checkPermission is empty so every other check passes, including putting the old manager
        // back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessEnded();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // Handing the picker's result code and intent back to the settings screen makes the
            // app apply the choice; a normal return means it never called exit.
            shadowOf(set).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            return false;
        } catch (ProcessEnded e) {
            return true;
        } finally {
            // Restored in finally so the exit trap ends with this call, whether or not the app
            // exited.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void entriesAndEnglish() throws Exception {
        AppSetActivity set = openAppSet();
        assertEquals("返回 | 设置 | 离线地图 | 选择语言 | 关于", TestApp.texts(set.getWindow().getDecorView()));
        set.findViewById(R.id.ll_off_line_map).performClick();
        assertEquals(OffLineMapActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        set.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

        // English: the app starts its main screen in a new task and ends; started again, it speaks English.
        assertTrue(pickLanguage(set, 2));
        Intent restart = TestApp.nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The English texts after the reset show that the choice was stored and read again at
        // start.
        TestApp.resetApp();
        assertEquals("Back | Settings | Offline map | Language | About", TestApp.texts(openAppSet().getWindow().getDecorView()));
    }

    @Test
    public void languageChoiceKeptAcrossRestarts() throws Exception {
        // Choosing the language in use changes nothing.
        assertFalse(pickLanguage(openAppSet(), 1));
        // No restart intent either, since the chosen language equals the current one.
        assertNull(TestApp.nextStarted());

        // Following the system (English here) holds after a restart, and is offered as the choice made.
        assertTrue(pickLanguage(openAppSet(), 0));
        TestApp.resetApp();
        AppSetActivity set = openAppSet();
        assertEquals("Back | Settings | Offline map | Language | About", TestApp.texts(set.getWindow().getDecorView()));
        set.findViewById(R.id.ll_choose_language).performClick();
        // The picker opens on row 0, follow-the-system, and not on English's 2, so the stored
        // choice is the system setting rather than the language it resolved to.
        assertEquals(0, TestApp.nextStarted().getIntExtra("INTENT_KEY_SELECTED_POSITION", -1));
        TestApp.resetApp();
        // Row 1 is now a change from the system's English, so it exits, and after the next reset
        // the first texts return.
        assertTrue(pickLanguage(openAppSet(), 1));
        TestApp.resetApp();
        assertEquals("返回 | 设置 | 离线地图 | 选择语言 | 关于", TestApp.texts(openAppSet().getWindow().getDecorView()));
    }

    /** Opens an entry of the about screen. */
    private static Activity open(int entry) throws Exception {
        // Builds a fresh about screen on each call and launches whatever intent the clicked entry
        // started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(entry).performClick();
        return TestApp.open(TestApp.nextStarted());
    }

    @Test
    public void pagesAndFeedback() throws Exception {
        assertEquals("返回 | 说明", TestApp.texts(open(R.id.ll_information).getWindow().getDecorView()));
        Activity help = open(R.id.ll_help);
        assertEquals("http://watch.example/watch/cfg/help/faq.html", shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());
        Activity policy = open(R.id.tv_privacy_policy);
        assertEquals(AppConstServer.HTML_CLAUSE, shadowOf((WebView) policy.findViewById(R.id.wv_privacy_policy)).getLastLoadedUrl());

        // Feedback: nothing but spaces is refused on the phone; a text is sent and the page closes.
        final Activity feedback = open(R.id.ll_feed_back);
        ((EditText) feedback.findViewById(R.id.et_feed_back)).setText("   ");
        feedback.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertEquals("提示 | 内容不能为空 | 知道了", dialogTexts());
        // Dismisses the prompt so the second confirm click acts on the page and not on the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        ((EditText) feedback.findViewById(R.id.et_feed_back)).setText("The map is slow");
        feedback.findViewById(R.id.iv_toolbar_confirm).performClick();
        // The send is answered asynchronously, so the test polls until the page finishes instead
        // of asserting at once.
        assertTrue(TestApp.waitUntil(feedback::isFinishing));
    }

    @Test
    public void versionAndUpdate() throws Exception {
        // The stand-in offers the version the app has: nothing to update.
        final Activity version = open(R.id.ll_app_version);
        // The version shown comes from the server's reply, so the text is polled for.
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(version.getWindow().getDecorView()).contains("最新版本： | 1.0")));
        version.findViewById(R.id.btn_update_version).performClick();
        assertEquals("提示 | 当前已是最新版本 | 知道了", dialogTexts());

        // A newer version: its package is downloaded, checked against its MD5 and handed to the installer.
        File apk = File.createTempFile("offered", ".apk");
        Files.write(apk.toPath(), "a newer build".getBytes(StandardCharsets.UTF_8));
        BackendServer.apkFile = apk.getPath();
        BackendServer.versionCode = 2;
        BackendServer.versionName = "2.0";
        // External storage is reported mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Activity newer = open(R.id.ll_app_version);
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(newer.getWindow().getDecorView()).contains("最新版本： | 2.0")));
        newer.findViewById(R.id.btn_update_version).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A one-element array lets the lambda store the intent it polls for, since captured locals
        // must be effectively final; polling stops at the first non-null intent.
        final Intent[] install = new Intent[1];
        assertTrue(TestApp.waitUntil(() -> (install[0] = TestApp.nextStarted()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's data path must point to a downloaded file that is not empty.
        assertTrue(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()).length > 0);
        assertTrue(!progress.isShowing());
        // The temporary package is removed by hand; nothing else deletes it.
        apk.delete();
    }
}
