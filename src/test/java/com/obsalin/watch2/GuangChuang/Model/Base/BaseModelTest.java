package com.obsalin.watch2.GuangChuang.Model.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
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

import rx.functions.Action1;

/**
 * getResultCode as the models use it: a user-model request against a local server at the
 * app.server.address setting.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {

    private static HttpServer server;
    /**
     * Volatile because the handler reads it on a server thread while the tests write it on the
     * test thread.
     */
    private static volatile String answer;

    @BeforeClass
    public static void startServer() throws IOException {
        URI address = URI.create(AppConstServer.SERVER_ADDRESS);
        // Only the port of the configured address is used; a backlog of 0 lets the system pick its
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Any other path gets a JSON body with status 10000, so only the SMS-code request
                // sees the test's answer.
                byte[] body = (path.equals("/user/getmsmcode") ? answer : "{\"status\":10000}").getBytes("UTF-8");
                // The length passed is the byte count of the UTF-8 body, which is what is written;
                // closing the stream ends the exchange.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once without waiting for exchanges in progress.
        server.stop(0);
    }

    private static ResRequest requestSmsCode() throws InterruptedException {
        final ResRequest rr = new ResRequest();
        // The event is ignored; completion is read from rr.state by the loop below.
        AppManager.getInstance().getUserModel().requestResGetMsmCode(rr, "13800000000", AppConstServer.GET_MSM_CODE_TYPE_REGIST)
                .subscribe(new Action1<ResManager.Event>() {
                    @Override
                    public void call(ResManager.Event event) {
                    }
                });
        // Polls for up to 15 s of real time, idling the Robolectric main looper on each pass so
        // callbacks posted to it run, and sleeping 10 ms to leave time for work off the main
        // thread.
        long end = System.currentTimeMillis() + 15000;
        while (rr.state != ResRequest.ResRequestState.Finish && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here rather than returning a request whose finishCode was never set.
        assertTrue("request did not finish", rr.state == ResRequest.ResRequestState.Finish);
        return rr;
    }

    @Test
    public void serverStatusBecomesTheFinishCode() throws Exception {
        answer = "{\"status\":15002,\"msg\":\"too fast\"}";
        // The status in the body becomes the finish code unchanged: 15002 in, 15002 out.
        assertEquals(15002, requestSmsCode().finishCode);
    }

    @Test
    public void bodyThatIsNotJsonGivesCode13() throws Exception {
        answer = "<html>502 Bad Gateway</html>";
        // A body that is not JSON ends the request with code 13, even though the HTTP status was
        // 200.
        assertEquals(13, requestSmsCode().finishCode);
    }
}
