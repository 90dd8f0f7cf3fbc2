package com.obsalin.watch2.GuangChuang.UI.Msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.User.UserModel;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchManagerModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import backend.BackendServer;

/**
 * Messages: the stand-in's notifications of the first watch (low battery, an SOS with its position,
 * a text message) by category, their details, their read state, and bind requests answered.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgNotificationTest {

    private BackendServer server;

    /** A fresh stand-in for each test: each binds its first watch anew. */
    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RecyclerView list(Activity activity) {
        // An exact size of 480 by 1600 lays the rows out, so that their view holders exist.
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_message_notification);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // Null, and so a NullPointerException, if the position is not laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean dotShown(RecyclerView rv, int position) {
        return row(rv, position).findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE;
    }

    /** The summary, once the stand-in's messages have come. */
    private static MsgNotificationActivity openMessages() {
        final MsgNotificationActivity msgs = Robolectric.buildActivity(MsgNotificationActivity.class).setup().get();
        // Three or more rows means every category has come: hardware, SOS and text messages.
        assertTrue(TestApp.waitUntil(() -> list(msgs).getAdapter().getItemCount() >= 3));
        return msgs;
    }

    /** Taps the summary row that shows this text and opens the category it starts. */
    private static ActivityController<MsgNotificationCategoryActivity> openCategory(MsgNotificationActivity msgs, String rowText) {
        // notifications and bind requests come back by separate requests, in either order
        TestApp.waitUntil(() -> TestApp.texts(list(msgs)).contains(rowText));
        RecyclerView rv = list(msgs);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (TestApp.texts(row(rv, i)).contains(rowText)) {
                row(rv, i).performClick();
                // The row's click only records the intent, so the category screen is built from
                // it.
                return Robolectric.buildActivity(MsgNotificationCategoryActivity.class, TestApp.nextStarted()).setup();
            }
        }
        throw new AssertionError(rowText + " not in " + TestApp.texts(rv));
    }

    @Test
    public void categoriesAndDetails() throws Exception {
        TestApp.signInWithWatch(server);
        MsgNotificationActivity msgs = openMessages();
        // One row per category, newest message of each: hardware, SOS, text messages.
        String summary = TestApp.texts(list(msgs));
        // The categories appear in this order, each with its newest message.
        assertTrue(summary, summary.matches("Low battery .*SOS .*点击查看位置.*Text message .*短消息：Pick me up at five.*"));

        // The SOS call is a position message: the map screen shows it with its address line.
        RecyclerView sos = list(openCategory(msgs, "SOS").get());
        assertEquals(1, sos.getAdapter().getItemCount());
        row(sos, 0).performClick();
        Intent detail = TestApp.nextStarted();
        assertEquals(MsgNotificationPositionDetailActivity.class.getName(), detail.getComponent().getClassName());
        final Activity map = TestApp.open(detail);
        assertEquals("SOS", ((TextView) map.findViewById(R.id.tv_message)).getText().toString());
        final TextView address = (TextView) map.findViewById(R.id.tv_address);
        // The geocoder's service cannot be reached here, so it answers with its failure code.
        assertTrue(TestApp.waitUntil(() -> !address.getText().toString().equals(map.getString(R.string.parsing_address))));
        // The failure text can be followed by more, so only its start is checked.
        assertTrue(address.getText().toString(), address.getText().toString().startsWith(map.getString(R.string.parse_address_fail)));

        // The text message's detail shows what was sent.
        RecyclerView sms = list(openCategory(msgs, "Text message").get());
        row(sms, 0).performClick();
        Intent text = TestApp.nextStarted();
        assertEquals(MsgNotificationTextDetailActivity.class.getName(), text.getComponent().getClassName());
        String shown = TestApp.texts(TestApp.open(text).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Text message") && shown.contains("短消息：Pick me up at five"));
    }

    @Test
    public void unreadStatePerCategoryOutlivesAnotherFetch() {
        TestApp.signInWithWatch(server);
        MsgNotificationActivity msgs = openMessages();
        RecyclerView rv = list(msgs);
        for (int i = 0; i < 3; i++) {
            assertTrue(dotShown(rv, i));
        }
        // Before anything is opened, all three messages are unread.
        assertEquals(3, AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount());

        // Opening the SOS message reads it: its row in the category and in the summary lose the dot.
        ActivityController<MsgNotificationCategoryActivity> sos = openCategory(msgs, "SOS");
        row(list(sos.get()), 0).performClick();
        // Pausing and resuming refreshes the category, so the row shows the read state that was
        // just stored.
        sos.pause().resume();
        assertFalse(dotShown(list(sos.get()), 0));
        assertEquals(1, AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(20));
        assertEquals(0, AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(0));

        // The same messages fetched again keep the read state kept on the phone.
        MsgNotificationActivity again = openMessages();
        rv = list(again);
        assertTrue(dotShown(rv, 0));
        // The SOS row is the second one; its text is the message printed if the dot is still
        // shown.
        assertFalse(TestApp.texts(row(rv, 1)), dotShown(rv, 1));
        assertTrue(dotShown(rv, 2));
        // The refetch leaves two unread, not three: the read state kept on the phone wins over the
        // fetched copy.
        assertEquals(2, AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount());
    }

    /** A parent who registers and signs in, then asks to bind the first watch, which has its manager. */
    private String askToBind(String name) {
        // Taking nanoTime as non-negative, the suffix is between 10000000 and 99999998, always
        // eight digits; a remainder of 12345 gives "13810012345". A new number for each call keeps
        // the registrations apart.
        String phone = "138" + (10000000 + (int) (System.nanoTime() % 89999999));
        UserModel users = AppManager.getInstance().getUserModel();
        ResRequest rr = new ResRequest();
        // A code is requested first, so that the server has one to give back through smsCode for
        // the registration.
        TestApp.await(rr, users.requestResGetMsmCode(rr, phone, AppConstServer.GET_MSM_CODE_TYPE_REGIST));
        rr = new ResRequest();
        TestApp.await(rr, users.requestResRegist(rr, phone, TestApp.PASSWORD, name, "",
                server.smsCode(phone, AppConstServer.GET_MSM_CODE_TYPE_REGIST)));
        // Leaves the app signed in as the new parent, so the bind below is that parent's request.
        signIn(phone);
        rr = new ResRequest();
        TestApp.await(rr, AppManager.getInstance().getWatchManagerModel().requestResWatchBind(rr, TestApp.WATCH_CODE, "", "", name));
        assertEquals(31200, rr.finishCode);
        return phone;
    }

    private static void signIn(String phone) {
        ResRequest rr = new ResRequest();
        TestApp.await(rr, AppManager.getInstance().getUserModel().requestResLogin(rr, phone, TestApp.PASSWORD, "", "conceptech"));
        // Every later request runs as the user signed in here.
        assertEquals(10000, rr.finishCode);
    }

    private static boolean boundToWatch(String phone) {
        // Switches the app's user to this phone, and it stays signed in as them afterwards.
        signIn(phone);
        WatchManagerModel watches = AppManager.getInstance().getWatchManagerModel();
        ResRequest rr = new ResRequest();
        TestApp.await(rr, watches.requestResGetWatchInfoList(rr));
        // Bound means the user's watch list is not empty.
        return !watches.getWatchInfoList().isEmpty();
    }

    /** The manager answers the request of this relation in the bind request category. */
    private static void answer(String relation, int button, int shownState) {
        final MsgNotificationCategoryActivity requests = openCategory(openMessages(), "申请绑定").get();
        RecyclerView rv = list(requests);
        int position = 0;
        // There is no upper bound: if the relation is missing, row() eventually fails on a
        // position that has no holder.
        while (!TestApp.texts(row(rv, position)).contains(relation)) {
            position++;
        }
        row(rv, position).findViewById(R.id.btn_item_operate).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Final copies for the lambda below.
        final int at = position;
        final String state = requests.getString(shownState);
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(row(list(requests), at)).contains(state)));
        // Once a request is answered, its button is hidden.
        assertEquals(View.GONE, row(list(requests), at).findViewById(R.id.btn_item_operate).getVisibility());
    }

    @Test
    public void oneSyncKeepsBothNotificationsAndBindRequests() {
        String manager = TestApp.signInWithWatch(server);
        askToBind("Grandma");
        // askToBind left the parent signed in, so the manager signs in again before the sync.
        signIn(manager);
        ResRequest rr = new ResRequest();
        TestApp.await(rr, AppManager.getInstance().getConfigState().requestResGetAllMsg(rr));
        assertTrue(AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount() > 0);
        assertEquals("Grandma", AppManager.getInstance().getMsgModel().getBindRequestInfoList().get(0).getRelation());
        assertEquals(true, rr.respDataClassMap.get("is_have_unhandled_bind_request"));
    }

    @Test
    public void bindRequestPassedOrRefused() {
        String manager = TestApp.signInWithWatch(server);
        String grandma = askToBind("Grandma");
        String uncle = askToBind("Uncle");
        // The manager has to be signed in last to see and answer both requests.
        signIn(manager);
        // the summary shows the latest request, Uncle's; the category lists the newest first
        MsgNotificationActivity msgs = openMessages();
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(list(msgs)).contains("申请绑定")));
        assertTrue(TestApp.texts(list(msgs)), TestApp.texts(list(msgs)).contains("Uncle"));
        RecyclerView requests = list(openCategory(msgs, "申请绑定").get());
        assertTrue(TestApp.texts(row(requests, 0)).contains("Uncle") && TestApp.texts(row(requests, 1)).contains("Grandma"));
        // Grandma's request is answered first, then Uncle's; each call opens a fresh summary and a
        // fresh category.
        answer("Grandma", R.id.btn_positive, R.string.bind_state_passed);
        answer("Uncle", R.id.btn_negative, R.string.bind_state_refused);
        assertTrue(boundToWatch(grandma));
        assertFalse(boundToWatch(uncle));
    }
}
