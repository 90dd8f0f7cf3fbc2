package com.obsalin.watch2.GuangChuang.Framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.iflytek.pushclient.PushManager;
import com.obsalin.watch2.GuangChuang.Model.Shared.BaseDataBase;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Chat.ChatActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Msg.MsgNotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import backend.BackendServer;

/**
 * Push: a message delivered through the push stand-in reaches XPushReceiver, which notifies while
 * the app is in the background, updates the unread marks, and a tap opens the messages or the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class XPushReceiverTest {

    private BackendServer server;
    private Context app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server has to be up and the AppManager reset before signing in, because resetApp
        // drops the singleton; a reset after signing in would discard the stored token.
        server = TestApp.startServer();
        TestApp.resetApp();
        app = RuntimeEnvironment.getApplication();
        TestApp.signInWithWatch(server);
        // MainActivity is built after the sign-in and kept, so settingsTabDot reads the tab bar of
        // a screen that has a signed-in user.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Emptying the queue of started screens here means the nextStarted in tap() returns the
        // screen the notification opened.
        while (TestApp.nextStarted() != null) {
            // screens the start may have opened are not this test's
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The task the device shows on top: this app's, or another app's when this one is in the background. */
    private void topTask(String packageName) {
        // Setting a single recent task replaces any earlier list, so each call alone decides which
        // package is on top.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, packageName + ".Home"));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Collections.singletonList(task));
    }

    private void push(String json) {
        // Each call gets its own message id from nanoTime, so successive pushes in one test are
        // not delivered under the same id.
        PushManager.deliverMessage(app, "m" + System.nanoTime(), json.getBytes(StandardCharsets.UTF_8));
        // Idling runs whatever the receiver posted to the main thread, so the assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps the notification the push showed; all of the app's notifications go away. */
    private Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());
        return TestApp.nextStarted();
    }

    private boolean settingsTabDot() {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main_activity);
        // This is the fourth tab. Its custom view must exist, or this line throws instead of
        // returning false.
        return tabs.getTabAt(3).getCustomView().findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE;
    }

    @Test
    public void notificationInBackgroundOpensMessages() throws Exception {
        // The dot starts hidden, so the assertion after the push shows that the push turned it on.
        assertTrue(!settingsTabDot());
        topTask("com.android.launcher");
        push("{\"cmd\":\"notify\",\"alertTitle\":\"Kid\",\"alert\":\"SOS call\"}");

        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Kid", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("SOS call", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(settingsTabDot());
        assertEquals(MsgNotificationActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void chatMessageCountsUnreadAndOpensItsChat() throws Exception {
        BaseDataBase db = AppManager.getInstance().getDataBase();
        String me = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();

        // In the foreground nothing is notified, but the group's unread count still grows.
        topTask(app.getPackageName());
        push("{\"cmd\":\"msg\",\"groupid\":\"g1\",\"userid\":\"" + me + "\",\"alert\":\"Hello\"}");
        assertEquals(0, notifications().size());
        // The push counts as unread even though nothing was notified.
        assertEquals(1, db.getUnreadCount("g1"));

        // A message for another user of this phone is dropped whole.
        topTask("com.android.launcher");
        push("{\"cmd\":\"msg\",\"groupid\":\"g1\",\"userid\":\"someone-else\",\"alert\":\"Hi\"}");
        assertEquals(0, notifications().size());
        assertEquals(1, db.getUnreadCount("g1"));

        // Without cmd or alert there is nothing to show or do.
        push("{\"groupid\":\"g1\",\"alert\":\"Hi\"}");
        push("{\"cmd\":\"msg\",\"groupid\":\"g1\"}");
        assertEquals(0, notifications().size());
        assertEquals(1, db.getUnreadCount("g1"));

        // This push has no userid and is still counted, so only a differing userid drops a
        // message. The count goes from 1 to 2.
        push("{\"cmd\":\"msg\",\"groupid\":\"g1\",\"alertTitle\":\"Kid\",\"alert\":\"Come home\"}");
        assertEquals(2, db.getUnreadCount("g1"));
        // get(0) is this push's notification, because none of the earlier pushes produced one.
        Intent chat = tap(notifications().getAllNotifications().get(0));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("INTENT_KEY_GROUP_ID"));
    }
}
