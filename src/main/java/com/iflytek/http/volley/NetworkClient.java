package com.iflytek.http.volley;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.thread.AsyncExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs requests with HttpURLConnection on a worker thread and delivers the parsed response or
 * the error to the request's listeners on the main thread.
 */
public class NetworkClient implements Network {
	private static final int TIMEOUT_MS = 30 * 1000;
	private static final int BUFFER_SIZE = 4096;

	private final Handler mDelivery = new Handler(Looper.getMainLooper());

	/**
	 * For long transfers (file upload and download): runs on the cached pool.
	 */
	public void doHttpRequest(Request<?> request) {
		execute(request, true);
	}

	/**
	 * For short requests: runs on the default pool.
	 */
	public void doSimpleHttpRequest(Request<?> request) {
		execute(request, false);
	}

	private <T> void execute(final Request<T> request, boolean longTask) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Runnable delivery;
				try {
					final Response<T> response = request.parseNetworkResponse(performRequest(request));
					delivery = new Runnable() {
						@Override
						public void run() {
							if (!request.isCanceled()) {
								request.deliverResponse(response.result);
							}
						}
					};
				} catch (final VolleyError error) {
					delivery = new Runnable() {
						@Override
						public void run() {
							if (!request.isCanceled()) {
								request.deliverError(error);
							}
						}
					};
				}
				mDelivery.post(delivery);
			}
		}, longTask);
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (request.getMethod() == Request.METHOD_POST) {
				conn.setRequestMethod("POST");
				byte[] body = request.getBody();
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", request.getBodyContentType());
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
			}
			int status = conn.getResponseCode();
			Map<String, String> headers = new HashMap<String, String>();
			for (String key : conn.getHeaderFields().keySet()) {
				if (key != null) {
					headers.put(key, conn.getHeaderField(key));
				}
			}
			if (status < 200 || status > 299) {
				throw new ServerError(new NetworkResponse(status, null, headers));
			}

			Response.ResultListener listener = request.getResultListener();
			if (listener != null) {
				long length = conn.getContentLength();
				if (length > 0 && status == HttpURLConnection.HTTP_PARTIAL) {
					length += request.getOffset();
				}
				int error = listener.onStart(length, conn.getContentType(), conn.getURL().toString(),
						conn.getHeaderField("ETag"), conn.getHeaderField("Content-Disposition"),
						conn.getHeaderField("Content-Location"));
				if (error != 0) {
					throw new VolleyError(error, null);
				}
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while (!request.isCanceled() && (count = in.read(buffer)) != -1) {
				if (listener != null) {
					listener.onData(buffer, count);
				} else {
					data.write(buffer, 0, count);
				}
			}
			in.close();
			return new NetworkResponse(status, data.toByteArray(), headers);
		} catch (SocketTimeoutException e) {
			throw new TimeoutError();
		} catch (IOException e) {
			throw new NoConnectionError(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
