/*
 * Checks OurCacheManager's two freshness rules. getCacheData returns a value only while its age
 * fits the span passed to the lookup. clearAllExpireCache removes entries whose own stored span
 * has run out and keeps the rest.
 */
package ZallaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OurCacheManagerTest {

    @Test
    public void keepsAnEntryWhileItIsFresh() {
        OurCacheManager.init();

        OurCacheManager.setCacheData("http://example/a", "{\"a\":1}", 60000);

        assertEquals("{\"a\":1}", OurCacheManager.getCacheData("http://example/a", 60000));
        // asked with no freshness allowed, the same entry counts as stale
        assertNull(OurCacheManager.getCacheData("http://example/a", 0));
    }

    @Test
    public void clearingExpiredCachesRemovesOnlyEntriesPastTheirSpan() throws Exception {
        OurCacheManager.init();
        OurCacheManager.setCacheData("old", "1", 0);
        OurCacheManager.setCacheData("new", "2", 3600000);
        // The 5 ms pause makes "old", stored with a span of 0, older than its span, while "new" is
        // still well inside its hour.
        Thread.sleep(5);

        OurCacheManager.clearAllExpireCache();

        // By age "old" would count as fresh for an hour-long lookup, so null here shows that the
        // clear removed it.
        assertNull(OurCacheManager.getCacheData("old", 3600000));
        assertEquals("2", OurCacheManager.getCacheData("new", 3600000));
    }
}
