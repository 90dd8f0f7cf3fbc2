/*
 * Robolectric tests of MainActivity covering the title and battery icon for the current watch, the
 * four tabs and the watch-switch menu. They also cover the timed refresh of the watch list and the
 * red dots for unread chat and notifications. Before each test a fresh BackendServer is started,
 * the app is reset and signed in with watch 20001 bound, and the shared WatchManagerModel is kept
 * in a field. rows and text are public static helpers that HomeAndSettingTest also uses to read
 * RecyclerView rows and their joined texts.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Msg.MsgInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchManagerModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.OtherParent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The main screen: tabs, the current watch in the title, switching watches, the list timer, red dots. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer server;
    private WatchManagerModel watches;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();   // a fresh stand-in: each test binds its seeded watches anew
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
        watches = AppManager.getInstance().getWatchManagerModel();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The rows a RecyclerView shows once laid out tall enough for all of them. */
    public static List<View> rows(RecyclerView rv) {
        // The list is given a width of exactly 480 and a height of up to 4000, so RecyclerView can
        // lay out every row. Only rows that are laid out become children, so a short measure would
        // drop the later ones.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // Layout at the measured height creates the child views that are read below.
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    public static String text(View view) {
        List<String> texts = new ArrayList<>();
        TestApp.collectTexts(view, texts);
        // The collected texts are joined with single spaces. For example, two texts Kid and 2 give
        // "Kid 2".
        return String.join(" ", texts);
    }

    private static int icon(ImageView view) {
        // Icons are compared by the resource id Robolectric recorded when the drawable was
        // created.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsTitleAndSwitchingWatch() {
        ResRequest rr = new ResRequest();
        // Binding a second watch under the name Lily makes it the current watch, as asserted
        // below.
        TestApp.await(rr, watches.requestResWatchBind(rr, "860000000000002", "", "Lily", "Mother"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tv_main_title);
        ImageView battery = main.findViewById(R.id.iv_battery);
        // the watch bound last is current
        assertEquals("Lily" + main.getString(R.string.someones_watch), title.getText().toString());
        assertEquals(R.drawable.electricity_1, icon(battery));

        TabLayout tabs = main.findViewById(R.id.tab_layout_main_activity);
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(4, tabs.getTabCount());
        // The tabs are selected out of order, so each selection moves the pager to a page it was
        // not already on.
        for (int i : new int[]{3, 1, 2, 0}) {
            tabs.getTabAt(i).select();
            assertEquals(i, pager.getCurrentItem());
        }

        // The handler is called directly with a null view. The wait that follows does not assert,
        // and the cast after it fails if no menu fragment with the tag MainActivity was added.
        main.onClickRlCurrentDevice(null);
        TestApp.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MainActivity") != null);
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity");
        List<View> rows = rows((RecyclerView) menu.getDialog().findViewById(R.id.rv_pop_menu));
        assertEquals(3, rows.size());   // "bind a watch", then the bound watches, the current one selected
        assertEquals(main.getString(R.string.bind_watch), text(rows.get(0)));
        assertEquals("Kid", text(rows.get(1)));
        // Row 2 is Lily, the current watch, and row 1 is Kid.
        assertTrue(rows.get(2).isSelected() && !rows.get(1).isSelected());

        // Clicking Kid switches the current watch. The wait ends once the config of watch 20001
        // has loaded, and only then are the title, battery icon and menu checked.
        rows.get(1).performClick();
        assertTrue(TestApp.waitUntil(() -> AppManager.getInstance().getWatchConfigAndStatusModel()
                .getCurrentWatchConfigInfo() != null && "20001".equals(AppManager.getInstance()
                .getWatchConfigAndStatusModel().getCurrentWatchConfigInfo().getWatchId())));
        assertEquals("Kid" + main.getString(R.string.someones_watch), title.getText().toString());
        // The two watches report different battery levels, so the icon changes from electricity_1
        // to electricity_3.
        assertEquals(R.drawable.electricity_3, icon(battery));
        assertTrue(!menu.isAdded());
    }

    @Test
    public void watchListRefreshesOnItsTimerOnlyWhileShown() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView title = controller.get().findViewById(R.id.tv_main_title);
        String token = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
        // waitUntil with a condition that is never true simply lets 300 ms of real time pass, so
        // the refresh posted on resume can finish before the rename.
        TestApp.waitUntil(() -> false, 300);   // the first refresh, posted on resume

        // The watch is renamed on the server directly, through the signed-in parent's token.
        OtherParent.post(token, "/watch/editinfo", "watchid", "20001", "watchname", "Max", "sex", "1");
        // 61 seconds of main-looper time are enough for the list timer to run a refresh that
        // brings Max into the title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(TestApp.waitUntil(() -> title.getText().toString().startsWith("Max")));

        // While stopped, the activity must not refresh: after 130 seconds of looper time the model
        // still holds Max.
        controller.pause().stop();
        OtherParent.post(token, "/watch/editinfo", "watchid", "20001", "watchname", "Ben", "sex", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        // This lets real time pass so that any request already sent could come back before the
        // check.
        TestApp.waitUntil(() -> false, 500);
        assertEquals("Max", watches.getCurrentWatchInfo().getName());

        // Resuming refreshes the list again, which brings the name Ben in.
        controller.restart().resume();
        assertTrue(TestApp.waitUntil(() -> "Ben".equals(watches.getCurrentWatchInfo().getName())));
    }

    @Test
    public void redDotsFollowUnreadChatAndMessages() throws Exception {
        // a second parent joins the watch and writes in its family chat; the watch has a notification
        String token = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
        OtherParent mother = OtherParent.signIn(server, "Mum");
        // The second account, named Mum, binds the watch as Mother with the signed-in parent's
        // approval.
        mother.bindApprovedBy(token, TestApp.WATCH_CODE, "Mother");
        // The family group is the first of Mother's groups. Her message in it is unread for the
        // signed-in parent.
        String family = mother.call("/wechat/getGroups").getJSONArray("groups").getJSONObject(0).getString("groupid");
        mother.call("/wechat/sendmsg", "groupid", family, "type", "2", "content", "Hello", "duration", "0");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout_main_activity);
        View homeDot = tabs.getTabAt(0).getCustomView().findViewById(R.id.iv_red_dot);
        View settingDot = tabs.getTabAt(3).getCustomView().findViewById(R.id.iv_red_dot);
        View chatEntryDot = controller.get().findViewById(R.id.ll_chat).findViewById(R.id.iv_red_dot);
        // No tab dot shows before the groups are known and the poll has run.
        assertTrue(homeDot.getVisibility() != View.VISIBLE && settingDot.getVisibility() != View.VISIBLE);

        // the main screen loads the chat groups itself; the poll reads messages of known groups
        assertTrue(TestApp.waitUntil(() -> !AppManager.getInstance().getChatModel().getGroupInfoList().isEmpty()));
        ResRequest rr = new ResRequest();   // the app's message poll
        // The poll reads messages only for groups the app already has, which is why the wait above
        // comes first.
        TestApp.await(rr, AppManager.getInstance().getConfigState().requestResGetAllMsg(rr));
        // Both tab dots, and the chat entry's dot after them, show once the poll has stored the
        // unread message and the notification.
        assertTrue(TestApp.waitUntil(() -> homeDot.getVisibility() == View.VISIBLE
                && settingDot.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, chatEntryDot.getVisibility());

        // read in the chat and messages screens; back on the main screen the dots follow the counts
        AppManager.getInstance().getDataBase().setGroupRead(family);
        for (MsgInfo msg : AppManager.getInstance().getDataBase().getMsgInfoList()) {
            AppManager.getInstance().getDataBase().setMsgNotificationStateRead(msg.getId());
        }
        // Pausing and resuming makes the main screen recount, which hides all three dots.
        controller.pause().resume();
        assertTrue(homeDot.getVisibility() != View.VISIBLE && settingDot.getVisibility() != View.VISIBLE);
        assertTrue(chatEntryDot.getVisibility() != View.VISIBLE);
    }
}
