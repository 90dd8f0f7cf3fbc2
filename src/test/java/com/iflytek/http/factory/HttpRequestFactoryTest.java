/*
 * Posts "[1,2]" through a simple request from HttpRequestFactory to a local /merge handler, which
 * echoes the received body inside a JSON string. The test then checks that the listener's onResult
 * saw that answer. The result arrives through the listener, so the test pumps the main looper
 * until a value appears or time runs out. onError writes a marker into the same slot, so a failed
 * request shows as a mismatch that names its code.
 */
package com.iflytek.http.factory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.iflytek.http.interfaces.HttpRequest;
import com.iflytek.http.interfaces.HttpSimpleRequest;
import com.iflytek.http.listener.OnHttpRequestListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestFactoryTest {

    @Test
    public void simpleRequestPostsTheBodyAndReadsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/merge", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // Reads until end of stream, so the whole body is collected however the client splits
            // it.
            for (int n; (n = in.read(buffer)) != -1; ) {
                received.write(buffer, 0, n);
            }
            // For the body "[1,2]" this builds {"got":"[1,2]"}, 15 bytes. The text is ASCII, so
            // the default charset used by ByteArrayOutputStream.toString gives the same text.
            byte[] answer = ("{\"got\":\"" + received + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // A one-element array lets the anonymous listener store the answer, since captured locals
        // must be effectively final.
        final String[] result = new String[1];
        try {
            HttpSimpleRequest request = HttpRequestFactory.newSimpleRequestInstance(3, null);
            request.setOnHttpRequestListener(new OnHttpRequestListener() {
                @Override
                public void onResponseStart(HttpRequest httpRequest) {
                }

                @Override
                public void onRequestEnd(HttpRequest httpRequest) {
                }

                @Override
                public void onResult(byte[] bytes, HttpRequest httpRequest) {
                    result[0] = new String(bytes, StandardCharsets.UTF_8);
                }

                @Override
                public void onError(int errorCode, String errorMsg, HttpRequest httpRequest) {
                    // The "error " prefix makes a failure visible in the assertion message along
                    // with its code.
                    result[0] = "error " + errorCode;
                }
            });

            request.post("http://127.0.0.1:" + server.getAddress().getPort() + "/merge",
                    "[1,2]".getBytes(StandardCharsets.UTF_8));
            // The loop waits at most 250 rounds of about 20 ms, roughly 5 s, and stops as soon as
            // either callback has filled the slot.
            for (int i = 0; i < 250 && result[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // The finally block frees the port even when the wait or the request throws.
            server.stop(0);
        }

        assertEquals("{\"got\":\"[1,2]\"}", result[0]);
    }
}
