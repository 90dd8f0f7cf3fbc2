/*
 * Covers class times through the list screen and its editors against a BackendServer with a
 * signed-in parent and bound watch. The list screen opens an editor, and the editor opens separate
 * title, time and days screens. Each of those screens is caught with Screens.next and confirmed
 * back into the editor before the editor itself saves. What the server kept is read through the
 * model with kept(), not from the screen, so each check covers both the list and the saved data.
 * The second test runs the editor's checks on time order, title length and missing days.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.dialogText;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.row;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.ClassTimeInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigAndStatusModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** Class times: the list from the stand-in, adding and editing title, times and days, deleting. */
@RunWith(RobolectricTestRunner.class)
public class ClassTimeActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        // Sign-in comes after the reset, so the watch bound here is the current one for every
        // test.
        TestApp.signInWithWatch(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a new fetch through the model and waits for it, so the list returned is what the
     * server now holds.
     */
    private static List<ClassTimeInfo> kept() {
        WatchConfigAndStatusModel model = AppManager.getInstance().getWatchConfigAndStatusModel();
        ResRequest rr = new ResRequest();
        TestApp.await(rr, model.requestResGetClassTime(rr));
        return model.getClassTimeInfoList();
    }

    private static void title(ClassTimeSetActivity editor, String title) throws Exception {
        // The click handler is called directly with a null view, and the title screen it starts is
        // then caught and filled in.
        editor.onClickLlTitle(null);
        ClassTimeSetTitleActivity screen = (ClassTimeSetTitleActivity) Screens.next(ClassTimeSetTitleActivity.class);
        ((EditText) screen.findViewById(R.id.et_classtime_title)).setText(title);
        Screens.finish(editor, screen, R.id.iv_toolbar_confirm);
    }

    /** Opens the time screen and turns its wheels: begin and end hour and minute. */
    private static ClassTimeSetTimeActivity time(ClassTimeSetActivity editor, int... hm) throws Exception {
        // hm needs at least four values (begin hour, begin minute, end hour, end minute). The
        // screen is returned without confirming, so the caller can either finish it or test a
        // refusal.
        editor.onClickLlTime(null);
        ClassTimeSetTimeActivity screen = (ClassTimeSetTimeActivity) Screens.next(ClassTimeSetTimeActivity.class);
        wheel(screen, R.id.wv_hour_begin, hm[0]);
        wheel(screen, R.id.wv_minute_begin, hm[1]);
        wheel(screen, R.id.wv_hour_end, hm[2]);
        wheel(screen, R.id.wv_minute_end, hm[3]);
        return screen;
    }

    private static String text(ClassTimeSetActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void addEditSwitchAndDelete() throws Exception {
        ClassTimeActivity activity = Robolectric.buildActivity(ClassTimeActivity.class).setup().get();
        Screens.settle();
        // The server is new for each test, so the list starts empty.
        assertEquals(0, Screens.rows(activity, R.id.rv_classtime));

        // Add: "Maths", 08:00-08:45, Monday to Friday.
        activity.onClickTvAddClassTime(null);
        ClassTimeSetActivity editor = (ClassTimeSetActivity) Screens.next(ClassTimeSetActivity.class);
        title(editor, "Maths");
        // Confirms 08:00 to 08:45 and returns to the editor.
        Screens.finish(editor, time(editor, 8, 0, 8, 45), R.id.iv_toolbar_confirm);
        editor.onClickLlRepeat(null);
        Screens.pickDays(editor, 0, 1, 2, 3, 4);
        String mark = editor.getString(R.string.pause_mark);
        // Builds the expected day label from the app's own strings, joined by pause_mark, so the
        // check holds in any language.
        String days = String.join(mark, editor.getString(R.string.one), editor.getString(R.string.two),
                editor.getString(R.string.three), editor.getString(R.string.four), editor.getString(R.string.five));
        assertEquals("Maths 08:00-08:45 " + days, text(editor, R.id.tv_classtime_title) + " "
                + text(editor, R.id.tv_classtime_time) + " " + text(editor, R.id.tv_classtime_repeat));
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(TestApp.waitUntil(editor::isFinishing));
        String colon = editor.getString(R.string.colon);
        // The row shows the time first, then the days and the title, each label followed by the
        // colon string.
        assertEquals("08:00-08:45 " + editor.getString(R.string.week) + colon + days + " "
                + editor.getString(R.string.title) + colon + "Maths", Screens.texts(row(activity, R.id.rv_classtime, 0)));

        // Edit: another title and only the weekend.
        row(activity, R.id.rv_classtime, 0).performClick();
        editor = (ClassTimeSetActivity) Screens.next(ClassTimeSetActivity.class);
        assertEquals("Maths", text(editor, R.id.tv_classtime_title));
        title(editor, "Piano");
        editor.onClickLlRepeat(null);
        // The days are toggled: picking all seven turns Monday to Friday off and indexes 5 and 6
        // on, and these are saved below as "6,7".
        Screens.pickDays(editor, 0, 1, 2, 3, 4, 5, 6);
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(TestApp.waitUntil(editor::isFinishing));

        // Switch it off on the row.
        row(activity, R.id.rv_classtime, 0).findViewById(R.id.tb_item_switch).performClick();
        Screens.settle();
        List<ClassTimeInfo> kept = kept();
        assertEquals(1, kept.size());
        assertEquals("Piano", kept.get(0).getTitle());
        assertEquals("6,7", kept.get(0).getWeek());
        // Times are kept in seconds. 08:45 minus 08:00 is 45 × 60, which is 2700.
        assertEquals(45 * 60, kept.get(0).getEndTime() - kept.get(0).getBeginTime());
        // The row switch alone turned the saved status to 0, with no trip through the editor.
        assertEquals(0, kept.get(0).getStatus());

        // Delete.
        row(activity, R.id.rv_classtime, 0).performClick();
        editor = (ClassTimeSetActivity) Screens.next(ClassTimeSetActivity.class);
        // The delete button closes the editor and removes the item both from the list and from the
        // server.
        editor.findViewById(R.id.btn_dissolve_group).performClick();
        assertTrue(TestApp.waitUntil(editor::isFinishing));
        assertEquals(0, Screens.rows(activity, R.id.rv_classtime));
        assertTrue(kept().isEmpty());
    }

    @Test
    public void refusesTimesOutOfOrderAndMissingTitleOrDays() throws Exception {
        ClassTimeActivity activity = Robolectric.buildActivity(ClassTimeActivity.class).setup().get();
        Screens.settle();
        activity.onClickTvAddClassTime(null);
        ClassTimeSetActivity editor = (ClassTimeSetActivity) Screens.next(ClassTimeSetActivity.class);

        // The end must come after the beginning: equal or earlier is refused, a minute later taken.
        String order = editor.getString(R.string.begin_time_later_than_end_time);
        // Three times are refused: equal times, one minute earlier, and 23:00 to 00:30, which
        // counts as earlier because it runs past midnight.
        for (int[] hm : new int[][]{{9, 30, 9, 30}, {9, 30, 9, 29}, {23, 0, 0, 30}}) {
            ClassTimeSetTimeActivity screen = time(editor, hm);
            screen.findViewById(R.id.iv_toolbar_confirm).performClick();
            // After a refusal the time screen stays open with its dialog, so the loop shows each
            // case is caught separately.
            assertFalse(screen.isFinishing());
            assertTrue(dialogText().contains(order));
            // Closing the dialogs means the next dialogText reads only the dialog from the next
            // case.
            Screens.dismissDialogs();
        }
        // 09:30 to 09:31 is the smallest span the editor accepts.
        Screens.finish(editor, time(editor, 9, 30, 9, 31), R.id.iv_toolbar_confirm);
        assertEquals("09:30-09:31", text(editor, R.id.tv_classtime_time));

        // The title screen refuses an empty or too long title.
        editor.onClickLlTitle(null);
        ClassTimeSetTitleActivity titleScreen = (ClassTimeSetTitleActivity) Screens.next(ClassTimeSetTitleActivity.class);
        titleScreen.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(dialogText().contains(editor.getString(R.string.class_time_title_cannot_be_empty)));
        ((EditText) titleScreen.findViewById(R.id.et_classtime_title)).setText("1234567890123");
        titleScreen.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(dialogText().contains(editor.getString(R.string.class_time_title_cannot_over_12)));
        assertFalse(titleScreen.isFinishing());

        // Saving wants a title, then days.
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(dialogText().contains(editor.getString(R.string.class_time_title_cannot_be_empty)));
        title(editor, "123456789012");
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        // Once the title is set, the next missing item reported is the days.
        assertTrue(dialogText().contains(editor.getString(R.string.please_choose_week)));
        assertFalse(editor.isFinishing());
        // Nothing reached the server after these refusals.
        assertTrue(kept().isEmpty());
    }
}
