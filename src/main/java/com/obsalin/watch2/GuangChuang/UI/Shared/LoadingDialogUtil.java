/*
 * Static helpers that show and close a LoadingDialog. showDialog builds a new non-cancelable
 * dialog from the given frames and hint only when the caller passes null. A reused dialog keeps
 * its earlier frames and hint, since the content arguments are applied only on creation.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.app.Activity;

public class LoadingDialogUtil {

    public static LoadingDialog showDialog(Activity context, LoadingDialog dialog) {
        return showDialog(context, dialog, null, null);
    }

    public static LoadingDialog showDialog(Activity context, LoadingDialog dialog, String content) {
        return showDialog(context, dialog, null, content);

    }

    public static LoadingDialog showDialog(Activity context, LoadingDialog dialog, int[] resourceId, String content) {
        if (dialog == null) {
            dialog = new LoadingDialog(context, resourceId, content);
            dialog.setCancelable(false);
        }

        dialog.show();
        return dialog;
    }

    public static void closeDialog(LoadingDialog dialog) {
        // The isShowing check makes closing a null or already dismissed dialog a no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
