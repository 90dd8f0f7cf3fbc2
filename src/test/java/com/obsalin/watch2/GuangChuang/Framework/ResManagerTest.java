/*
 * A single server on the port of AppConstServer.SERVER_ADDRESS counts hits per path and records
 * query strings. It delays /slow paths by 2 s and answers /fail paths with HTTP 500, and every
 * reply is a JSON body with the hit count n. Tests build GET requests with get and drive them with
 * run, which subscribes to ResManager's Observable, pumps the main looper until completion and
 * returns the request state seen at each event. hits and queries are static and shared by all
 * tests, so each test uses its own path.
 */
package com.obsalin.watch2.GuangChuang.Framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * ResManager against a local server at the app.server.address setting: caching of GETs, and the
 * finish codes of failed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ResManagerTest {

    private static HttpServer server;
    /**
     * Concurrent maps, because the handler writes from server pool threads while the test thread
     * reads.
     */
    private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private static final Map<String, String> queries = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // Only the port of the configured address is used, and the server binds 127.0.0.1. An
        // address without a port gives -1, which InetSocketAddress rejects.
        URI address = URI.create(AppConstServer.SERVER_ADDRESS);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
        // A cached pool means the 2 s sleep on /slow holds one thread and does not stall requests
        // to other paths.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // n counts this hit as well, so the first request to /cached gets
                // {"status":10000,"n":1}.
                int n = hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
                if (exchange.getRequestURI().getRawQuery() != null) {
                    queries.put(path, exchange.getRequestURI().getRawQuery());
                }
                if (path.startsWith("/slow")) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep ends the exchange without sending a response.
                        return;
                    }
                }
                // startsWith means any path beginning with /fail gets 500; the body is still sent.
                int code = path.startsWith("/fail") ? 500 : 200;
                byte[] body = ("{\"status\":10000,\"n\":" + n + "}").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                } catch (IOException e) {
                    // the client gave up (timeout test)
                }
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static ResRequest get(String path) {
        ResRequest rr = new ResRequest();
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        rr.requestUrl = AppConstServer.SERVER_ADDRESS + path;
        rr.requestParams = new HashMap<>();
        // The space in "w 1" makes the first test check query encoding: it arrives as
        // "watchid=w+1".
        rr.requestParams.put("watchid", "w 1");
        return rr;
    }

    /** Runs the request to completion and returns the state seen at each event. */
    private static List<ResRequest.ResRequestState> run(final ResRequest rr) throws InterruptedException {
        final List<ResRequest.ResRequestState> states = new ArrayList<>();
        final boolean[] done = {false};
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // The request's state at the time of each event is stored, not the event, so the
                // list shows the order of transitions.
                states.add(rr.state);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error signal becomes an AssertionError, so failing requests are expected to
                // end through completion with a failure state, as in the timeout and 500 tests.
                throw new AssertionError(throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                done[0] = true;
            }
        });
        // The 15 s wall-clock limit leaves room for the 2 s delay on /slow.
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper, and the sleep gives the network and
            // server threads time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("request did not complete", done[0]);
        return states;
    }

    @Test
    public void getIsCachedAndACacheHitAnswersWithoutTheNetwork() throws Exception {
        ResRequest first = get("/cached");
        List<ResRequest.ResRequestState> firstStates = run(first);
        assertEquals(2, firstStates.size());
        assertEquals(ResRequest.ResRequestState.Getting, firstStates.get(0));
        assertEquals(ResRequest.ResRequestState.GettingSuccess, firstStates.get(1));
        assertEquals("{\"status\":10000,\"n\":1}", first.respData);
        // The query check relies on the handler's queries map, which keeps the last raw query per
        // path.
        assertEquals("watchid=w+1", queries.get("/cached"));

        ResRequest second = get("/cached");
        // A 60 s cache timeout lets this GET accept the entry the first request stored. It yields
        // a single GettingSuccess event with no Getting event, and the hit count stays at 1.
        second.requestCacheTimeout = 60 * 1000;
        List<ResRequest.ResRequestState> secondStates = run(second);
        assertEquals(1, secondStates.size());
        assertEquals(ResRequest.ResRequestState.GettingSuccess, secondStates.get(0));
        assertEquals(first.respData, second.respData);
        assertEquals(1, hits.get("/cached").get());
    }

    @Test
    public void postIsNotCached() throws Exception {
        ResRequest post = get("/posted");
        post.requestMethod = ResRequest.ResRequestMethod.Post;
        run(post);

        ResRequest after = get("/posted");
        after.requestCacheTimeout = 60 * 1000;
        List<ResRequest.ResRequestState> states = run(after);
        assertEquals(ResRequest.ResRequestState.Getting, states.get(0));
        assertEquals("{\"status\":10000,\"n\":2}", after.respData);
    }

    @Test
    public void timeoutFinishesWithCode14() throws Exception {
        ResRequest rr = get("/slow");
        // The 300 ms limit is well below the server's 2000 ms delay on /slow, so the request times
        // out.
        rr.requestTimeout = 300;
        List<ResRequest.ResRequestState> states = run(rr);
        assertEquals(ResRequest.ResRequestState.GettingFail, states.get(states.size() - 1));
        assertEquals(14, rr.finishCode);
    }

    @Test
    public void otherNetworkErrorFinishesWithCode12() throws Exception {
        // The server answers /fail with HTTP 500, a failure other than a timeout.
        ResRequest rr = get("/fail");
        List<ResRequest.ResRequestState> states = run(rr);
        assertEquals(ResRequest.ResRequestState.GettingFail, states.get(states.size() - 1));
        assertEquals(12, rr.finishCode);
    }
}
