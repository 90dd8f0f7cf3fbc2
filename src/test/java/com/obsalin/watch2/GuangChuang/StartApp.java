/*
 * Runs the app once from a main method. It starts BackendServer, runs the nested Run class through
 * JUnitCore under Robolectric, prints each failure's trace, stops the server and exits with 0 on
 * success or 1 otherwise. Run builds AppStartActivity, prints its texts and waits until it is
 * finishing or a dialog has appeared. A dialog still showing is printed and captured, and the run
 * ends there. Otherwise the next started activity is opened and given two more seconds, then
 * printed and captured to the file named by the start.screenshot system property, if it is set.
 */
package com.obsalin.watch2.GuangChuang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obsalin.watch2.GuangChuang.UI.Setting.AppStartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (README): starts the back-end stand-in, launches the manifest's launcher
 * activity under Robolectric, lets the app route itself, prints the texts of the screen it reaches
 * and writes a screenshot of it to the file named by the setting start.screenshot.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        BackendServer server = TestApp.startServer();
        // JUnitCore collects test failures into the Result instead of throwing, so the server is
        // still stopped below.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit status is 0 only if every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {

        @Test
        public void start() throws Exception {
            final Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
            show("splash", splash.getWindow().getDecorView(), null);
            // The wait gives up after 15 s even if neither condition holds; then no dialog is
            // found and the code goes on to the next started activity.
            TestApp.waitUntil(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            // A dialog that was shown and then dismissed does not count; only one still showing is
            // captured, and the run stops there.
            if (offer != null && offer.isShowing()) {
                show("dialog", offer.getWindow().getDecorView(), System.getProperty("start.screenshot"));
                return;
            }
            // If nothing was started, next is null and open throws, which JUnitCore reports as a
            // failure.
            Intent next = TestApp.nextStarted();
            Activity screen = TestApp.open(next);
            // what the screen asks for on opening comes back meanwhile
            TestApp.waitUntil(() -> false, 2000);
            show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView(), System.getProperty("start.screenshot"));
        }

        private static void show(String name, View root, String png) throws Exception {
            List<String> texts = new ArrayList<>();
            TestApp.collectTexts(root, texts);
            // The texts are the shown ones under the root in depth-first order, with empty texts
            // replaced by hints.
            System.out.println("[start] " + name + ": " + String.join(" | ", texts));
            if (png != null) {
                // The bitmap takes the root's current size, so the view must already be laid out;
                // a width or height of 0 makes createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("[start] screenshot: " + png);
            }
        }
    }
}
