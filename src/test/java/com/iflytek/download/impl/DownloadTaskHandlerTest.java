/*
 * Tests the download-task cache built on ObjectCache. Each test builds a cache from an
 * ObjectCacheConfiguration with its own database name, gets a DownloadTaskHandler from
 * getDataCache, and checks what it returns. The first test takes one record through insert, query
 * by URL and by type, update and delete. The second registers the handler with MemCacheSchema.List
 * and checks that a query without conditions returns the saved object itself, while a query with
 * conditions builds a new one from the table. The third sets a minimum save interval and confirms
 * each write through a second cache opened on the same file.
 */
package com.iflytek.download.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.iflytek.cache.core.ObjectCache;
import com.iflytek.cache.core.ObjectCacheConfiguration;
import com.iflytek.cache.mem.MemCacheSchema;
import com.obsalin.watch2.GuangChuang.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTaskHandlerTest {
    /**
     * Shared by newInfo and the queries; the delayed-save test appends the loop index so each of
     * its inserts has its own URL and can be looked up on its own.
     */
    private static final String URL = "http://127.0.0.1/rest/v1/file/3,01ab";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a new record on each call so no two inserts share an object; the type, description
     * and "fid" extra set here are exactly what the assertions read back.
     */
    private static DownloadInfo newInfo() {
        DownloadInfo info = new DownloadInfo();
        info.setUrl(URL);
        info.setType(3);
        info.setDesc("voice message");
        info.setStatus(1);
        Bundle extra = new Bundle();
        extra.putString("fid", "3,01ab");
        info.setExtra(extra);
        return info;
    }

    @Test
    public void savesQueriesUpdatesAndDeletesThroughSqlite() {
        DownloadTaskHandler db = new DownloadTaskCache(context).getDataCache(DownloadTaskHandler.class);

        assertTrue(db.insert(newInfo()));
        DownloadInfo stored = db.queryByUrl(URL);
        // A positive id shows the record came back from a stored row rather than from the object
        // that was inserted.
        assertTrue(stored.getDbId() > 0);
        assertEquals("voice message", stored.getDesc());
        // The Bundle extra must be written to the table and rebuilt on read for this key to
        // survive.
        assertEquals("3,01ab", stored.getExtra().getString("fid"));

        stored.setStatus(4);
        stored.setCurrentBytes(2048);
        // The queried record is updated rather than a new one, so it carries whatever identity the
        // read filled in, including the positive id checked above.
        db.update(stored);
        // Reading back by type covers the second query path; get(0) relies on this test's database
        // holding only this one row of type 3.
        DownloadInfo updated = db.queryByType(3).get(0);
        assertEquals(4, updated.getStatus());
        assertEquals(2048, updated.getCurrentBytes());

        db.delete(URL);
        // After delete, the lookup yields null, not an empty record.
        assertNull(db.queryByUrl(URL));
    }

    @Test
    public void listSchemaServesTheWholeListFromMemory() {
        DownloadTaskHandler db = new ListCache(context).getDataCache(DownloadTaskHandler.class);
        DownloadInfo info = newInfo();

        db.insert(info);

        // a query without conditions is answered by the memory cache, with the saved object
        assertSame(info, db.queryAll().get(0));
        // a query with conditions has no memory key and reads the SQLite table
        DownloadInfo fromDb = db.queryByUrl(URL);
        assertNotSame(info, fromDb);
        assertEquals(info.getDesc(), fromDb.getDesc());
    }

    private DownloadTaskHandler savingEvery300ms() {
        // Each call builds a new cache on the same file, so a call inside the loop acts like a
        // fresh process that sees only what was saved to disk; the anonymous subclass calls init
        // from its initializer, the same way ListCache does in its constructor.
        return new ObjectCache() {{
            init(context, new ObjectCacheConfiguration.Builder().setDbName("queued.db").setDbVersion(1)
                    .registerCache(DownloadTaskHandler.class, 0, 0).setSaveMinInterval(300).build());
        }}.getDataCache(DownloadTaskHandler.class);
    }

    @Test
    public void everyDelayedSaveWritesWhatWasQueuedBeforeIt() {
        DownloadTaskHandler db = savingEvery300ms();
        // The first insert is written at once; each later one, within the interval of the last
        // write, waits for the delayed save. A second cache on the same file, as after a restart,
        // reads only what reached the disk.
        for (int i = 0; i < 3; i++) {
            final String url = URL + i;
            DownloadInfo info = newInfo();
            info.setUrl(url);
            db.insert(info);
            // Polls for up to 3000 ms, which is far longer than the 300 ms save interval, so the
            // delayed save has time to land.
            assertTrue(TestApp.waitUntil(() -> savingEvery300ms().queryByUrl(url) != null, 3000));
            assertEquals(url, savingEvery300ms().queryByUrl(url).getUrl());
        }
    }

    /**
     * Registers the handler with the List memory schema and uses its own database file, so its
     * rows never mix with the other tests'.
     */
    static class ListCache extends ObjectCache {
        ListCache(Context context) {
            init(context, new ObjectCacheConfiguration.Builder()
                    .setDbName("list_cache.db")
                    .setDbVersion(1)
                    .registerCache(DownloadTaskHandler.class, 0, MemCacheSchema.List)
                    .build());
        }
    }
}
