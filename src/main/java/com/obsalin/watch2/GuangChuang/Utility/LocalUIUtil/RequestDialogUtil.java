/*
 * Shows confirmation dialogs for request results and, for some error codes, acts when the user
 * dismisses them. showCheck shows a plain hint. The show overloads build the message from an error
 * code plus its text from AppConstError, and run an optional caller listener on click. They then
 * route the user: one code clears the stored user data and opens the login screen, and another
 * refreshes the watch list in the background and returns to the main screen. Each entry point
 * returns at once when the activity is null or finishing, so no dialog is attached to a dead
 * window.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstError;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ActivityCollector;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.User.UserLoginActivity;

import rx.Observable;
import rx.functions.Action1;

public class RequestDialogUtil {
    /**
     * Shows a dialog titled with the hint string, the given message resource and a single button
     * that only dismisses it.
     */
    public static void showCheck(Activity activity, int message) {
        if (activity == null || activity.isFinishing()) {

            return;
        }

        new ConfirmDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        return;
    }

    /**
     * Overload with no extra listener; the overload it calls repeats the same activity check.
     */
    public static void show(Activity activity, int title, final int finishCode) {
        if (activity == null || activity.isFinishing()) {

            return;
        }

        RequestDialogUtil.show(activity, title, finishCode, null);
    }

    public static void show(final Activity activity, int title, final int finishCode, final DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        new ConfirmDialog.Builder(activity)
                .setTitle(title)
                .setMessage(String.format("[%1$s]", String.valueOf(finishCode)) + AppConstError.errorString(activity, finishCode))
                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs before the dialog is dismissed and before any
                        // redirect below.
                        if (listener != null)
                            listener.onClick(dialog, which);

                        dialog.dismiss();
                        // 10002: login no longer valid, go back to login
                        if (finishCode == 10002) {
                            AppManager.getInstance().getUserModel().clearNotificationsAndUserInfoExceptPhone();

                            ActivityCollector.removeAll();
                            // The user data has already been cleared and
                            // ActivityCollector.removeAll has run, so login opens as a fresh
                            // start.
                            Intent intentLogin = new Intent(activity, UserLoginActivity.class);
                            activity.startActivity(intentLogin);

                        } else if (finishCode == 10009) {
                            // 10009: refresh the watch list and return to the main screen

                            requestGetWatchInfoList();

                            Intent intent = new Intent(activity, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops
                            // the activities above it, instead of stacking a new copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                        }
                    }
                }).show();
    }

    /**
     * Fires the watch-list request and ignores its result; the empty error action keeps a failure
     * from surfacing as an unhandled RxJava error.
     */
    private static void requestGetWatchInfoList() {
        ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

}
