package com.obsalin.watch2.GuangChuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.User.UserModel;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchManagerModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import rx.Observable;

/**
 * What the app's tests share: the back-end stand-in on the port of the app.server.address setting,
 * a fresh AppManager for each test, waiting for the app's requests, and following started screens.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the back-end stand-in where the app's settings point; stop it when the class is done. */
    public static BackendServer startServer() throws Exception {
        return BackendServer.start(URI.create(AppConstServer.SERVER_ADDRESS).getPort());
    }

    /**
     * AppManager is a process-wide singleton that outlives one test's application: drop it and set
     * it up again as WatchApplication does, so models read this test's (empty) settings.
     */
    public static void resetApp() throws Exception {
        // The field is looked up by name; if it is renamed, every test using resetApp fails with
        // NoSuchFieldException.
        Field field = AppManager.class.getDeclaredField("sAppManager");
        field.setAccessible(true);
        field.set(null, null);
        AppManager.getInstance().initWithContext(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (and its clock) until the condition holds or 15 s pass; true if it held. */
    public static boolean waitUntil(BooleanSupplier condition) {
        return waitUntil(condition, 15000);
    }

    /** As above, for at most the given real time. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        // The limit is real time. The looper clock moves 50 ms per pass, so in this window it can
        // advance far more than the real time; for example, 100 passes advance it 5 s. With millis
        // of 0 or less, the condition is never checked and the result is false.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the looper clock, so delayed posts such as timers fire as well as
            // immediate ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see it, and the wait ends
                // as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Subscribes to a model request as a screen does and waits until the model has finished it. */
    public static ResRequest await(ResRequest rr, Observable<ResManager.Event> signal) {
        // The subscription is empty because completion is read from rr.state, not from events.
        signal.subscribe(event -> { });
        if (!waitUntil(() -> rr.state == ResRequest.ResRequestState.Finish)) {
            throw new AssertionError("request did not finish: " + rr.requestUrl);
        }
        return rr;
    }

    /**
     * A parent registered with the stand-in and signed in through UserModel (the stored token and
     * watch list as after the login screen), with the stand-in's first seeded watch bound and
     * current. Returns the phone; the password is PASSWORD.
     */
    public static String signInWithWatch(BackendServer server) {
        // 10000000 plus a remainder below 89999999 is 8 digits. For example, a remainder of 1234
        // gives 13910001234, an 11-digit phone.
        String phone = "139" + (10000000 + (int) (System.nanoTime() % 89999999));
        UserModel users = AppManager.getInstance().getUserModel();
        ResRequest rr = new ResRequest();
        await(rr, users.requestResGetMsmCode(rr, phone, AppConstServer.GET_MSM_CODE_TYPE_REGIST));
        rr = new ResRequest();
        // The code is the one the server issued for this phone and type, so the code request must
        // come first.
        await(rr, users.requestResRegist(rr, phone, PASSWORD, "Parent", "", server.smsCode(phone, AppConstServer.GET_MSM_CODE_TYPE_REGIST)));
        rr = new ResRequest();
        await(rr, users.requestResLogin(rr, phone, PASSWORD, "", "conceptech"));
        WatchManagerModel watches = AppManager.getInstance().getWatchManagerModel();
        rr = new ResRequest();
        // The bind must come before the list fetch; the current watch is checked only after the
        // list has been read.
        await(rr, watches.requestResWatchBind(rr, WATCH_CODE, "", "Kid", "Father"));
        rr = new ResRequest();
        await(rr, watches.requestResGetWatchInfoList(rr));
        // No current watch after the list fetch means the bind did not take; respData shows the
        // list response.
        if (watches.getCurrentWatchInfo() == null) {
            throw new AssertionError("no watch bound: " + rr.respData);
        }
        return phone;
    }

    public static final String PASSWORD = "secret1";

    /** The bind code of the stand-in's first seeded watch. */
    public static final String WATCH_CODE = "860000000000001";

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        // Each call consumes one started intent, so repeated calls walk the queue and return null
        // once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; an implicit intent makes getComponent() null, and this
        // line throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts a person sees under this view, in screen order, joined by " | ". */
    public static String texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return String.join(" | ", out);
    }

    /** The texts a person sees under this view, in screen order. */
    public static void collectTexts(View view, List<String> out) {
        // isShown is false if this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field reports its hint instead, since that is what a person sees in it.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
