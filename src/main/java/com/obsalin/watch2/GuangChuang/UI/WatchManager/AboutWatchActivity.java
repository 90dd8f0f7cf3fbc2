/*
 * Shows read-only details of the current watch (bind code, model and firmware version) from the
 * watch manager model's current WatchInfo, and opens the QR code screen when the bind code row is
 * tapped.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;

public class AboutWatchActivity extends BaseActivity {
    private TextView tvBindCode;
    private TextView tvFirmwareVersion;
    private TextView tvModelNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.abouy_watch_activity);
        setToolbarTitle(R.string.about_watch);

        tvBindCode = (TextView)findViewById(R.id.tv_bind_code);
        tvFirmwareVersion = (TextView)findViewById(R.id.tv_firmware_version);
        tvModelNumber = (TextView)findViewById(R.id.tv_model_number);

        // Runs after the three views are found, since initView writes to them.
        initView();
    }

    private void initView(){
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        // Each field is written only when its value is non-empty; otherwise the view keeps the
        // text from the layout.
        if(!TextUtils.isEmpty(watchInfo.getId())){
            tvBindCode.setText(watchInfo.getId());
        }

        if(!TextUtils.isEmpty(watchInfo.getProductType())){
            tvModelNumber.setText(watchInfo.getProductType());
        }

        if(!TextUtils.isEmpty(watchInfo.getFirmwareVersion())){
            tvFirmwareVersion.setText(watchInfo.getFirmwareVersion());
        }
    }

    /**
     * Opens WatchQrCodeActivity with an intent that carries no extras.
     */
    public void onClickLlWatchBindCode(View v){
        Intent intentQrCode = new Intent(this, WatchQrCodeActivity.class);
        startActivity(intentQrCode);
    }
}
