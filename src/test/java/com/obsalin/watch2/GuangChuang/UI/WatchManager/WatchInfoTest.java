/*
 * Exercises the watch detail screen and its editors against a local back end with a signed-in user
 * and one watch. Each editor is reached by tapping the detail row whose text starts with its
 * title, given a refused input where it has a check, then a valid one; confirm waits for it to
 * finish and passes its result back, after which both the screen's rows and the values the back
 * end kept are compared. A second test reads the code, model and firmware on the about screen and
 * decodes the QR image its code screen draws.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Shared.Sex;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivityTest;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The watch's details: each editor, its check, the edit shown on return; its QR code and about screen. */
@RunWith(RobolectricTestRunner.class)
public class WatchInfoTest {

    /**
     * A new server is started in setUp and stopped in tearDown, around each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
        // Touching the skin model starts fetching its config; the test waits until that file
        // exists in the app's files directory before any screen is built.
        AppManager.getInstance().getWatchSkinModel();   // the watch model's config: height and weight shown
        assertTrue(TestApp.waitUntil(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "conceptech_JW200").exists()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The texts of the detail rows, one string a row. */
    private static List<String> details(Activity info) {
        // Reads the laid-out rows through MainActivityTest's helpers; each row's text is its title
        // followed by its value, as the expected strings below show.
        List<String> out = new ArrayList<>();
        for (View row : MainActivityTest.rows((RecyclerView) info.findViewById(R.id.rv_watch_info))) {
            out.add(MainActivityTest.text(row));
        }
        return out;
    }

    /** Taps the row with this title and opens the editor it asks for. */
    private static Activity open(Activity info, int title) throws Exception {
        for (View row : MainActivityTest.rows((RecyclerView) info.findViewById(R.id.rv_watch_info))) {
            // Matches on the text's start, since the value follows the title in the same row.
            if (MainActivityTest.text(row).startsWith(info.getString(title))) {
                row.performClick();
                // The editor is started for a result; opening that intent gives a live editor to
                // fill in.
                return TestApp.open(shadowOf(info).getNextStartedActivityForResult().intent);
            }
        }
        // Reached only when no row begins with that title.
        throw new AssertionError("no row " + info.getString(title));
    }

    /** Confirms the editor, waits for its request and hands its result back to the info screen. */
    private static void confirm(Activity info, Activity editor) {
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        // The editor finishes only once its save request has answered, so this wait covers the
        // request; the result is then passed back so the info screen redraws its rows.
        assertTrue(TestApp.waitUntil(editor::isFinishing));
        shadowOf(info).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void editEachDetailAndSeeItOnReturn() throws Exception {
        WatchInfoActivity info = Robolectric.buildActivity(WatchInfoActivity.class).setup().get();
        List<String> before = details(info);
        assertEquals(info.getString(R.string.nickname) + " Kid", before.get(0));
        assertEquals(6, before.size());   // name, sex, birth, height, weight (the model shows both), phone

        Activity editor = open(info, R.string.nickname);
        EditText name = editor.findViewById(R.id.et_new_nickname);
        name.setText("Tom");   // a watch's name is written in Chinese
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        // The Latin name is refused with a dialog; the Chinese one passes.
        assertTrue(WatchBindTest.dialogText().contains(editor.getString(R.string.watch_nickname_must_be_chinese)));
        name.setText("小明");
        confirm(info, editor);

        editor = open(info, R.string.height);
        EditText height = editor.findViewById(R.id.et_height);
        // 12a fails the number check; 125 passes and shows with the centimetre unit.
        height.setText("12a");
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(WatchBindTest.dialogText().contains(editor.getString(R.string.height_must_be_number)));
        height.setText("125");
        confirm(info, editor);

        editor = open(info, R.string.weight);
        ((EditText) editor.findViewById(R.id.et_weight)).setText("24");
        // Weight gets no refused input here; 24 is saved as typed.
        confirm(info, editor);

        editor = open(info, R.string.sex);
        ImageView sex = editor.findViewById(R.id.iv_modify_sex);
        // The tap lands just past three quarters of the image's width, near its top; the final
        // checks expect Woman, so that side selects it.
        float right = sex.getWidth() * 0.75f + 1;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form the tap the view's touch handling
        // sees.
        sex.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 5, 0));
        sex.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, right, 5, 0));
        confirm(info, editor);

        editor = open(info, R.string.birth);
        ((WheelView) editor.findViewById(R.id.wv_year)).setCurrentItem(2016 - 1900);
        ((WheelView) editor.findViewById(R.id.wv_month)).setCurrentItem(4);
        ((WheelView) editor.findViewById(R.id.wv_day)).setCurrentItem(8);
        // Wheel items count from zero: year item 2016 - 1900 = 116 is 2016, month item 4 is May,
        // day item 8 is the 9th, hence 2016-05-09 below.
        confirm(info, editor);

        editor = open(info, R.string.watch_phone_number);
        EditText phone = editor.findViewById(R.id.et_phone_number);
        // 139a fails the number check; the short number 661 saved along with the phone is not in
        // the rows and is checked in the kept info instead.
        phone.setText("139a");
        editor.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(WatchBindTest.dialogText().contains(editor.getString(R.string.phone_number_must_be_number)));
        phone.setText("13911112222");
        ((EditText) editor.findViewById(R.id.et_short_number)).setText("661");
        confirm(info, editor);

        ((View) info.findViewById(R.id.riv_headimage).getParent()).performClick();
        // Tapping the head image's parent row opens the head-image picker for a result.
        editor = TestApp.open(shadowOf(info).getNextStartedActivityForResult().intent);
        // Picks the third system image, which the kept head-image URL must match as
        // SYSTEM_HEADIMAGE_URL[2].
        MainActivityTest.rows((RecyclerView) editor.findViewById(R.id.rv_headimage_system)).get(2).performClick();
        confirm(info, editor);

        List<String> after = details(info);
        // List.toString puts the rows in brackets joined by a comma and space, so the expected
        // string is built the same way.
        assertEquals("[" + String.join(", ", info.getString(R.string.nickname) + " 小明",
                info.getString(R.string.sex) + " " + Sex.Woman.toString(info),
                info.getString(R.string.birth) + " 2016-05-09",
                info.getString(R.string.height) + " 125" + info.getString(R.string.cm),
                info.getString(R.string.weight) + " 24" + info.getString(R.string.kg),
                info.getString(R.string.watch_phone_number) + " 13911112222") + "]", after.toString());
        // what the stand-in kept, as the next watch list brings it
        ResRequest rr = new ResRequest();
        // Refetching the watch list brings what the back end kept, including the short number and
        // head image the rows don't show.
        TestApp.await(rr, AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr));
        WatchInfo kept = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        assertEquals("小明 2016-05-09 125 24 13911112222 661 " + AppConstUI.SYSTEM_HEADIMAGE_URL[2],
                String.join(" ", kept.getName(), kept.getBirth(), kept.getHeight(), kept.getWeight(),
                        kept.getWatchPhoneNum(), kept.getShortPhoneNum(), kept.getHeadImageUrl()));
        assertEquals(Sex.Woman, kept.getSex());
    }

    @Test
    public void aboutTheWatchAndItsQrCode() throws Exception {
        AboutWatchActivity about = Robolectric.buildActivity(AboutWatchActivity.class).setup().get();
        TextView code = about.findViewById(R.id.tv_bind_code);
        // The about screen shows watch 20001's code with its model JW200 and firmware version.
        assertEquals("20001 JW200 V1.0.0", code.getText() + " "
                + ((TextView) about.findViewById(R.id.tv_model_number)).getText() + " "
                + ((TextView) about.findViewById(R.id.tv_firmware_version)).getText());
        ((View) code.getParent()).performClick();
        // The code row's parent opens the QR screen with a plain start, taken from the started
        // intents.
        Activity qr = TestApp.open(TestApp.nextStarted());
        assertEquals("20001", ((TextView) qr.findViewById(R.id.tv_watch_bind_code)).getText().toString());
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied into an array and decoded with ZXing's reader; an
        // image encoding anything but the code fails the check.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        assertEquals("20001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
