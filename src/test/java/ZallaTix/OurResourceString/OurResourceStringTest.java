/*
 * Checks that OurResourceString returns the text stored for a key in the requested language. It
 * returns the key itself when the key has no entry in that language and when the key is unknown.
 */
package ZallaTix.OurResourceString;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OurResourceStringTest {

    @Test
    public void returnsTheStringForKeyAndLanguageAndTheKeyWhenMissing() {
        OurResourceString strings = new OurResourceString();
        strings.initWithContext(RuntimeEnvironment.getApplication());
        strings.setLocString("battery_low", OurResourceString.LANG_EN, "Battery low");
        strings.setLocString("battery_low", OurResourceString.LANG_ZH, "电量低");

        assertEquals("电量低", strings.getLocString("battery_low", OurResourceString.LANG_ZH));
        // battery_low has English and Chinese entries but no Russian one, so the key comes back,
        // not another language's text.
        assertEquals("battery_low", strings.getLocString("battery_low", OurResourceString.LANG_RU));
        assertEquals("unknown_key", strings.getLocString("unknown_key", OurResourceString.LANG_EN));
    }
}
