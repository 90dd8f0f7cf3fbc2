package com.iflytek.http.volley;

/**
 * Error indicating that the request's headers or body could not be built.
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
}
