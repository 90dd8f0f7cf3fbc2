// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no served package provides.
package com.iflytek.cloud;

import android.content.Context;

/** Set-up of the SDK; the stand-in needs no app id, as it reaches no service. */
public class SpeechUtility {

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
