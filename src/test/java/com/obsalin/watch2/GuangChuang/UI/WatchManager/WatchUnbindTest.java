/*
 * Drives the app's unbind flows through its real screens against a local backend server, then
 * checks both the app's watch model and what the server tells the other parent. Before each test a
 * fresh server is started, the app is reset and signed in as manager of watch 20001, and a second
 * parent, Mum, signs in separately. The manager's tests reach the unbind-type screen through
 * openTypes, which calls tapUnbind. Every flow is ended by confirm() and then backOnMain(). The
 * member tests first go through joinMothersWatch, so the current watch is one the user does not
 * manage.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchManagerModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivityTest;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

/** Unbinding: the manager hands the role over or unbinds everyone, a member leaves; the current watch follows. */
@RunWith(RobolectricTestRunner.class)
public class WatchUnbindTest {

    /**
     * Started anew for each test in setUp and stopped in tearDown, so no test sees another's
     * bindings.
     */
    private BackendServer server;
    private WatchManagerModel watches;
    private OtherParent mother;
    /**
     * The signed-in app user's token, used to call the server directly as that user, outside the
     * screens.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // The reset comes after the server starts and before sign-in, so the sign-in runs against
        // this test's server.
        TestApp.resetApp();
        TestApp.signInWithWatch(server);   // the app's user manages watch 20001
        // Read only after sign-in, so both values belong to the signed-in user.
        watches = AppManager.getInstance().getWatchManagerModel();
        token = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
        mother = OtherParent.signIn(server, "Mum");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the watch info screen of the current watch and taps unbind. */
    private static WatchInfoActivity tapUnbind() {
        WatchInfoActivity info = Robolectric.buildActivity(WatchInfoActivity.class).setup().get();
        Screens.settle();   // the screen's own watch list load is done, as a user sees before tapping
        info.onClickBtnUnbind(null);
        return info;
    }

    /** The unbind-type screen the manager gets, once it has the watch's other users. */
    private static WatchUnbindTypeActivity openTypes() throws Exception {
        tapUnbind();
        // Only a manager is sent on to the type screen; memberOnlyLeavesAndTheCurrentWatchMovesOn
        // shows that a member gets no next screen.
        Intent next = TestApp.nextStarted();
        assertEquals(WatchUnbindTypeActivity.class.getName(), next.getComponent().getClassName());
        WatchUnbindTypeActivity types = (WatchUnbindTypeActivity) TestApp.open(next);
        // The condition is always false, so this only waits out the full timeout and gives the
        // type screen time to load.
        TestApp.waitUntil(() -> false, 500);
        return types;
    }

    private static void confirm() {
        // Needs a dialog to be showing; it presses the positive button of the most recent one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    private static void backOnMain() {
        // Each unbind flow ends back on the main screen, so this is the point where the model can
        // be checked.
        WatchBindTest.awaitStarted(MainActivity.class);
    }

    /** Mother manages watch 20002; the app's user joins it as a member and makes it current. Returns the user's id. */
    private String joinMothersWatch() throws Exception {
        String me = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        // Mum binds 20002 before the user, which makes her its manager.
        mother.call("/watch/watchbind", "bindcode", "860000000000002", "relation", "Mother");
        // The user's bind request is sent straight to the server and does not take effect until
        // Mum approves it in the next step.
        OtherParent.post(token, "/watch/watchbind", "bindcode", "860000000000002", "relation", "Father");
        OtherParent.approve(mother.token, me);
        ResRequest rr = new ResRequest();
        // The model must know about 20002 before it can be made the current watch.
        TestApp.await(rr, watches.requestResGetWatchInfoList(rr));
        watches.setCurrentWatchId("20002");
        return me;
    }

    /**
     * The watches the server lists for that parent, which gives the server's view and not the
     * app's.
     */
    private JSONArray listOf(OtherParent parent) throws Exception {
        return parent.call("/watch/getwatchlist").getJSONArray("list");
    }

    @Test
    public void managerHandsTheRoleOverAndLeaves() throws Exception {
        // Mum joins 20001 as a member approved by the user, so the manager has one other user to
        // hand over to or remove.
        mother.bindApprovedBy(token, TestApp.WATCH_CODE, "Mother");
        WatchUnbindTypeActivity types = openTypes();
        types.onClickLlTransferManager(null);
        Activity transfer = TestApp.open(TestApp.nextStarted());
        List<View> rows = MainActivityTest.rows((RecyclerView) transfer.findViewById(R.id.rv_watch_bind_list));
        assertEquals(1, rows.size());   // the other users only
        assertTrue(MainActivityTest.text(rows.get(0)).startsWith("Mum " + mother.phone));
        rows.get(0).performClick();
        assertTrue(WatchBindTest.dialogText().contains("Mum"));
        confirm();

        backOnMain();
        // Watch 20001 was the user's only watch, so handing it over leaves the user with none and
        // no current watch.
        assertTrue(watches.getWatchInfoList().isEmpty());
        assertNull(watches.getCurrentWatchInfo());
        // Mum's single watch now marks her as its manager.
        assertEquals(1, listOf(mother).getJSONObject(0).getIntValue("isadmin"));
    }

    @Test
    public void managerUnbindsAllUsers() throws Exception {
        mother.bindApprovedBy(token, TestApp.WATCH_CODE, "Mother");
        WatchUnbindTypeActivity types = openTypes();
        types.onClickLlUnbindAllUsers(null);
        assertTrue(WatchBindTest.dialogText().contains(types.getString(R.string.confirm_unbind_all_users_title)));
        confirm();

        backOnMain();
        assertTrue(watches.getWatchInfoList().isEmpty());
        // Unbinding all users also takes the watch away from Mum.
        assertTrue(listOf(mother).isEmpty());
        // Afterwards the user asks the server about the watch's bind code, and the test pins the
        // status it answers.
        assertEquals(31800, OtherParent.post(token, "/watch/checkwatch", "bindcode", TestApp.WATCH_CODE).getIntValue("status"));
    }

    @Test
    public void managerRemovesAMemberButKeepsTheWatch() throws Exception {
        mother.bindApprovedBy(token, TestApp.WATCH_CODE, "Mother");
        WatchUnbindTypeActivity types = openTypes();
        types.onClickLlUnbindSingleUser(null);
        Activity single = TestApp.open(TestApp.nextStarted());
        // The first row is Mum, who is the only other user.
        MainActivityTest.rows((RecyclerView) single.findViewById(R.id.rv_watch_bind_list)).get(0).performClick();
        confirm();

        backOnMain();
        assertEquals("20001", watches.getCurrentWatchId());   // another user left: the list stays
        // Only Mum lost the watch.
        assertTrue(listOf(mother).isEmpty());
    }

    @Test
    public void memberOnlyLeavesAndTheCurrentWatchMovesOn() throws Exception {
        joinMothersWatch();

        WatchInfoActivity info = tapUnbind();
        assertNull(shadowOf(info).peekNextStartedActivity());   // no unbind types for a member
        // A member is only asked to confirm leaving.
        assertTrue(WatchBindTest.dialogText().contains(info.getString(R.string.confirm_unbind_self)));
        List<View> rows = MainActivityTest.rows((RecyclerView) info.findViewById(R.id.rv_watch_info));
        // Row 1 is the sex row; for a member, tapping it starts nothing and its end arrow stays
        // hidden.
        rows.get(1).performClick();   // a member cannot change the sex
        assertNull(shadowOf(info).peekNextStartedActivity());
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.iv_item_end_image).getVisibility());
        confirm();

        backOnMain();
        // Only 20001 remains, so the current watch moves to it.
        assertEquals(1, watches.getWatchInfoList().size());
        assertEquals("20001", watches.getCurrentWatchId());
        assertEquals(1, listOf(mother).size());   // the manager keeps the watch
    }

    @Test
    public void removedByItsManagerElsewhereTheCurrentWatchMovesOnAfterARestart() throws Exception {
        String me = joinMothersWatch();

        mother.call("/watch/unbind", "watchid", "20002", "type", "1", "userid", me);
        TestApp.resetApp();   // the app starts again with what it stored
        watches = AppManager.getInstance().getWatchManagerModel();
        // The stored state still names 20002, because the app has not yet heard of the removal.
        assertEquals("20002", watches.getCurrentWatchId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tv_main_title);
        // Waits for main to load the list and retitle itself, after which the current watch has
        // moved to 20001.
        assertTrue(TestApp.waitUntil(() -> title.getText().toString().startsWith("Kid")));
        assertEquals("20001", watches.getCurrentWatchId());
    }
}
