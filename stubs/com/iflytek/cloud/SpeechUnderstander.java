// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no served package provides.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Voice understanding. There is no recognition service here: what the user "says" is the result
 * JSON handed to setNextResult before the session ends (by a run or a test); a session that ends
 * with none given reports error 10118, no speech heard. Callbacks come on the main thread.
 */
public class SpeechUnderstander {

    /** The SDK's code for a session in which no speech was heard. */
    public static final int ERROR_NO_SPEECH = 10118;

    private static String nextResult;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechUnderstanderListener listener;

    /** The result JSON the next session will give, in the shape the SDK sends. */
    public static synchronized void setNextResult(String resultJson) {
        nextResult = resultJson;
    }

    private static synchronized String takeNextResult() {
        String result = nextResult;
        nextResult = null;
        return result;
    }

    public static SpeechUnderstander createUnderstander(Context context, final InitListener initListener) {
        SpeechUnderstander understander = new SpeechUnderstander();
        if (initListener != null) {
            understander.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Init always reports code 0, success, with no SDK setup needed.
                    initListener.onInit(0);
                }
            });
        }
        return understander;
    }

    /** Language, end-of-speech and audio-file settings have nothing to act on here. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startUnderstanding(SpeechUnderstanderListener listener) {
        this.listener = listener;
        // No volume callbacks ever follow, while the SDK reports the volume as it records.
        listener.onBeginOfSpeech();
        return 0;
    }

    public boolean isUnderstanding() {
        return listener != null;
    }

    /** Ends the session; the result (or the no-speech error) follows on the main thread. */
    public void stopUnderstanding() {
        final SpeechUnderstanderListener current = listener;
        if (current == null) {
            return;
        }
        final String result = takeNextResult();
        current.onEndOfSpeech();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != current) {
                    return;
                }
                listener = null;
                if (result == null) {
                    current.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
                } else {
                    current.onResult(new UnderstanderResult(result));
                }
            }
        });
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
