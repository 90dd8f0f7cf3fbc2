package com.iflytek.util.system;

import android.content.Context;
import android.os.Vibrator;

/**
 * The class is a Vibrate helper.
 */
public final class VibrateUtils {

    /**
     * The default Vibrate duration.
     */
    private static final int DEFAULT_DURATION = 30;
    /**
     * The pattern is wait 1 ms, then vibrate for the duration; index 1 is overwritten on every
     * call, so the array is shared state across callers.
     */
    private static final long mVibratePattern[] = {
            1, DEFAULT_DURATION
    };

    /**
     * The Vibrator is cached from the first context seen and reused for every later call.
     */
    private static Vibrator mVibrator;

    private VibrateUtils() {
    }

    /**
     * Gets the <code>Vibrator</code> instance from the specified
     * <code>Context</code>.
     *
     * @param host the <code>Context</code> to obtain the
     *             <code>Vibrator</code>.
     * @return if the specified <code>Context</code> is not <code>null</code>,
     * returns the <code>Vibrator</code> instance, returns <code>null</code>
     * otherwise.
     */
    private static Vibrator getVibrator(Context host) {
        return (host == null ? null : (Vibrator)host
                .getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Force Vibrate to give tips
     *
     * @param host     the <code>Context</code> to obtain the
     *                 <code>Vibrator</code>.
     * @param duration The Vibrate duration parameter.
     */
    public static void forceVibrate(Context host, int duration) {
        // A zero duration means no vibration, while a negative one falls back to the 30 ms default
        // below.
        if (host == null || duration == 0) {
            return;
        }

        if(duration < 0) {
            mVibratePattern[1] = DEFAULT_DURATION;
        }else {
            mVibratePattern[1] = duration;
        }

        // If getVibrator returns null this stays null and the vibrate call below throws.
        if (mVibrator == null) {
            mVibrator = getVibrator(host);
        }

        mVibrator.vibrate(mVibratePattern, -1);
    }

    /**
     * Vibrates the Phone when a key is pressed by soft keyboard of UI.
     *
     * @param host     the <code>Context</code> to obtain the
     *                 <code>Vibrator</code>.
     * @param keyCode  The key that was pressed.
     * @param duration The Vibrate duration parameter.
     */
    public static void vibrateKeyDown(Context host, int keyCode, int duration) {
        // should the phone vibrate.
        if (duration > 0) {
            // Unlike forceVibrate, host is not checked here, so a null context with no cached
            // Vibrator leads to a NullPointerException.
            if (mVibrator == null) {
                mVibrator = getVibrator(host);
            }

            // keyCode is not used; only the duration controls the vibration.
            mVibratePattern[1] = duration;
            mVibrator.vibrate(mVibratePattern, -1);
        }
    }
}
