package com.iflytek.http.volley.toolbox;

import com.iflytek.http.volley.AuthFailureError;

/**
 * An interface for retrieving a valid auth token.
 */
public interface Authenticator {
	/**
	 * Synchronously retrieves a valid auth token. If it cannot be retrieved this method
	 * should throw an {@link AuthFailureError}.
	 * 
	 * @return a fresh auth token
	 * @throws AuthFailureError if the auth token could not be retrieved
	 */
	String getAuthToken() throws AuthFailureError;
	
	/**
	 * Invalidates an auth token.
	 * 
	 * @param authToken the auth token to invalidate
	 */
	void invalidateAuthToken(String authToken);
}
