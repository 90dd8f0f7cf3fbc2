package com.iflytek.util.display;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * ToastUtils.java
 * <p>
 * Toast utils use to show toast conveniently.
 * </p>
 * 
 */
public final class ToastUtils {

    /**
     * constructor
     * 
     */
    private ToastUtils() {
    
    }

    /**
     * @param context Context
     * @param view View
     * @param aLongerDuration boolean
     */
    public static void show(Context context, View view, boolean aLongerDuration) {

        // Does nothing when context or view is null.
        if (context != null && view != null) {
            Toast toastTip = new Toast(context);
            toastTip.setDuration(aLongerDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toastTip.setView(view);
            toastTip.show();
        }
    }

    /**
     * @param context Context
     * @param resId int
     * @param aLongerDuration boolean
     */
    public static void show(Context context, int resId, boolean aLongerDuration) {

        if (context != null) {
            Toast.makeText(context, resId, aLongerDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param context Context
     * @param text CharSequence
     * @param aLongerDuration boolean
     */
    public static void show(Context context, CharSequence text, boolean aLongerDuration) {

        // Null or empty text shows nothing.
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, aLongerDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * showToastTip
     * 
     * @param targetContext Context
     * @param toastTip toast Tip
     * @param messageID int
     * @return Toast value
     */
    public static Toast showToastTip(Context targetContext, Toast toastTip, int messageID) {

        // targetContext must not be null; getString is called on it before any check.
        return showToastTip(targetContext, toastTip, targetContext.getString(messageID));
    }

    /**
     * showToastTip
     * 
     * @param targetContext Context
     * @param aToastTip toast Tip
     * @param message String
     * @return Toast value
     */
    public static Toast showToastTip(Context targetContext, Toast aToastTip, String message) {

        // Reusing the passed toast lets repeated calls update one message instead of queuing
        // several. Pass the returned toast back on the next call.
        Toast toastTip = aToastTip;
        if (toastTip == null) {
            // A new toast is always long; a reused one keeps its existing duration.
            toastTip = Toast.makeText(targetContext, message, Toast.LENGTH_LONG);
        } else {
            // below API 11 the old toast is cancelled before reuse
            if (Build.VERSION.SDK_INT < 11) {
                toastTip.cancel();
            }
            toastTip.setText(message);
        }
        toastTip.show();

        return toastTip;
    }
}
