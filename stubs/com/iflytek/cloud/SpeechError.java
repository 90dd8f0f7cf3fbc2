// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no served package provides.
package com.iflytek.cloud;

/** An error code and its description, as the SDK reports them. */
public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
