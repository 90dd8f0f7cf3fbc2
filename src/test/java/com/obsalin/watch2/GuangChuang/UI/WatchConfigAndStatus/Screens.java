package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.SelectActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** What the tests of the contacts, schedule and watch-setting screens share. */
public final class Screens {

    /**
     * Weak keys let an entry go once its activity is no longer referenced. The map holds the
     * intent that opened each screen so finish() can hand it back as the request.
     */
    private static final Map<Activity, Intent> STARTED = new WeakHashMap<>();

    private Screens() {
    }

    /** True while a loading dialog shows, i.e. a request of the screen is under way. */
    public static boolean loading() {
        // Only a showing LoadingDialog counts. A message dialog leaves this false, so settle()
        // never waits on one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the screen's requests are done. */
    public static void settle() {
        // Fails the test if waitUntil gives up while a loading dialog still shows.
        assertTrue(TestApp.waitUntil(() -> !loading()));
    }

    /** The texts of the message dialog shown last and still showing, or "". */
    public static String dialogText() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back and skips loading dialogs, so a spinner shown after a
        // message does not hide it. Gives "" when no other dialog still shows.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && !(dialog instanceof LoadingDialog)) {
                return texts(dialog.getWindow().getDecorView());
            }
        }
        return "";
    }

    /**
     * Dismisses everything shown so far, so a later dialogText() cannot pick up an old message.
     */
    public static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /**
     * The view's texts, joined with single spaces in the order collectTexts gives them.
     */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        TestApp.collectTexts(view, texts);
        return String.join(" ", texts);
    }

    /** The row at this position of a list, once the list has been laid out. */
    public static View row(Activity activity, int listId, int position) {
        RecyclerView rv = activity.findViewById(listId);
        // Waits for both a finished layout and a holder at that position. The second argument
        // bounds the wait.
        assertTrue(TestApp.waitUntil(() -> !rv.isLayoutRequested() && rv.findViewHolderForAdapterPosition(position) != null, 2000));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int rows(Activity activity, int listId) {
        // Counts adapter items, so rows not laid out count too.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    public static void wheel(Activity activity, int id, int item) {
        ((WheelView) activity.findViewById(id)).setCurrentItem(item);
    }

    /** The drawable an image view under this view shows, as its resource id. */
    public static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the screen the caller started for a result, as the intent names it. */
    public static Activity next(Class<?> expected) throws Exception {
        Intent intent = TestApp.nextStarted();
        // Fails first if the caller started another screen than the one expected.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = TestApp.open(intent);
        STARTED.put(activity, intent);
        return activity;
    }

    /** Confirms a screen opened by next() and hands its result back to the one that started it. */
    public static void finish(Activity caller, Activity started, int confirmId) {
        started.findViewById(confirmId).performClick();
        // The message dialog's text is the failure message, so a refused confirm shows why the
        // screen stayed open.
        assertTrue(dialogText(), started.isFinishing());
        // Only screens opened through next() have an intent here. Removing it stops the map from
        // keeping it.
        Intent intent = STARTED.remove(started);
        shadowOf(caller).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Taps the given rows of the weekday picker the caller started, then its confirm. */
    public static void pickDays(Activity caller, int... positions) throws Exception {
        SelectActivity select = (SelectActivity) next(SelectActivity.class);
        for (int position : positions) {
            // Rows are tapped in the order given. A position given twice is tapped twice.
            row(select, R.id.rv_select, position).performClick();
        }
        finish(caller, select, R.id.iv_toolbar_confirm);
    }
}
