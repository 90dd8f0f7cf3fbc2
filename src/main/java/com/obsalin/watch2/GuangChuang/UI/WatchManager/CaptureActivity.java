/*
 * Opens the camera once the preview surface exists and hands each preview frame to a zxing QR
 * reader. The first decoded text is sent as a bind code to the watch manager's check request.
 * isCodeFound makes later frames be skipped until scanning resumes. The finish code decides what
 * comes next: WatchBindActivity opens either to bind or to apply for binding, or a failure dialog
 * appears whose button resumes scanning. Coming back from a screen this activity started also
 * resumes scanning, through onRestart. The camera is released when the surface is destroyed.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.io.IOException;

import rx.Observable;
import rx.functions.Action1;

/**
 * 手表绑定-扫描二维码
 * The watch's QR code holds its bind code (see WatchQrCodeActivity). A code read from the camera
 * is checked like one typed into WatchBindCodeActivity, which the text below the preview opens.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Null when no camera could be opened, and after the surface has been destroyed.
     */
    private Camera camera;
    private TextView tvCaptureHint;
    /**
     * A single reader serves every frame and is reset after each attempt.
     */
    private final QRCodeReader qrCodeReader = new QRCodeReader();
    /**
     * True from the frame that gave a code until its check has been answered; frames are skipped
     * meanwhile.
     */
    private boolean isCodeFound = false;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        setToolbarTitle(R.string.bind_watch);

        tvCaptureHint = (TextView) findViewById(R.id.tv_capture_hint);
        SurfaceView svCapturePreview = (SurfaceView) findViewById(R.id.sv_capture_preview);
        // Camera setup waits for surfaceCreated, because the preview needs a ready surface.
        svCapturePreview.getHolder().addCallback(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the bind screens: scan again.
        isCodeFound = false;
    }

    public void onClickTvInputBindCode(View view) {
        Intent intent = new Intent(this, WatchBindCodeActivity.class);
        startActivity(intent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // No camera, or it is in use or not permitted: the bind code can still be typed in.
            camera = null;
        }
        if (camera == null) {
            tvCaptureHint.setText(R.string.h7_capture_camera_unavailable);
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This rotates only the on-screen preview. The frame bytes passed to onPreviewFrame stay
        // in the camera's own orientation.
        camera.setDisplayOrientation(90);
        // The callback comes on the thread that opened the camera, here the main thread, so
        // isCodeFound is only read and written on that thread.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Each preview frame (NV21, luminance first) is searched for a QR code; a frame without one is
     * simply skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isCodeFound) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole preview is used, with no crop. Only the luminance plane at the start of the
        // frame is read, without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The flag is set before the request, so frames arriving while it runs are skipped.
            isCodeFound = true;
            requestCheckWatch(result.getText());
        } catch (ReaderException e) {
            // 本帧没有二维码
        } finally {
            // The reader is reset after every attempt, found or not, so the next frame starts
            // fresh.
            qrCodeReader.reset();
        }
    }

    /**
     * Same check and the same extras as WatchBindCodeActivity; any other answer is shown with its
     * code, and scanning goes on once the dialog is closed.
     */
    private void requestCheckWatch(final String bindcode) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResCheckWatch(rr, bindcode);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events are handled. Getting shows the loading dialog; Finish
                // closes it and branches on finishCode.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(CaptureActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Bind type 0 carries the watch phone from the response. isCodeFound stays
                        // true, so scanning resumes only through onRestart.
                        if (rr.finishCode == 31800) {   // 未绑定《绑定》
                            Intent intent = new Intent(CaptureActivity.this, WatchBindActivity.class);
                            intent.putExtra("INTENT_KEY_BIND_CODE", bindcode);
                            intent.putExtra("INTENT_KEY_WATCH_PHONE", (String) rr.respDataClassMap.get("watchphone"));
                            intent.putExtra("INTENT_KEY_BIND_TYPE", 0);
                            startActivity(intent);
                        } else if (rr.finishCode == 31802) {   // 已被他人绑定《申请绑定》
                            Intent intent = new Intent(CaptureActivity.this, WatchBindActivity.class);
                            intent.putExtra("INTENT_KEY_BIND_CODE", bindcode);
                            intent.putExtra("INTENT_KEY_BIND_TYPE", 1);
                            intent.putExtra("INTENT_KEY_ADMIN_PHONE", (String) rr.respDataClassMap.get("adminphone"));
                            startActivity(intent);
                        } else {
                            // Any other code shows a failure dialog; its scanAgainListener clears
                            // isCodeFound when the button is pressed.
                            RequestDialogUtil.show(CaptureActivity.this, R.string.bind_fail, rr.finishCode, scanAgainListener);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // A stream error shows the same failure dialog with the fixed code 11.
                RequestDialogUtil.show(CaptureActivity.this, R.string.bind_fail, 11, scanAgainListener);
            }
        });
    }

    private final DialogInterface.OnClickListener scanAgainListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            isCodeFound = false;
        }
    };
}
