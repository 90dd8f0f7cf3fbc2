/*
 * Runs a DownloadManager made by DownloadFactory against a local HttpServer on shadow external
 * storage that is mounted and has free space. The server sends a 100 KiB file in timed slices and
 * answers a second path with 404. Each test registers a Recorder under the download URL, starts
 * the download and lets Recorder.await pump the main looper until a final status arrives. One test
 * checks the exact bytes, the folder, the file name from the URL and that progress was reported.
 * The other checks that a 404 ends with status 6, the HTTP code and a task still found by URL.
 */
package com.iflytek.download.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.factory.DownloadFactory;
import com.iflytek.download.interfaces.DownloadManager;
import com.iflytek.download.interfaces.OnDownloadTaskListener;
import com.iflytek.util.io.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerImplTest {
    /**
     * Both tests pass the same flag set, so the success and failure runs differ only in the URL
     * path.
     */
    private static final int FLAGS = DownloadFlag.FLAG_NET_ALL | DownloadFlag.FLAG_RANG;

    /**
     * 100 * 1024 = 102400 bytes, each set to the low byte of its index (0..255 repeating), so the
     * final comparison checks content and not just length.
     */
    private final byte[] body = new byte[100 * 1024];
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/voice.amr", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/amr");
            // A fixed length of 102400 gives the client the total size before any bytes arrive.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            // in ten slices, so that the client sees the transfer progress
            for (int i = 0; i < 10; i++) {
                // Slice i starts at i * 102400 / 10 = i * 10240 and is 10240 bytes long, so the
                // ten slices cover the body exactly once and in order.
                out.write(body, i * body.length / 10, body.length / 10);
                out.flush();
                try {
                    // With ten 50 ms pauses the transfer takes about half a second, enough for
                    // progress reports spaced in time. An interrupt stops the writing early.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            exchange.close();
        });
        server.createContext("/files/missing.amr", exchange -> {
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks, all free and available, so a StatFs query on the external
        // storage directory reports room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsIntoTheFolderAskedForAndReportsProgressAndFinish() throws Exception {
        String url = base + "/files/voice.amr";
        File folder = new File(Environment.getExternalStorageDirectory(), "voice");
        DownloadManager manager = DownloadFactory.createDownloadManager(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        // The listener is keyed by the same URL string that startDownload receives.
        manager.addOnDownloadTaskListener(url, recorder);

        // The folder path ends in "/"; the asserts below expect the file in that folder under the
        // URL's last segment.
        manager.startDownload(3, "title", "desc", url, folder.getPath() + "/", null, FLAGS);
        recorder.await();

        // await stops only at 4 or 6; this test expects 4 and the 404 test expects 6.
        assertEquals(4, recorder.status);
        assertTrue(recorder.progressCalls > 0);
        File file = new File(recorder.filePath);
        assertEquals(folder, file.getParentFile());
        assertEquals("voice.amr", file.getName());
        // A byte-for-byte match shows every slice was written once and in order.
        assertArrayEquals(body, FileUtils.readByteArrayFromFile(file));
    }

    @Test
    public void failedDownloadIsKeptAsErroredWithTheServerStatus() throws Exception {
        String url = base + "/files/missing.amr";
        DownloadManager manager = DownloadFactory.createDownloadManager(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        manager.addOnDownloadTaskListener(url, recorder);

        manager.startDownload(3, "title", "desc", url,
                Environment.getExternalStorageDirectory().getPath() + "/voice/", null, FLAGS);
        recorder.await();

        // The server's 404 comes back unchanged as the error code.
        assertEquals(6, recorder.status);
        assertEquals(404, recorder.errorCode);
        // a resumable task stays in the task table with its error
        assertEquals(6, ((DownloadManagerImpl) manager).query(url).getStatus());
    }

    /** Keeps what the callbacks report, on the main thread. */
    static class Recorder implements OnDownloadTaskListener {
        /**
         * -1 matches neither final status, so await keeps waiting until the first onStatusChanged.
         */
        int status = -1;
        int errorCode;
        String filePath;
        int progressCalls;

        void await() throws InterruptedException {
            // The loop gives up after at most 500 rounds of about 20 ms, roughly 10 s, without
            // failing; the asserts after it then report what was missed.
            for (int i = 0; i < 500 && status != 4 && status != 6; i++) {
                // the clock moves on with the real time, as the progress reports are spaced in time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // The real sleep gives the download thread and the server time to move between
                // looper passes.
                Thread.sleep(20);
            }
        }

        @Override
        public void onAdded(DownloadObserverInfo observerInfo) {
        }

        @Override
        public void onProgress(DownloadObserverInfo observerInfo) {
            progressCalls++;
        }

        @Override
        public void onStatusChanged(DownloadObserverInfo observerInfo) {
            // Each status change overwrites all three fields, so after await they hold the values
            // from the last change.
            status = observerInfo.getStatus();
            errorCode = observerInfo.getErrorCode();
            filePath = observerInfo.getFilePath();
        }

        @Override
        public void onRemoved(DownloadObserverInfo observerInfo) {
        }
    }
}
