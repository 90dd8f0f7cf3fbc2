/*
 * Fetches a URL with GET through a fresh NetworkClient, either on an AsyncExecutor thread
 * (getAsynchro) or on the caller's thread (getSynchro). The object is its own result listener:
 * onStart allocates mData, onData appends each chunk and grows the array when needed, and the
 * success callback wraps the bytes in a stream for the listener or executor. URL, callbacks and
 * buffer are instance fields, so overlapping requests on one instance would share them.
 */
package com.iflytek.http.impl;

import com.iflytek.http.interfaces.SimpleGetObjectExecutor;
import com.iflytek.http.interfaces.SimpleHttpGet;
import com.iflytek.http.listener.OnSimpleHttpGetListener;
import com.iflytek.http.volley.NetworkClient;
import com.iflytek.http.volley.Response;
import com.iflytek.http.volley.VolleyError;
import com.iflytek.http.volley.toolbox.StringRequest;
import com.iflytek.thread.AsyncExecutor;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class SimpleHttpGetClients implements SimpleHttpGet, Runnable, Response.ResultListener {
	private NetworkClient mNetwork;

	private StringRequest mRequest;
	private SimpleGetObjectExecutor mExecutor;

	private OnSimpleHttpGetListener mListener;

	private String mUrl;
	private byte[] mData;
	private int mBytesRead;

	@Override
	public void shutdownClient() {
		

	}

	@Override
	public void getAsynchro(String url, OnSimpleHttpGetListener listener) {
		mUrl = url;
		mListener = listener;
		// The request itself is built and sent later, in run on the executor thread.
		AsyncExecutor.execute(this);
	}

	@Override
	public synchronized void getSynchro(String url, SimpleGetObjectExecutor executor) {
		mUrl = url;
		mExecutor = executor;

		executeRequest(true);
	}

	/**
	 * Creates the network client instance.
	 * 
	 * @return 0: if success, other value: if failed
	 */
	private int createSimpleHttpClientInstance() {
		mNetwork=new NetworkClient();
		return 0;
	}

	private int createSimpleHttpGetInstance() {
		// Stays 801703 unless the StringRequest constructor returns without throwing
		// IllegalArgumentException.
		int error = 801703;
		try {
			
			       mRequest=new StringRequest(mUrl,new Response.Listener<String>() {

						@Override
						public <T> void onResponse(T request, String response) {
							if (mData != null) {
								// When both are set, the listener wins. Only the executor also
								// receives the byte count.
								if (mListener != null) {
									mListener.onData(new ByteArrayInputStream(mData));
								} else if (mExecutor != null) {
									mExecutor.execute(new ByteArrayInputStream(mData), mBytesRead);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors reach only mListener, so a getSynchro caller is not notified
							// of failures.
							if (mListener != null) {
								if (error != null) {
									mListener.onError(error.getErrorCode(), error.getMessage());
								} else {
									mListener.onError(-1, "Unknow error!");
								}
							}
						}
					});
			mRequest.setResultListener(this);
			error = 0;
		} catch (IllegalArgumentException e) {
		}
		
		return error;
	}

	
	private void executeRequest(boolean isSync) {
		int error = createSimpleHttpClientInstance();
		// The assignment inside the condition chains both steps; the request is sent only when
		// client and request creation both return 0.
		if (error == 0 && (error = createSimpleHttpGetInstance()) == 0) {
			mNetwork.doHttpRequest(mRequest);
		}
	}

	@Override
	public void run() {
		executeRequest(false);
	}

	public void onStart(long contentLength) {
		
	}

	

	@Override
	public void onData(byte[] buffer, int length) {
		// Chunks that arrive before onStart are ignored because mData is still null. For example,
		// with no usable length mData starts empty and a 512-byte chunk grows it to exactly 512.
		if (mData != null && buffer != null && length >= 0 && length <= buffer.length) {
			if (length > mData.length - mBytesRead) {
				mData = Arrays.copyOf(mData, mBytesRead + length);
			}
			System.arraycopy(buffer, 0, mData, mBytesRead, length);
			mBytesRead += length;
		}
	}

	
	@Override
	public int onStart(long contentLength, String contentType, String contentEncoding, String contentRange, String contentDisposition,
			String contentLocation) {
		// Zero, negative or oversized lengths start with an empty array that onData grows chunk by
		// chunk.
		if (contentLength > 0 && contentLength <= Integer.MAX_VALUE) {
			mData = new byte[(int) contentLength];
			mBytesRead = 0;
		} else {
			mData = new byte[0];
			mBytesRead = 0;
		}
		return 0;
	}
}
