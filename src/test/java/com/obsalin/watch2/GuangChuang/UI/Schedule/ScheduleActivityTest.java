/*
 * Drives the schedule reminder screens against a test backend, signed in with a watch before each
 * test. ScheduleActivity lists the reminders, ScheduleSetActivity adds, edits or deletes one, and
 * kept() reads what the server holds through ScheduleModel, so each screen action is checked
 * against the stored data. Voice input is simulated by touching the record button while
 * SpeechUnderstander holds a prepared result, with TextUnderstander holding the result for a text
 * retry. tearDown clears both so a prepared result cannot carry into the next test. Helpers from
 * Screens wait for loading to end, read rows and wheels, and return the activity that was started
 * next.
 */
package com.obsalin.watch2.GuangChuang.UI.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.dialogText;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.row;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.wheel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.UnderstanderResult;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.GuangChuang.Model.Schedule.ScheduleModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscription;

import backend.BackendServer;

/**
 * Schedule reminders: the list from the stand-in, adding and editing on the wheels and the weekday
 * picker, switching and deleting, auto-deleting timed-out ones, and adding one by voice.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
    }

    @After
    public void tearDown() {
        // Clears prepared understanding results so they do not leak across tests that share these
        // static setters.
        SpeechUnderstander.setNextResult(null);
        TextUnderstander.setNextResult(null);
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume before the screen is allowed to
     * finish loading.
     */
    private static ScheduleActivity openList() {
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        // The list and the watch's settings have both come back once nothing is loading.
        Screens.settle();
        return controller.get();
    }

    private static String rowText(Activity activity, int position) {
        return Screens.texts(row(activity, R.id.rv_schedule, position));
    }

    private static int rowCount(Activity activity) {
        return Screens.rows(activity, R.id.rv_schedule);
    }

    /**
     * Clicking the week row opens the weekday picker; each given position is toggled, so a
     * position that is already ticked, such as Monday's 0, gets unticked.
     */
    private static void pickDays(ScheduleSetActivity editor, int... positions) throws Exception {
        editor.findViewById(R.id.ll_week).performClick();
        Screens.pickDays(editor, positions);
    }

    /** What the stand-in keeps for the watch, asked through the app's model. */
    private static List<ScheduleInfo> kept() {
        ScheduleModel model = AppManager.getInstance().getScheduleModel();
        ResRequest rr = new ResRequest();
        // Asks the server for the list again, so the result reflects what is stored rather than
        // what the screen shows.
        TestApp.await(rr, model.requestResGetScheduleList(rr));
        return model.getScheduleInfoList();
    }

    private static ScheduleSetActivity openEditor(String expectedTitle) throws Exception {
        // The title tells the new-schedule editor apart from the edit one, so each caller checks
        // it reached the mode it expects.
        ScheduleSetActivity editor = (ScheduleSetActivity) Screens.next(ScheduleSetActivity.class);
        assertEquals(expectedTitle, ((TextView) editor.findViewById(R.id.tv_toolbar_title)).getText().toString());
        return editor;
    }

    private static void confirm(ScheduleSetActivity editor) {
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        // Any validation dialog's text is used as the failure message, so a refused save shows why
        // the editor did not finish.
        assertTrue(dialogText(), TestApp.waitUntil(editor::isFinishing));
    }

    @Test
    public void addEditSwitchAndDelete() throws Exception {
        ScheduleActivity activity = openList();
        // A freshly signed-in watch starts with no reminders.
        assertEquals(0, rowCount(activity));

        // Add: weekly on Wednesday and Friday (Monday, the default, unticked) at 07:30.
        activity.onClickIvAddSchedule(null);
        ScheduleSetActivity editor = openEditor(activity.getString(R.string.new_schedule));
        // The weekly mode is the editor's default.
        assertTrue(editor.findViewById(R.id.btn_week).isSelected());
        ((EditText) editor.findViewById(R.id.et_content)).setText("Swimming");
        pickDays(editor, 0, 2, 4);
        // Ticking 0, 2 and 4 from a default of Monday leaves Wednesday and Friday, whose names the
        // label joins with the pause-mark string.
        String days = editor.getString(R.string.three) + editor.getString(R.string.pause_mark) + editor.getString(R.string.five);
        assertEquals(days, ((TextView) editor.findViewById(R.id.ll_week).findViewById(R.id.tv_item_content)).getText().toString());
        // On the hour and minute wheels, the index is the value itself.
        wheel(editor, R.id.wv_hour, 7);
        wheel(editor, R.id.wv_minute, 30);
        confirm(editor);
        assertEquals(1, rowCount(activity));
        String colon = editor.getString(R.string.colon);
        // A weekly row shows the time, the week label with its days, then the content.
        assertEquals("07:30 " + editor.getString(R.string.week) + colon + days + " " + editor.getString(R.string.content)
                + colon + "Swimming", rowText(activity, 0));

        // Edit: once, on 3 March next year at 18:05.
        row(activity, R.id.rv_schedule, 0).performClick();
        editor = openEditor(activity.getString(R.string.edit_schedule));
        editor.findViewById(R.id.btn_date).performClick();
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The year wheel is indexed from 1900, so year Y sits at index Y − 1900; the month and day
        // wheels are zero-based, so index 2 means March and the 3rd.
        wheel(editor, R.id.wv_year, nextYear - 1900);
        wheel(editor, R.id.wv_month, 2);
        wheel(editor, R.id.wv_day, 2);
        wheel(editor, R.id.wv_hour, 18);
        wheel(editor, R.id.wv_minute, 5);
        confirm(editor);
        // A one-off row shows its date where a weekly row shows weekdays.
        assertEquals("18:05 " + nextYear + "-03-03 " + editor.getString(R.string.content) + colon + "Swimming",
                rowText(activity, 0));

        // Switch it off on the row.
        row(activity, R.id.rv_schedule, 0).findViewById(R.id.tb_item_switch).performClick();
        // Waits for the switch change to reach the server before reading the stored list.
        Screens.settle();
        List<ScheduleInfo> kept = kept();
        assertEquals(1, kept.size());
        assertEquals(0, (int) kept.get(0).getRepeat());
        assertEquals(ScheduleInfo.STATUS_OFF, (int) kept.get(0).getStatus());
        // The stored time is in seconds, so it is multiplied by 1000 for Date, and it is kept to
        // the minute.
        assertEquals(nextYear + "-03-03 18:05", ScheduleInfo.SCHEDULE_SDF.format(new Date(kept.get(0).getDateTime() * 1000)));

        // Delete.
        row(activity, R.id.rv_schedule, 0).performClick();
        editor = openEditor(activity.getString(R.string.edit_schedule));
        // Deleting goes through the edit screen, which finishes once the server has removed the
        // reminder.
        editor.findViewById(R.id.btn_delete_schedule).performClick();
        assertTrue(TestApp.waitUntil(editor::isFinishing));
        assertEquals(0, rowCount(activity));
        assertTrue(kept().isEmpty());
    }

    @Test
    public void editorRefusesEmptyOrLongContentNoWeekdayAndPastOneOffTime() throws Exception {
        ScheduleActivity activity = openList();
        activity.onClickIvAddSchedule(null);
        ScheduleSetActivity editor = openEditor(activity.getString(R.string.new_schedule));
        EditText content = editor.findViewById(R.id.et_content);
        View ok = editor.findViewById(R.id.iv_toolbar_confirm);

        // With no content, the empty-content check fires first.
        ok.performClick();
        assertTrue(dialogText().contains(editor.getString(R.string.schedule_content_cannot_be_empty)));
        // Twenty-one characters are refused and twenty accepted, so the limit is twenty.
        content.setText("123456789012345678901");
        ok.performClick();
        assertTrue(dialogText().contains(editor.getString(R.string.schedule_content_cannot_over_20)));
        content.setText("12345678901234567890");

        // Weekly with no day left ticked.
        pickDays(editor, 0);
        ok.performClick();
        assertTrue(dialogText().contains(editor.getString(R.string.repeat_schedule_must_set_weekday)));

        // Once, a minute ago; a past time is allowed only for a weekly reminder.
        editor.findViewById(R.id.btn_date).performClick();
        Calendar past = Calendar.getInstance();
        // One minute before now; the day wheel index below is the day of the month minus one.
        past.add(Calendar.MINUTE, -1);
        wheel(editor, R.id.wv_year, past.get(Calendar.YEAR) - 1900);
        wheel(editor, R.id.wv_month, past.get(Calendar.MONTH));
        wheel(editor, R.id.wv_day, past.get(Calendar.DAY_OF_MONTH) - 1);
        wheel(editor, R.id.wv_hour, past.get(Calendar.HOUR_OF_DAY));
        wheel(editor, R.id.wv_minute, past.get(Calendar.MINUTE));
        ok.performClick();
        assertTrue(dialogText().contains(editor.getString(R.string.schedule_cannot_before_now)));
        // A refused save leaves the editor open and stores nothing.
        assertFalse(editor.isFinishing());
        assertTrue(kept().isEmpty());

        // The same time weekly, on Sunday, is taken.
        editor.findViewById(R.id.btn_week).performClick();
        // With Monday already unticked, position 6 leaves only Sunday, which is stored as "7".
        pickDays(editor, 6);
        confirm(editor);
        assertEquals("7", kept().get(0).getWeek());
    }

    @Test
    public void autoDeleteRemovesTimedOutOneOffSchedules() {
        // Saves directly through the model, skipping the screens: one reminder an hour in the past
        // and one an hour ahead, both one-off.
        ScheduleModel model = AppManager.getInstance().getScheduleModel();
        long now = System.currentTimeMillis() / 1000;
        for (long time : new long[]{now - 3600, now + 3600}) {
            ScheduleInfo info = new ScheduleInfo();
            info.setRepeat(ScheduleInfo.NOT_REPEAT);
            info.setDateTime(time);
            info.setContent(time < now ? "past" : "coming");
            ResRequest rr = new ResRequest();
            TestApp.await(rr, model.requestResSaveSchedule(rr, info));
        }
        // A one-element array lets the lambda count change events; the subscription ends once the
        // settings are seen.
        final int[] settings = {0};
        Subscription stored = AppManager.getInstance().getWatchConfigAndStatusModel()
                .getCurrentWatchConfigInfoChangeEvent().subscribe(i -> settings[0]++);
        ScheduleActivity activity = openList();
        // the list and the watch's settings come back in either order, each closing the loading
        // dialog; the settings have come back once they are stored
        assertTrue(TestApp.waitUntil(() -> rowCount(activity) == 2 && settings[0] > 0));
        stored.unsubscribe();
        View toggle = activity.findViewById(R.id.iv_toolbar_schedule);
        // Auto-delete starts off for a fresh watch.
        assertFalse(toggle.isSelected());

        // Turning auto-delete on removes the one-off reminder whose time has passed, leaving only
        // the upcoming one.
        toggle.performClick();
        assertTrue(TestApp.waitUntil(() -> dialogText().contains(activity.getString(R.string.auto_delete_schedule_on))));
        assertTrue(toggle.isSelected());
        assertTrue(TestApp.waitUntil(() -> rowCount(activity) == 1));
        assertTrue(rowText(activity, 0).endsWith("coming"));
    }

    // ---- adding by voice ----

    private static String understood(String date, String time, String content) {
        // Builds an understanding result in JSON for the given date, time and content, any of
        // which may be null.
        return UnderstanderResult.schedule("spoken words", date, time, content);
    }

    /** Presses and releases the button, the stand-in answering with the given result. */
    private static void speak(ScheduleActivity activity, String result) {
        View button = activity.findViewById(R.id.btn_record);
        // The arguments are down time, event time, action, x, y and meta state; the result is set
        // between press and release so it is ready when recording ends.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SpeechUnderstander.setNextResult(result);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        // A condition that is never true turns waitUntil into a fixed 300 ms pause for the result
        // to be handled.
        TestApp.waitUntil(() -> false, 300);
    }

    private static String tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Locale.US keeps the digits ASCII, so the string matches the date format used for stored
        // times.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    @Test
    public void spokenScheduleOpensTheEditorAndIsSaved() throws Exception {
        ScheduleActivity activity = openList();
        speak(activity, understood(tomorrow(), "08:05:00", "Piano lesson"));

        ScheduleSetActivity editor = openEditor(activity.getString(R.string.new_schedule));
        // A result that carries a date opens the editor in one-off date mode.
        assertTrue(editor.findViewById(R.id.btn_date).isSelected());
        assertEquals("Piano lesson", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
        confirm(editor);

        List<ScheduleInfo> kept = kept();
        assertEquals(1, kept.size());
        assertEquals("Piano lesson", kept.get(0).getContent());
        // Stored times are kept to the minute, so the spoken 08:05:00 comes back as 08:05.
        assertEquals(tomorrow() + " 08:05",
                ScheduleInfo.SCHEDULE_SDF.format(new Date(kept.get(0).getDateTime() * 1000)));
    }

    @Test
    public void understandingWithoutDateTimeOrContentFailsOrIsRetriedAsText() throws Exception {
        ScheduleActivity activity = openList();
        // Each result here lacks a usable date, time or content, or is not JSON, or is null; each
        // must show the failure dialog and start no screen.
        String[] results = {
                understood("0000-00-00", "08:00:00", "Piano"),
                understood("0", "08:00:00", "Piano"),
                understood(tomorrow(), null, "Piano"),
                understood(tomorrow(), "08:00:00", null),
                understood("tomorrow", "08:00:00", "Piano"),
                understood(null, null, "Piano"), // retried as text, which finds no more
                "not json",
                null, // nothing heard: the stand-in reports no speech
        };
        for (String result : results) {
            speak(activity, result);
            assertTrue(result, dialogText().contains(activity.getString(R.string.understand_fail)));
            assertNull(result, TestApp.nextStarted());
            // Dismissing the dialog keeps the next round's dialog text from mixing with this
            // one's.
            Screens.dismissDialogs();
        }

        // A result of another service is retried as text, which understands it as a schedule.
        TextUnderstander.setNextResult(understood(tomorrow(), "19:00:00", "Call grandma"));
        speak(activity, "{\"text\":\"spoken words\",\"rc\":0,\"service\":\"weather\"}");
        ScheduleSetActivity editor = openEditor(activity.getString(R.string.new_schedule));
        assertEquals("Call grandma", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
    }
}
