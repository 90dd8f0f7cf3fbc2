// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no served package provides.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

/**
 * Text understanding. There is no semantic service here: the answer is the result JSON handed to
 * setNextResult (by a run or a test); without one the text comes back understood by no service
 * ({"text": ..., "rc": 4}, the SDK's "no semantic result"). Callbacks come on the main thread.
 */
public class TextUnderstander {

    private static String nextResult;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextUnderstanderListener listener;

    /** The result JSON the next understandText call will give, in the shape the SDK sends. */
    public static synchronized void setNextResult(String resultJson) {
        nextResult = resultJson;
    }

    private static synchronized String takeNextResult() {
        String result = nextResult;
        nextResult = null;
        return result;
    }

    public static TextUnderstander createTextUnderstander(Context context, final InitListener initListener) {
        TextUnderstander understander = new TextUnderstander();
        if (initListener != null) {
            understander.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return understander;
    }

    public int understandText(String text, final TextUnderstanderListener listener) {
        this.listener = listener;
        String result = takeNextResult();
        if (result == null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", text);
            jsonObject.put("rc", 4);
            result = jsonObject.toJSONString();
        }
        final String resultString = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUnderstander.this.listener != listener) {
                    return;
                }
                TextUnderstander.this.listener = null;
                listener.onResult(new UnderstanderResult(resultString));
            }
        });
        return 0;
    }

    public boolean isUnderstanding() {
        return listener != null;
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
