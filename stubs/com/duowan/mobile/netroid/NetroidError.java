// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which no served package provides.
package com.duowan.mobile.netroid;

/** A failed request: the cause, or the response when the server answered with an error status. */
public class NetroidError extends Exception {

    public final NetworkResponse networkResponse;

    public NetroidError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public NetroidError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public NetroidError(String message) {
        super(message);
        networkResponse = null;
    }
}
