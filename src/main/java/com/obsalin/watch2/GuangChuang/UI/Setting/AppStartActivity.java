/*
 * Acts as the launch screen: it checks for a newer app version and then sends the user to login or
 * the main screen. 200 ms after creation it sends a version request. A request error, or a finish
 * code other than 10000, goes straight to checkToken, and checkUpdate runs whenever the config
 * state's appVersionInfoChangeEvent fires. checkUpdate offers an update dialog when the server
 * versionCode is greater than the installed one. Accepting it downloads the APK on a worker
 * thread, checks its MD5 and opens the system installer. The other branches end in checkToken,
 * which launches the next screen and finishes this one.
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

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Shared.AppVersionInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.User.UserLoginActivity;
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

public class AppStartActivity extends BaseActivity {
    // 检测是否有更新标记
    private boolean hasCheckedUpdate = false;

    /**
     * Spinner shown while downloading. It is created in downLoadAPKFile, and only code posted to
     * handlerUpdate cancels it.
     */
    private ProgressDialog pBar;
    /**
     * Created during field initialisation on the main thread. Runnables posted from the download
     * thread therefore run on the UI thread, where dialogs and activity launches must happen.
     */
    private Handler handlerUpdate = new Handler();
    /**
     * Snapshot taken in checkUpdate. The download URL, file name, MD5 check and installer intent
     * all read it, so it must be set before downLoadAPKFile runs.
     */
    private AppVersionInfo appVersionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start_activity);
        //延迟进行请求
        new Handler().postDelayed(new Runnable() {
            public void run() {
                requestVersionInfo();
            }
        }, 200);
        // 收到APP版本网络变更消息
        Subscription subscription = AppManager.getInstance().getConfigState().appVersionInfoChangeEvent.subscribe(new
                Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        checkUpdate();
                    }
                });
        // Keyed by this instance's toString, so onDestroy removes exactly this activity's
        // subscription.
        SubscriptionUtility.add(this.toString(), subscription);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag becomes true only once the user picks update now. On the first resume after
        // launch it is false, so routing waits for the version check. After that, any resume, such
        // as coming back from the installer, routes on.
        if (hasCheckedUpdate) {
            checkToken();
        }
    }

    // 检查版本信息
    private void checkUpdate() {
        appVersionInfo = AppManager.getInstance().getConfigState().getAppVersionInfo();
        // With no version info known, there is nothing to compare, so the user is routed without a
        // prompt.
        if (appVersionInfo == null) {
            checkToken();
        } else {
            // Example: a server versionCode of 12 against an installed 11 shows the dialog, while
            // 11 or lower routes straight on.
            if (appVersionInfo.getVersionCode() > AppManager.getInstance().getConfigState().getVersionCode(this)) {
                String newVersionName = getString(R.string.latest_version) + appVersionInfo.getVersionName();
                new ConfirmDialog.Builder(this).setTitle(R.string.new_version_available)
                        .setMessage(newVersionName)
                        // 稍后更新
                        .setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkToken();
                            }
                        })
                        // 立即更新
                        .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                downLoadAPKFile();
                                // Set after the download thread starts, so the next onResume
                                // leaves this screen through checkToken.
                                hasCheckedUpdate = true;
                            }
                        }).show();
            } else {
                checkToken();
            }
        }
    }

    // 检查Token
    private void checkToken() {
        // A null or empty token opens the login screen and any other token opens MainActivity.
        // Either way this launch screen then finishes, so pressing back does not return to it.
        String token = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
        if (TextUtils.isEmpty(token)) {
            Intent intentLogin = new Intent(this, UserLoginActivity.class);
            startActivity(intentLogin);
        } else {
            Intent intentLogin = new Intent(this, MainActivity.class);
            startActivity(intentLogin);
        }
        finish();
    }

    private void downLoadAPKFile() {
        // The spinner stays up until finishDownload or a failure path cancels it through
        // handlerUpdate.
        pBar = new ProgressDialog(this);
        pBar.setTitle(getString(R.string.downloading));
        pBar.setMessage(getString(R.string.please_wait));
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.show();
        new Thread() {
            public void run() {
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Everything in this block runs off the main thread. The connection and
                        // file writes are blocking calls.
                        URL url = new URL(appVersionInfo.getUrl());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        File apkFileDic = new File(AppConst.APK_PATH);
                        if (apkFileDic.exists() || apkFileDic.mkdirs()) {
                            // The name is package name + version name + ".apk" in the APK
                            // directory, and installAPK rebuilds the same path, so both must
                            // change together. An existing file whose MD5 equals the expected
                            // value is installed without downloading. An existing file that does
                            // not match is deleted first.
                            File apkFile = new File(apkFileDic, appVersionInfo.getPackageName() + appVersionInfo
                                    .getVersionName() + ".apk");
                            // 如果已经存在了，并且md5值相同，就不再下载了
                            if (apkFile.exists() && appVersionInfo.getMd5().equals(MD5.getFileMd5(apkFile))) {
                                finishDownload();
                                return;
                            } else if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            // The response body is copied in 1 KB chunks until read returns a
                            // non-positive count, which marks the end of the stream.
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
                            // The file is accepted only if the server supplied a non-empty MD5
                            // that matches its contents. Otherwise the file is deleted, the
                            // spinner is cancelled and routing continues as if the update were
                            // declined.
                            if (isExpectedApk(apkFile)) {
                                finishDownload();
                            } else {
                                apkFile.delete();
                                handlerUpdate.post(new Runnable() {
                                    public void run() {
                                        pBar.cancel();
                                        checkToken();
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    // A network or file error cancels the spinner on the UI thread and falls back
                    // to normal routing.
                    e.printStackTrace();
                    handlerUpdate.post(new Runnable() {
                        public void run() {
                            pBar.cancel();
                            checkToken();
                        }
                    });
                }

            }
        }.start();
    }

    private void finishDownload() {
        // Called from the download thread, so the dialog work and the installer launch are posted
        // to the main thread.
        handlerUpdate.post(new Runnable() {
            public void run() {
                pBar.cancel();
                installAPK();
            }
        });
    }

    private void installAPK() {
        // Points an ACTION_VIEW intent at the downloaded file with the package-archive MIME type
        // so the system installer opens it. NEW_TASK starts the installer in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(AppConst.APK_PATH, appVersionInfo.getPackageName() +
                        appVersionInfo.getVersionName() + ".apk")),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean isExpectedApk(File apkFile) {
        // Returns false when no expected MD5 was supplied, so a download without one fails the
        // check at the end of downLoadAPKFile.
        String expectedMd5 = appVersionInfo.getMd5();
        return !TextUtils.isEmpty(expectedMd5) && expectedMd5.equals(MD5.getFileMd5(apkFile));
    }

    // 向服务器请求版本信息
    private void requestVersionInfo() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getConfigState().requestResGetVersion(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events that reach the Finish state act here. A finish code
                // other than 10000 routes immediately, and 10000 does nothing in this callback.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        if (rr.finishCode == 10000) {
                        } else {
                            checkToken();
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error raised by the request routes the user on without any prompt.
                checkToken();
            }
        });
    }

}
