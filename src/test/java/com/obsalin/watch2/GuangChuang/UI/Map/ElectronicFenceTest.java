/*
 * Drives the fence list and fence editor screens against a test backend server, then checks what
 * the server holds afterwards. Each test starts the server, resets the app, signs in with a bound
 * watch, opens the list and waits for its first fetch. fences() reads the model's cached list.
 * saved() refetches that list from the server first. Each editor comes from the intent the list
 * last started, and a sub-screen's result reaches its caller through answer(). The asserted ranges
 * show that the saved radius is the range bar's progress plus 100.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The watch's electronic fences: listed, added with centre, radius, name and reminder days, edited, switched off, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ElectronicFenceTest {

    /**
     * Started afresh for each test and stopped after it, so no fence carries over from one test to
     * the next.
     */
    private BackendServer server;
    private ElectronicFenceActivity list;

    @Before
    public void setUp() throws Exception {
        // The server is up before sign-in, and sign-in comes before the list opens, so the list's
        // first fetch has a watch to ask about.
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
        list = Robolectric.buildActivity(ElectronicFenceActivity.class).setup().get();
        // Waits until the model holds a fence list, so each test starts from the list screen's
        // fetched state.
        assertTrue(TestApp.waitUntil(() -> fences() != null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the model's cached list without asking the server. It reflects whatever the screens
     * last loaded or changed.
     */
    private static List<ElectronicFenceInfo> fences() {
        return AppManager.getInstance().getMapModel().getElectronicFenceInfoList();
    }

    /** The fences as the stand-in keeps them. */
    private static List<ElectronicFenceInfo> saved() {
        ResRequest rr = new ResRequest();
        // Awaits the fetch before reading, so the list returned mirrors the server rather than a
        // local change the screen made.
        TestApp.await(rr, AppManager.getInstance().getMapModel().requestResGetFences(rr));
        return fences();
    }

    /** Opens the fence editor as the list does (a row's id, or "-1" to add). */
    private ElectronicFenceSetActivity editor() throws Exception {
        // The list starts the editor itself. This takes that last started intent and opens it as
        // the real screen.
        ElectronicFenceSetActivity editor = (ElectronicFenceSetActivity) TestApp.open(TestApp.nextStarted());
        // The condition never holds, so this only lets the main thread run for the full 200 ms
        // before the test touches the range bar.
        TestApp.waitUntil(() -> false, 200);   // the first layout sets the range bar
        return editor;
    }

    private static void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A screen's list, laid out. */
    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView rows = screen.findViewById(id);
        // A zero measure spec means UNSPECIFIED. The fixed layout box then makes the RecyclerView
        // create and bind rows; without it, getChildAt finds none.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    /** The screen finished with a result, handed back to the one that asked for it. */
    private static void answer(Activity asker, Intent asked, Activity screen) {
        // Feeds the finished screen's result code and data to the asker's onActivityResult, for
        // the intent the asker started.
        shadowOf(asker).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void fenceIsAddedEditedSwitchedOffAndDeleted() throws Exception {
        // A fresh server holds no fences for the signed-in watch.
        assertEquals(0, fences().size());
        list.onClickAddElectronicFence(null);
        ElectronicFenceSetActivity editor = editor();
        LatLng centre = new LatLng(39.9900, 116.3100);   // a tap on the map
        // Sets the fence centre in map coordinates. After saving and converting back, the centre
        // must land within 5 m of this point.
        editor.onMapClick(centre);
        ((SeekBar) editor.findViewById(R.id.sb_fence_range)).setProgress(400);
        ((EditText) editor.findViewById(R.id.et_fence_name)).setText("School");

        // Remind when not entered by 08:30 on Mondays and Wednesdays.
        editor.onClickLlRemindWay(null);
        Intent askWay = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity way = TestApp.open(askWay);
        // The third remind-way row picks the not-entered-at-a-time kind that the saved type is
        // checked against below.
        laidOut(way, R.id.rv_remind_way).getChildAt(2).performClick();
        ((ElectronicFenceSetRemindWayActivity) way).onClickLlWeek(null);
        Intent askDays = shadowOf(way).getNextStartedActivityForResult().intent;
        Activity days = TestApp.open(askDays);
        RecyclerView dayRows = laidOut(days, R.id.rv_select);
        // Rows 0 and 2 are saved as week "1,3", so a row's day number is its index plus one.
        dayRows.getChildAt(0).performClick();
        dayRows.getChildAt(2).performClick();
        press(days, R.id.iv_toolbar_confirm);
        // Results are handed back innermost first: the days go to the remind-way screen, then that
        // screen's result goes to the editor.
        answer(way, askDays, days);
        press(way, R.id.iv_toolbar_confirm);
        answer(editor, askWay, way);
        String remind = ((TextView) editor.findViewById(R.id.tv_fence_remind_way)).getText().toString();
        assertTrue(remind.startsWith("08:30"));

        press(editor, R.id.iv_toolbar_confirm);
        // The editor finishes after saving, so waiting for that lets the fetch below see the new
        // fence.
        assertTrue(TestApp.waitUntil(editor::isFinishing));
        ElectronicFenceInfo fence = saved().get(0);
        assertEquals("School", fence.getName());
        // Range is progress plus 100: a progress of 400 saves as 500 m.
        assertEquals(500, fence.getRange());
        assertEquals(ElectronicFenceInfo.TYPE_NOT_ENTER_AT_TIME, fence.getType());
        assertEquals("1,3", fence.getWeek());
        assertEquals("08:30", fence.getTriggerTime());
        // getConverterLatLon turns the stored centre back into map coordinates. The round trip
        // must stay within 5 m of the tapped point.
        assertTrue(AMapUtils.calculateLineDistance(centre, fence.getConverterLatLon(list)) < 5);
        List<String> texts = new ArrayList<>();
        TestApp.collectTexts(laidOut(list, R.id.rv_electronic_fence).getChildAt(0), texts);
        // The row shows the name label from resources, then the colon from resources, then the
        // fence's name.
        assertTrue(texts.contains(list.getString(R.string.name) + list.getString(R.string.colon) + "School"));

        // Edit: a new name and a small range, confirmed.
        laidOut(list, R.id.rv_electronic_fence).getChildAt(0).performClick();
        editor = editor();
        // An editor opened from a row starts filled in with that fence's values.
        assertEquals("School", ((EditText) editor.findViewById(R.id.et_fence_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_fence_name)).setText("School gate");
        ((SeekBar) editor.findViewById(R.id.sb_fence_range)).setProgress(100);
        press(editor, R.id.iv_toolbar_confirm);
        // A 200 m range is small enough that saving asks first, and the positive button goes ahead
        // with the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(TestApp.waitUntil(editor::isFinishing));
        fence = saved().get(0);
        assertEquals("School gate", fence.getName());
        assertEquals(200, fence.getRange());
        // The reminder days set when adding survive an edit that never touched them.
        assertEquals("1,3", fence.getWeek());

        // The row's switch turns it off.
        laidOut(list, R.id.rv_electronic_fence).getChildAt(0).findViewById(R.id.tb_item_switch).performClick();
        // The switch changes the cached fence first. The server's copy is then checked separately.
        assertTrue(TestApp.waitUntil(() -> fences().get(0).getEnable() == 0));
        assertEquals(0, saved().get(0).getEnable());

        // Delete, confirmed.
        laidOut(list, R.id.rv_electronic_fence).getChildAt(0).performClick();
        editor = editor();
        // Deleting asks for confirmation before the fence is removed.
        editor.onClickIvDeleteFence(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(TestApp.waitUntil(editor::isFinishing));
        // The deleted fence is gone from the server as well.
        assertEquals(0, saved().size());
    }

    @Test
    public void nameMustBeGivenAndShortAndASmallRadiusAsksFirst() throws Exception {
        list.onClickAddElectronicFence(null);
        ElectronicFenceSetActivity editor = editor();
        EditText name = editor.findViewById(R.id.et_fence_name);
        // Each pair is a name and the message its refusal shows: an empty name, and 21 characters,
        // one more than the 20 accepted below.
        String[][] refused = {{"", editor.getString(R.string.fence_name_cannot_be_empty)},
                {"abcdefghijklmnopqrstu", editor.getString(R.string.fence_name_cannot_over_20)}};
        for (String[] check : refused) {
            name.setText(check[0]);
            press(editor, R.id.iv_toolbar_confirm);
            // Each refusal opens a new dialog. Dismissing it keeps the next press's dialog the
            // latest one.
            Dialog hint = ShadowDialog.getLatestDialog();
            assertEquals(check[1], ((TextView) hint.findViewById(R.id.tv_message)).getText().toString());
            hint.dismiss();
        }
        // Twenty characters and 300 m: asked first; cancelled, nothing is saved.
        name.setText("abcdefghijklmnopqrst");
        ((SeekBar) editor.findViewById(R.id.sb_fence_range)).setProgress(200);
        press(editor, R.id.iv_toolbar_confirm);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.electronic_fence_range_too_small), ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.btn_negative).performClick();
        // Gives any save time to reach the server before checking that none happened.
        TestApp.waitUntil(() -> false, 300);
        assertFalse(editor.isFinishing());
        assertEquals(0, saved().size());
        // 301 m saves at once.
        ((SeekBar) editor.findViewById(R.id.sb_fence_range)).setProgress(201);
        press(editor, R.id.iv_toolbar_confirm);
        assertTrue(TestApp.waitUntil(editor::isFinishing));
        // A progress of 201 plus 100 gives the saved 301 m.
        assertEquals(301, saved().get(0).getRange());
    }
}
