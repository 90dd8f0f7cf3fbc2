package com.obsalin.watch2.GuangChuang.Framework;

import android.content.Context;
import android.util.Log;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 全局异常捕获: an uncaught exception is logged and written to AppConst.LOG_PATH, then handed to
 * the handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private static CrashHandler sCrashHandler = null;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        if (sCrashHandler == null) {
            sCrashHandler = new CrashHandler();
        }
        return sCrashHandler;
    }

    public void init(Context context) {
        // The handler set before this one may be null; then no one is called after the log is
        // written.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler hand on to itself.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        File dir = new File(AppConst.LOG_PATH);
        // mkdirs runs only when the folder is missing. If the folder cannot be made, no file is
        // written and only logcat has the trace.
        if (dir.isDirectory() || dir.mkdirs()) {
            try {
                // A millisecond timestamp gives each crash its own file, e.g.
                // crash_1500000000000.log.
                PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")));
                ex.printStackTrace(writer);
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "crash log not written", e);
            }
        }
        // Handing on comes last, so the file is complete before the usual handling ends the
        // process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
