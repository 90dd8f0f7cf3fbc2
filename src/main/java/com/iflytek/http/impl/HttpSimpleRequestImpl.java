/*
 * Runs one HTTP exchange through NetworkClient. It builds a StringRequest for a raw-byte POST, a
 * multipart POST, or a GET with signed X- headers, and registers itself as that request's result
 * listener. The network layer calls onStart, which sizes mContentData from the content length,
 * then onData/onBuffer for each chunk, which copies bytes into it. The success callback then runs
 * onFinish, which hands the buffer to the OnHttpRequestListener; failures go to onError. Each
 * post/get clears mCancel and cancel sets it, and while it is set all listener callbacks are
 * suppressed.
 */
package com.iflytek.http.impl;

import android.util.Log;

import com.iflytek.http.interfaces.DataReader;
import com.iflytek.http.interfaces.HttpConstants;
import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpSimpleRequest;
import com.iflytek.http.listener.OnHttpRequestListener;
import com.iflytek.http.volley.AuthFailureError;
import com.iflytek.http.volley.NetworkClient;
import com.iflytek.http.volley.Response;
import com.iflytek.http.volley.VolleyError;
import com.iflytek.http.volley.toolbox.StringRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class HttpSimpleRequestImpl implements HttpSimpleRequest,
		Response.ResultListener{
	private static final String Tag="HttpSimpleRequestImpl";
	private long mId;

	private int mType;

	private NetworkClient mNetwork;

	private byte[] mData;

	private byte[] mKey;

	private boolean mCancel;

	private String mLastErrorDetail;

	private boolean mReadBufferFirst;

	private byte[] mContentData;

	private int mBytesRead;

	private OnHttpRequestListener mListener;

	private StringRequest mRequest;
	/**
	 * One map is shared by all three request builders and entries are only ever added, so X-
	 * headers written by a GET stay in later requests made on the same instance.
	 */
	private Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * The string body is ignored; the result delivered is the byte buffer filled by onBuffer.
	 */
	private Response.Listener<String> listener = new Response.Listener<String>() {

		@Override
		public <T> void onResponse(T request, String response) {
			onFinish();
		}

	};
	/**
	 * A null VolleyError is reported as code -1.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (error != null) {
				onError(error.getErrorCode(), error.getMessage());
			} else {
				onError(-1, "Unknow error!");
			}

		}
	};
	

	/**
	 * Only id and type are kept (for getId/getType); each instance gets its own NetworkClient.
	 */
	public HttpSimpleRequestImpl(long id, int type, HttpContext context,
			boolean isUseWeakLock) {
		mId = id;
		mType = type;
		mNetwork = new NetworkClient();
	}

	public HttpSimpleRequestImpl() {
		// Defaults: the id is the current time in milliseconds and the type is -1.
		this(System.currentTimeMillis(), -1, null, true);
	}

	public HttpSimpleRequestImpl(int type, HttpContext context) {
		this(System.currentTimeMillis(), type, context, true);
	}

	@Override
	public void setOnHttpRequestListener(OnHttpRequestListener listener) {
		mListener = listener;
	}

	@Override
	public void post(String url, byte[] uploadData) {
		mCancel = false;
		mData = uploadData;
		openPostRequest(url);
		mNetwork.doSimpleHttpRequest(mRequest);
	}

	@Override
	public void post(String url, DataReader reader) {
		mCancel = false;
		// The reader's whole content is read into memory before the request is built.
		mData = reader.read();
		openPostRequest_file(url);
		mNetwork.doHttpRequest(mRequest);
	}

	@Override
	public void get(final String url, final String appid,
			final Map<String, String> realParams) {
		mCancel = false;

		mRequest=new StringRequest( url, listener, errorListener){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The nonce must be generated before getMd5 runs, because the checksum reads
				// mNonce. Every getHeaders call draws a fresh nonce and time, so the checksum
				// always matches the values sent with it.
				if (mHeaders != null) {
					mHeaders
							.put("Accept-Encoding", "identity");
					mHeaders
							.put("X-Appid", appid);
				     mNonce = String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE));
				     mHeaders
				            .put("X-Nonce", mNonce);	
				    
				     culTime=getTime();
				     mHeaders
		                .put("X-CurTime", culTime);	
				     mHeaders
		                .put("X-CheckSum", getMd5(culTime));	
				     
			            mHeaders
		                .put("X-Expiration", realParams.get("X-Expiration"));	
				    Log.i(Tag,"X-CheckSum set");
				}
				return mHeaders;
			}
			@Override
            public String getBodyContentType() {
                return "binary/octet-stream";
            }
				
		};
		mRequest.setResultListener(this);
		mNetwork.doSimpleHttpRequest(mRequest);

	}

	@Override
	public synchronized void cancel() {
		mCancel = true;
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public int getType() {
		return mType;
	}

	public byte[] getKey() {
		return mKey;
	}

	@Override
	public int onStart(long contentLength, String contentType,
			String contentEncoding, String contentRange,
			String contentDisposition, String contentLocation) {
		int error = 0;
		mReadBufferFirst = false;
		// A length of 1 to Integer.MAX_VALUE allocates the receive buffer. A length of zero or
		// below, such as an unknown length, fails with 801703 and leaves mContentData as it was.
		// mReadBufferFirst is reset so that the first chunk fires onResponseStart.
		if (contentLength > 0 && contentLength <= Integer.MAX_VALUE) {
			mContentData = new byte[(int) contentLength];
			mBytesRead = 0;
			if (!mCancel && mListener != null) {
				mListener.onRequestEnd(this);
			}
		} else if (contentLength > 0) {
			mContentData = null;
			mLastErrorDetail = "http content length is too large";
			error = 801703;
		} else {
			mLastErrorDetail = "http content length is not positive";
			error = 801703;
		}
		return error;
	}

	public int onBuffer(byte[] buffer, int length) {
		int error = 0;
		// onResponseStart fires once per response, on the first chunk, even when that chunk is
		// then rejected.
		if (!mReadBufferFirst) {
			mReadBufferFirst = true;
			if (!mCancel && mListener != null) {
				mListener.onResponseStart(this);
			}
		}
		if (mCancel) {
			error = -2;
		} else if (mContentData != null) {
			// Rejects any chunk that would overrun the allocated buffer. For example, with a
			// length of 100 and 60 bytes already read, a 50-byte chunk fails because 50 > 40,
			// while a 40-byte chunk fills the buffer exactly.
			if (buffer == null || length < 0 || length > buffer.length
					|| length > mContentData.length - mBytesRead) {
				mLastErrorDetail = "http content exceeds content length";
				error = 801703;
			} else {
				System.arraycopy(buffer, 0, mContentData, mBytesRead, length);
				mBytesRead += length;
			}
		} else {
			mLastErrorDetail = "http content length is not positive";
			error = 801703;
		}
		return error;
	}
	
	public void onFinish() {
		// Nothing is delivered if onStart never allocated a buffer or onCancel dropped it.
		if (!mCancel && mListener != null && mContentData != null) {
			mListener.onResult(mContentData, this);
		}
	}

	public void onError(int error, String description) {
		if (!mCancel && mListener != null) {
			mListener.onError(error, description, this);
		}
	}

	public String getLastErrorDetail() {
		return mLastErrorDetail;
	}

	public void onCancel() {
		// Dropping the buffer makes later chunks fail with 801703 and stops onFinish from
		// delivering.
		mContentData = null;
	}

	private void openPostRequest_file(final String url) {
		// 1 = POST
		mRequest = new StringRequest(1, url, listener, errorListener) {
			

			@Override
			public Map<String, String> getHeaders() {
				if (mHeaders != null) {
					mHeaders
							.put("Accept-Encoding", "identity");
				}
				return mHeaders;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return mData;
			}

			@Override
			public  String getBodyContentType() {
				return "multipart/form-data; boundary=---"+HttpConstants.BOUNDARY;
			}
		};
		mRequest.setResultListener(this);
	}

	private void openPostRequest(final String url) {
		// 1 = POST
		mRequest = new StringRequest(1, url, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				if (mHeaders != null) {
					mHeaders
							.put("Accept-Encoding", "identity");
				}
				return mHeaders;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return mData;
			}

			@Override
			public  String getBodyContentType() {
				return "binary/octet-stream";
			}
		};
		mRequest.setResultListener(this);
	}

	@Override
	public void onData(byte[] buffer, int length) {
		// The error code from onBuffer is discarded here, so a rejected chunk does not stop the
		// transfer.
		onBuffer(buffer, length);
	}
	private String      culTime;
	private String      mNonce;
	private static final SecureRandom RANDOM = new SecureRandom();
	public String getTime()
	{
		 // Whole seconds since the epoch, as a decimal string.
		 long time = Calendar.getInstance().getTimeInMillis()/1000;
		 
		 return String.valueOf(time);
	}
	
	// Checksum: hex MD5 of app key + nonce + current time
	public  String getMd5(String culTime)
	{
		// mNonce is read here, so it must be set first, as getHeaders does. getBytes uses the
		// platform default charset. Returns null if MD5 is unavailable.
		StringBuffer sb=new StringBuffer();
		sb.append("YOUR_APP_KEY");
		sb.append(mNonce);
		sb.append(culTime);

		String real=sb.toString();
		String out=null;
		try {
			MessageDigest mDigest=MessageDigest.getInstance("MD5");
			byte[] arrB = real.getBytes();
			mDigest.update(arrB);
			byte[] armStr=  mDigest.digest();
			out= bytesToHexString(armStr); 

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return out;
	}
	
    /**
     * Writes two lowercase hex digits per byte, padding values below 16; for example, 0x0A becomes
     * "0a". A 16-byte MD5 digest therefore gives 32 characters. Null or empty input returns null.
     */
    private String bytesToHexString(byte[] src){   
        StringBuilder stringBuilder = new StringBuilder();   
        if (src == null || src.length <= 0) {   
            return null;   
        }   
        for (int i = 0; i < src.length; i++) {   
            int v = src[i] & 0xFF;   
            String hv = Integer.toHexString(v);   
            if (hv.length() < 2) {   
                stringBuilder.append(0);   
            }  
            stringBuilder.append(hv.toLowerCase());   
        }   
        return stringBuilder.toString();   
    } 
    
}
