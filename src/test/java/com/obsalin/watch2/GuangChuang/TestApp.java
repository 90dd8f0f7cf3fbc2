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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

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
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts a person sees under this view, in screen order. */
    public static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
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
