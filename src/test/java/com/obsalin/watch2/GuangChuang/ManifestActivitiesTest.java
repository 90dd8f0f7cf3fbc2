package com.obsalin.watch2.GuangChuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Every activity the manifest declares opens without a missing resource or a view of the wrong
 * type. Screens that need a watch, a group or an item handed to them fail without one; that is
 * their own code's doing and the job tests open them with what they need.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Before
    public void setUp() throws Exception {
        TestApp.resetApp();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // A floor on the count keeps the loop from passing over an empty or short activity list.
        assertTrue(activities.length > 70);
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).setup();
            } catch (Throwable e) {
                // Other failures are skipped, such as a screen lacking the extras it needs, as the
                // class comment explains.
                if (!isResourceFault(e)) {
                    continue;
                }
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                // Each trace is cut to its first 1500 characters, so a 4000-character trace keeps
                // 1500.
                failures.add(info.name + ": " + trace.toString().substring(0, Math.min(1500, trace.toString().length())));
            }
        }
        // The failure message lists every failing activity, separated by blank lines.
        assertEquals(String.join("\n\n", failures), 0, failures.size());
    }

    private static boolean isResourceFault(Throwable e) {
        // The whole cause chain is checked, so a resource fault wrapped in another exception still
        // counts.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof Resources.NotFoundException || t instanceof InflateException || t instanceof ClassCastException) {
                return true;
            }
        }
        return false;
    }
}
