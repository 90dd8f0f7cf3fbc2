/*
 * Drives the watch-binding screens against a local back end that a signed-in user with one watch
 * uses. One test feeds camera frames to the capture screen until a decoded code opens the bind
 * screen, edits its phone number and code through their sub-screens, then binds directly. The
 * other types codes to collect the check's refusals, then binds a watch another parent manages,
 * which only files a request until that parent approves it over HTTP. Sub-screen results are
 * handed back by hand through the Robolectric shadows, so each sub-screen is opened, confirmed and
 * its result passed to its caller, in that order.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchManagerModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.User.UserRelationWithChildActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** Binding a watch: the QR code or the typed code, the check's answers, the bind and the bind request. */
@RunWith(RobolectricTestRunner.class)
public class WatchBindTest {

    /**
     * A new server is started in setUp and stopped in tearDown, around each test.
     */
    private BackendServer server;
    /**
     * The app's watch model, taken after sign-in; the tests read its list and current watch to see
     * what a bind changed.
     */
    private WatchManagerModel watches;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);   // watch 20001 is bound; 20002 is free
        watches = AppManager.getInstance().getWatchManagerModel();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins the texts of the most recently created dialog, whether or not it still shows, so each
     * check must come right after the action that raised the dialog it expects; WatchInfoTest uses
     * it too.
     */
    public static String dialogText() {
        List<String> texts = new ArrayList<>();
        TestApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return String.join(" ", texts);
    }

    /** Waits for the app to start this screen (passing over screens started before); its intent. */
    static Intent awaitStarted(Class<?> screen) {
        // A one-slot array, because the lambda can only assign through an effectively final
        // reference.
        Intent[] found = new Intent[1];
        assertTrue(screen.getName(), TestApp.waitUntil(() -> {
            Intent i;
            // Drains started intents one at a time; a non-matching one is dropped and leaves the
            // slot null, so the loop ends on a match or an empty queue, and waitUntil retries
            // until a match shows up.
            while (found[0] == null && (i = TestApp.nextStarted()) != null) {
                found[0] = i.getComponent().getClassName().equals(screen.getName()) ? i : null;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** A camera preview frame (NV21: luminance, then chroma) showing a QR code of this text. */
    private static byte[] qrFrame(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds size*size luminance bytes plus half as many chroma bytes: for 240 that is
        // 57600 + 28800 = 86400 bytes.
        byte[] frame = new byte[size * size * 3 / 2];
        // Every byte starts at 128; the loop below overwrites only the luminance plane, so the
        // chroma keeps that middle value.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules become luminance 0 and light ones 255, row by row, so the frame's
                // brightness carries the code's pattern.
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Chooses the relation on the bind screen, as UserRelationWithChildActivity hands it back. */
    private static void chooseRelation(Activity bind, String relation) {
        ((View) bind.findViewById(R.id.tv_bind_relation).getParent()).performClick();
        // The relation screen is never opened: its start request is taken from the shadow and
        // answered with the extra the bind screen reads.
        Intent asked = shadowOf(bind).getNextStartedActivityForResult().intent;
        assertEquals(UserRelationWithChildActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(bind).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("INTENT_KEY_BIND_RELATION", relation));
    }

    @Test
    public void scanTheQrCodeChooseTheRelationAndBind() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = capture.findViewById(R.id.sv_capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // The fake holder does not report a surface on its own, so each registered callback is
        // told it was created; the camera field read below is taken after this.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // Set to 240 by 240 to match the size of the frames passed in below.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(new byte[240 * 240 * 3 / 2]);   // a frame without a code
        // the code another parent's app shows for watch 20002 (WatchQrCodeActivity encodes the watch id)
        shadowOf(camera).invokePreviewCallback(qrFrame("20002", 240));

        // Waits because the start need not happen within invokePreviewCallback.
        assertTrue(TestApp.waitUntil(() -> shadowOf(capture).peekNextStartedActivity() != null));
        Intent next = TestApp.nextStarted();
        assertEquals(WatchBindActivity.class.getName(), next.getComponent().getClassName());
        Activity bind = TestApp.open(next);
        TextView phone = bind.findViewById(R.id.tv_watch_phone);
        TextView code = bind.findViewById(R.id.tv_bind_code);
        // The bind screen's values for watch 20002 as scanned; the phone number is edited next.
        assertEquals("13900000002", phone.getText().toString());
        assertEquals("20002", code.getText().toString());
        bind.findViewById(R.id.ll_watch_phone).performClick();
        Activity typed = TestApp.open(shadowOf(bind).getNextStartedActivityForResult().intent);
        EditText number = typed.findViewById(R.id.et_watch_phone_number);
        // A one-digit number is refused with a dialog; the 11-digit one after it is accepted.
        number.setText("1");
        typed.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(dialogText().contains(typed.getString(R.string.second_number_must_longer_than_2)));
        number.setText("13900000088");
        typed.findViewById(R.id.iv_toolbar_confirm).performClick();
        // The typed screen was started for a result, so its result code and intent go back to the
        // bind screen by hand; only then does the phone field change.
        shadowOf(bind).receiveResult(typed.getIntent(), shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
        assertEquals("13900000088", phone.getText().toString());
        // the code entered again: the third watch's, with the number as changed
        ((WatchBindActivity) bind).onClickLlBindCode(null);
        Intent askedCode = shadowOf(bind).getNextStartedActivityForResult().intent;
        assertEquals(WatchBindCodeActivity.class.getName(), askedCode.getComponent().getClassName());
        // The code screen's answer is faked with the extra the bind screen reads; this code binds
        // watch 20003, as the checks at the end expect.
        shadowOf(bind).receiveResult(askedCode, Activity.RESULT_OK, new Intent().putExtra("INTENT_KEY_BIND_CODE", "860000000000003"));
        assertEquals("860000000000003", code.getText().toString());

        ((WatchBindActivity) bind).onClickTvBind(null);   // no relation yet: refused
        assertTrue(dialogText().contains(bind.getString(R.string.relation_input_hint)));
        chooseRelation(bind, "Father");
        assertEquals("Father", ((TextView) bind.findViewById(R.id.tv_bind_relation)).getText().toString());
        ((WatchBindActivity) bind).onClickTvBind(null);

        // awaitStarted skips screens started before the info screen, whose intent carries the
        // newly bound watch.
        next = awaitStarted(WatchInfoActivity.class);
        assertEquals("20003", ((WatchInfo) next.getSerializableExtra("INTENT_KEY_WATCH_INFO")).getId());
        // Two watches now, 20001 from setUp and 20003, which became current with the chosen
        // relation and the edited phone number.
        assertEquals(2, watches.getWatchInfoList().size());
        assertEquals("20003", watches.getCurrentWatchId());
        assertEquals("Father", watches.getCurrentWatchInfo().getRelation());
        assertEquals("13900000088", watches.getCurrentWatchInfo().getWatchPhoneNum());
    }

    @Test
    public void typedCodeCheckAnswersAndARequestToTheManager() throws Exception {
        // A second parent registered over HTTP; her bind below comes first, so she is the manager
        // the app user's later request goes to.
        OtherParent mother = OtherParent.signIn(server, "Mum");
        mother.call("/watch/watchbind", "bindcode", "860000000000002", "relation", "Mother");   // she manages 20002

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The capture screen's link opens the typed-code screen, taken straight from the started
        // intents.
        capture.onClickTvInputBindCode(null);
        Activity typed = TestApp.open(TestApp.nextStarted());
        EditText code = typed.findViewById(R.id.et_bind_code);
        View confirm = typed.findViewById(R.id.iv_toolbar_confirm);
        // An empty code is refused with the input hint.
        confirm.performClick();
        assertTrue(dialogText().contains(typed.getString(R.string.watch_bindcode_input_hint)));
        // Each pair is a code and the text its refusal must contain: an unknown code, then the
        // code of the watch the user already has; the loop waits, as these answers come from the
        // back end.
        String[][] answers = {{"860000000000009", typed.getString(R.string.watch_not_exist)},
                {TestApp.WATCH_CODE, typed.getString(R.string.watch_was_bind_by_self_hint)}};
        for (String[] answer : answers) {
            code.setText(answer[0]);
            confirm.performClick();
            assertTrue(answer[0], TestApp.waitUntil(() -> dialogText().contains(answer[1])));
        }
        // No refusal may start the bind screen.
        assertEquals(null, shadowOf(typed).peekNextStartedActivity());

        code.setText("860000000000002");
        confirm.performClick();
        assertTrue(TestApp.waitUntil(() -> shadowOf(typed).peekNextStartedActivity() != null));
        Activity bind = TestApp.open(TestApp.nextStarted());
        // For this code the phone row is hidden, unlike the scan test, where it could be edited.
        assertEquals(View.GONE, bind.findViewById(R.id.ll_watch_phone).getVisibility());
        chooseRelation(bind, "Father");
        ((WatchBindActivity) bind).onClickTvBind(null);
        // The answer names the manager by her phone with the middle masked: the first three
        // digits, four asterisks, then the digits from the eighth on, e.g. 13712345678 gives
        // 137****5678.
        String masked = mother.phone.substring(0, 3) + "****" + mother.phone.substring(7);
        assertTrue(TestApp.waitUntil(() -> dialogText().contains(masked)));
        // The negative button leads to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        assertEquals(1, watches.getWatchInfoList().size());   // not bound until the manager agrees

        // The app user's own id, which approve matches the manager's waiting requests against.
        String me = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        // She agrees over HTTP; the app sees it only after refetching the watch list below.
        OtherParent.approve(mother.token, me);
        ResRequest rr = new ResRequest();
        // await blocks until the list request answers, so the size check reads the refreshed list.
        TestApp.await(rr, watches.requestResGetWatchInfoList(rr));
        assertEquals(2, watches.getWatchInfoList().size());
        assertEquals("Father", watches.getWatchInfo("20002").getRelation());
    }
}
