/*
 * Shows the current watch's id both as text and as a QR code bitmap built by CodeCreator, sized
 * square from the size_160 dimension. The bitmap is kept in a field so onDestroy can recycle it
 * and release its pixel memory.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;

/**
 * 远程绑定二维码
 */
public class WatchQrCodeActivity extends BaseActivity {
    private ImageView ivQrCode;
    private TextView tvWatchBindCode;
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_qrcode_activity);
        setToolbarTitle(R.string.bind_code);
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        tvWatchBindCode = (TextView) findViewById(R.id.tv_watch_bind_code);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees pixel memory at once; the image view must not draw this bitmap
        // afterwards.
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    private void initView() {
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        // An empty or null id leaves both the text and the code blank.
        if (!TextUtils.isEmpty(watchInfo.getId())) {
            tvWatchBindCode.setText(watchInfo.getId());
            try {
                int size = (int) getResources().getDimension(R.dimen.size_160);
                qrBitmap = CodeCreator.createQRCode(watchInfo.getId(), size, size);
                ivQrCode.setImageBitmap(qrBitmap);
            } catch (WriterException e) {
                // If encoding fails, the id text is still shown and the image stays empty.
                e.printStackTrace();
            }
        }
    }
}
