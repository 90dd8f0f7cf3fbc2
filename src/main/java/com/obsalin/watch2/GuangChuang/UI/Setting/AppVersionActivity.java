/*
 * Version screen that shows the installed version name, the last update time and the latest server
 * version, with a button to download and install a newer APK. onCreate starts requestGetVersion,
 * which shows a loading dialog while the request runs and an error dialog on failure. initView
 * fills the text views from the config state and runs again whenever appVersionInfoChangeEvent
 * fires. The update button either reports that no newer version exists, or downloads the APK on a
 * worker thread, checks its MD5 and hands it to the package installer through the main-thread
 * handler.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Shared.AppVersionInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.MD5;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class AppVersionActivity extends BaseActivity {
    /**
     * Bound to the main thread when the activity is built, so work posted from the download thread
     * can touch the dialog and start activities.
     */
    private Handler handlerUpdate = new Handler();

    /**
     * Refreshed on every initView call. It stays null until the config state holds version info,
     * and the update button treats null as no new version.
     */
    private AppVersionInfo appVersionInfo;

    private LoadingDialog loadingDialog;
    private ProgressDialog pBar;

    private TextView tvCurrentVersion;
    private TextView tvLatestVersion;
    private TextView tvUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_version_activity);
        setToolbarTitle(R.string.app_version);
        // The request goes out before the views are looked up. initView must stay after the
        // findViewById calls because it writes to those text views.
        requestGetVersion();
        tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        tvLatestVersion = (TextView) findViewById(R.id.tv_latest_version);
        tvUpdateTime = (TextView) findViewById(R.id.tv_update_time);
        initView();
        // 收到APP版本网络变更消息
        Subscription subscription = AppManager.getInstance().getConfigState().appVersionInfoChangeEvent.subscribe(new
                Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        initView();
                    }
                });
        // Keyed by this instance's toString, so the matching remove in onDestroy drops only this
        // screen's subscription.
        SubscriptionUtility.add(this.toString(), subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }

    // 更新版本
    public void onClickBtnUpdateVersion(View view) {
        // The download starts only when version info exists and its versionCode is greater than
        // the installed one, for example 12 against 11. Equal or lower codes, or missing info,
        // show the no-new-version hint instead.
        if (appVersionInfo != null && appVersionInfo.getVersionCode() > AppManager.getInstance().getConfigState()
                .getVersionCode(this)) {
            downLoadAPKFile();
        } else {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.no_new_version)
                    // 知道了
                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    // 刷新界面
    private void initView() {
        appVersionInfo = AppManager.getInstance().getConfigState().getAppVersionInfo();
        // Each view is set only when its value is non-empty. Otherwise the text from the layout
        // stays as it is.
        if (!TextUtils.isEmpty(AppManager.getInstance().getConfigState().getVersionName(this))) {
            tvCurrentVersion.setText(AppManager.getInstance().getConfigState().getVersionName(this));
        }
        if (!TextUtils.isEmpty(AppManager.getInstance().getConfigState().getLastUpdateTime(this))) {
            // update_time is a format string, and the last update time fills its placeholder.
            String updateTime = String.format(getString(R.string.update_time), AppManager.getInstance()
                    .getConfigState().getLastUpdateTime(this));
            tvUpdateTime.setText(updateTime);
        }
        if (appVersionInfo != null && !TextUtils.isEmpty(appVersionInfo.getVersionName())) {
            tvLatestVersion.setText(appVersionInfo.getVersionName());
        }
    }

    // 向服务器请求版本信息
    private void requestGetVersion() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getConfigState().requestResGetVersion(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    // Getting shows the loading dialog and stores the returned instance. Finish
                    // closes that dialog, and an error dialog carrying the finish code appears for
                    // any code other than 10000.
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(AppVersionActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(AppVersionActivity.this, R.string.get_version_info_fail,
                                    rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error thrown by the request also closes the loading dialog and shows the
                // failure dialog, with the fixed code 11 in place of a finish code.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(AppVersionActivity.this, R.string.get_version_info_fail, 11);
            }
        });
    }

    // 下载APK文件
    private void downLoadAPKFile() {
        pBar = new ProgressDialog(this);
        pBar.setTitle(getString(R.string.downloading));
        pBar.setMessage(getString(R.string.please_wait));
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Touching outside the spinner does not dismiss it, so it stays until a download path
        // cancels it.
        pBar.setCanceledOnTouchOutside(false);
        pBar.show();
        new Thread() {
            public void run() {
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The rest of this block runs on the worker thread, where the blocking
                        // network and file calls are allowed.
                        URL url = new URL(appVersionInfo.getUrl());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        File apkFileDic = new File(AppConst.APK_PATH);
                        if (apkFileDic.exists() || apkFileDic.mkdirs()) {
                            // The file name is package name + version name in the APK directory,
                            // and installAPK rebuilds the same name, so both must change together.
                            // A file already present whose MD5 matches is installed without
                            // downloading, and one that does not match is deleted.
                            File apkFile = new File(apkFileDic, appVersionInfo.getPackageName() + appVersionInfo
                                    .getVersionName());
                            // 如果已经存在了，并且md5值相同，就不再下载了
                            if (apkFile.exists() && isExpectedApk(apkFile)) {
                                finishDownload();
                                return;
                            } else if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            // Data is copied in 1 KB chunks until read returns zero or -1.
                            FileOutputStream fos = new FileOutputStream(apkFile);
                            int count = 0;
                            byte[] buf = new byte[1024];

                            do {
                                int numread = is.read(buf);
                                count += numread;
                                if (numread <= 0) {
                                    break;
                                }
                                fos.write(buf, 0, numread);
                            } while (true);
                            fos.close();
                            is.close();
                            // A file with a missing or mismatched MD5 is deleted and the spinner
                            // is cancelled, so the user stays on this screen with nothing
                            // installed.
                            if (isExpectedApk(apkFile)) {
                                finishDownload();
                            } else {
                                apkFile.delete();
                                handlerUpdate.post(new Runnable() {
                                    public void run() {
                                        pBar.cancel();
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IO failure prints the stack trace and cancels the spinner. No installer
                    // is started.
                    e.printStackTrace();
                    pBar.cancel();
                }
            }
        }.start();
    }

    private void finishDownload() {
        // Posted because the caller is the download thread, while cancelling the dialog and
        // starting the installer belong on the UI thread.
        handlerUpdate.post(new Runnable() {
            public void run() {
                pBar.cancel();
                installAPK();
            }
        });
    }

    private void installAPK() {
        // Opens the downloaded file with the package-archive MIME type so the system installer
        // handles it, launched in a new task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(AppConst.APK_PATH, appVersionInfo.getPackageName() +
                appVersionInfo.getVersionName())), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean isExpectedApk(File apkFile) {
        // A missing or empty expected MD5 makes this false, so such a file is never reused and is
        // deleted after downloading.
        String expectedMd5 = appVersionInfo.getMd5();
        return !TextUtils.isEmpty(expectedMd5) && expectedMd5.equals(MD5.getFileMd5(apkFile));
    }
}
