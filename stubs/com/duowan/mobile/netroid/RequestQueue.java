// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which no served package provides.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Runs requests with HttpURLConnection on worker threads and hands each outcome to its listener
 * on the main thread. A timeout is retried as the request's retry policy allows, then ends in
 * TimeoutError; any other failure or a non-2xx status ends in NetroidError.
 */
public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Workers start here, and no start() call, cache or network object is needed. Netroid's own
     * queue dispatches nothing until it is started.
     */
    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "netroid-worker");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
        return request;
    }

    private <T> void execute(final Request<T> request) {
        Response<T> response;
        while (true) {
            try {
                NetworkResponse networkResponse = perform(request, request.getRetryPolicy().getCurrentTimeout());
                if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                    response = Response.error(new NetroidError(networkResponse));
                } else {
                    response = request.parseNetworkResponse(networkResponse);
                }
                break;
            } catch (SocketTimeoutException e) {
                try {
                    request.getRetryPolicy().retry(new TimeoutError(e));
                } catch (NetroidError error) {
                    response = Response.error(error);
                    break;
                }
            } catch (NetroidError e) {
                response = Response.error(e);
                break;
            } catch (Exception e) {
                response = Response.error(new NetroidError(e));
                break;
            }
        }
        final Response<T> result = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This is the only check of the cancel flag in this stub, so a canceled request
                // has already been sent and its answer read. Netroid's dispatcher also drops a
                // request canceled before it reaches the network.
                if (request.isCanceled()) {
                    return;
                }
                if (result.isSuccess()) {
                    request.deliverSuccess(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }

    private static NetworkResponse perform(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getMethod() == Request.Method.POST ? request.getBody() : null;
            conn.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = new byte[0];
            if (in != null) {
                String encoding = conn.getContentEncoding();
                if ("gzip".equalsIgnoreCase(encoding)) {
                    in = new GZIPInputStream(in);
                } else if ("deflate".equalsIgnoreCase(encoding)) {
                    in = new InflaterInputStream(in);
                }
                data = readAll(in);
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data, parseCharset(conn.getContentType()), headers);
        } finally {
            conn.disconnect();
        }
    }

    private static String parseCharset(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
