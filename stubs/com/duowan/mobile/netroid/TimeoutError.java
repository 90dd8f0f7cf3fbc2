// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which no served package provides.
package com.duowan.mobile.netroid;

/** The connection or the read did not finish within the retry policy's timeout. */
public class TimeoutError extends NetroidError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
