package com.obsalin.watch2.GuangChuang.UI.Stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.BackendServer;

/** Statistics: the day's speech and sport figures of the current watch from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The resource the image's frame was made from. */
    private static int frame(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** True when the image did not change over 200 ms: the animation is not playing. */
    private static boolean resting(ImageView image) {
        Drawable shown = image.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shown == image.getDrawable();
    }

    /**
     * Taps the runner while the stand-in is kept from answering for a moment, as a slow network
     * would: the frames play meanwhile.
     */
    private void playsWhileTheReportLoads(ImageView runner) {
        synchronized (ReflectionHelpers.getField(server, "store")) {
            runner.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
            assertNotEquals(R.drawable.stat_sport_0001, frame(runner));
        }
    }

    private static StatActivity openStat() {
        final StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
        final TextView interactions = (TextView) stat.findViewById(R.id.tv_funplay_num);
        assertTrue(TestApp.waitUntil(() -> interactions.getText().length() > 0));
        return stat;
    }

    @Test
    public void speechAndSportFiguresWithTheirAnimation() {
        StatActivity stat = openStat();
        // Speech: the five uses of the day and their sum, 12 + 3 + 5 + 7 + 2.
        assertEquals("29", ((TextView) stat.findViewById(R.id.tv_funplay_num)).getText().toString());
        String speech = TestApp.texts(stat.findViewById(R.id.rv_speech));
        assertEquals("闲聊 | 12 | 翻译 | 3 | 诗词 | 5 | 算术 | 7 | 趣玩 | 2", speech);

        // Sport: tapping the runner asks again; the frames play while the report loads and the
        // image comes to rest on the first frame.
        stat.findViewById(R.id.btn_sport).performClick();
        final ImageView runner = (ImageView) stat.findViewById(R.id.iv_stat_sport);
        assertTrue(TestApp.waitUntil(() -> resting(runner)));
        assertEquals(R.drawable.stat_sport_0001, frame(runner));
        playsWhileTheReportLoads(runner);
        assertTrue(TestApp.waitUntil(() -> resting(runner)));
        assertEquals(R.drawable.stat_sport_0001, frame(runner));
        assertEquals("3560", ((TextView) stat.findViewById(R.id.tv_walk_num)).getText().toString());
        String sport = TestApp.texts(stat.findViewById(R.id.rv_sport));
        assertTrue(sport, sport.startsWith("卡路里 | 120 | 距离 | 2400 | 运动曲线"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRecreatedScreenStillAnimatesItsPages() {
        ActivityController<StatActivity> controller = Robolectric.buildActivity(StatActivity.class).setup();
        assertTrue(TestApp.waitUntil(() -> ((TextView) controller.get().findViewById(R.id.tv_funplay_num)).getText().length() > 0));
        // A rotation: the restored pages ask for the report again and play while it loads.
        controller.recreate();
        StatActivity stat = controller.get();
        final ImageView runner = (ImageView) stat.findViewById(R.id.iv_stat_sport);
        assertTrue(TestApp.waitUntil(() -> resting(runner)));
        playsWhileTheReportLoads(runner);
        assertTrue(TestApp.waitUntil(() -> resting(runner)));
        assertEquals("29", ((TextView) stat.findViewById(R.id.tv_funplay_num)).getText().toString());
    }

    @Test
    public void figuresBelongToTheCurrentWatch() {
        openStat();
        // A second watch, with no figures for the day, becomes the current one.
        ResRequest rr = new ResRequest();
        TestApp.await(rr, AppManager.getInstance().getWatchManagerModel().requestResWatchBind(rr, "860000000000003", "", "Tom", "Father"));
        rr = new ResRequest();
        TestApp.await(rr, AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr));
        AppManager.getInstance().getWatchManagerModel().setCurrentWatchId("20003");
        // The first watch's report is kept but not handed out for this one.
        assertNull(AppManager.getInstance().getStatModel().getSpeechInfo());
        assertNull(AppManager.getInstance().getStatModel().getSportInfo());

        StatActivity stat = openStat();
        assertEquals("0", ((TextView) stat.findViewById(R.id.tv_funplay_num)).getText().toString());
        assertEquals("0", ((TextView) stat.findViewById(R.id.tv_walk_num)).getText().toString());
        assertEquals("闲聊 | 0 | 翻译 | 0 | 诗词 | 0 | 算术 | 0 | 趣玩 | 0", TestApp.texts(stat.findViewById(R.id.rv_speech)));
    }
}
