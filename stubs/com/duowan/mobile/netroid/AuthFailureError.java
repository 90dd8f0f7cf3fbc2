// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which no served package provides.
package com.duowan.mobile.netroid;

/** Thrown by a request's getParams/getBody/getHeaders when it cannot build them. */
public class AuthFailureError extends NetroidError {

    public AuthFailureError(String message) {
        super(message);
    }
}
