/*
 * Starts the app's shared services only in the main process, because onCreate runs again in every
 * process the application starts.
 */
package com.obsalin.watch2.GuangChuang.Framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

public class WatchApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (isMainProcess()) {
            // 初始化应用管理器
            AppManager.getInstance().initWithContext(getApplicationContext());
        }
    }

    // 判断是否是主进程,该Application有可能在多个进程中启动
    private boolean isMainProcess() {
        boolean isMainProcess = false;
        String myPackageName = this.getApplicationContext().getPackageName();
        ActivityManager am = ((ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // The main process is the one whose pid is this process and whose name equals the
                // package name. If the process list is null, the result stays false and
                // initialisation is skipped.
                if (info.pid == android.os.Process.myPid() && info.processName.equals(myPackageName)) {
                    isMainProcess = true;
                    break;
                }
            }
        }

        return isMainProcess;
    }
}
