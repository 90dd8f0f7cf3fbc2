/*
 * Lets the user edit a watch's weight and sends the change through the watch manager model.
 * onCreate reads a modify type from the intent. Only type 1, which is also the default, loads a
 * WatchInfo, prefills the field and wires the confirm button. The confirm handler validates the
 * text, writes it into the shared watchInfo and calls requestModifyWatchInfo. That method's
 * subscription shows a loading dialog while the request is Getting; on finish code 10000 it
 * returns the edited WatchInfo as the activity result and closes. onSaveInstanceState copies the
 * current text into watchInfo, so a recreated activity restores the edited value rather than the
 * original.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import rx.Observable;
import rx.functions.Action1;

/**
 * 设置手表体重的页面（输入长度只能是2位数）
 */
public class ModifyWeightActivity extends BaseActivity{
    private EditText etWeight;
    /**
     * Shared by the confirm handler, onSaveInstanceState and the result intent; stays null when
     * the type is not 1 or no WatchInfo was supplied.
     */
    private WatchInfo watchInfo;
    /**
     * Null until the first Getting event; each Getting event passes the current value into
     * showDialog and stores what it returns.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_weight_activity);
        setToolbarTitle(R.string.weight);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);
        etWeight = (EditText) findViewById(R.id.et_weight);

        // An absent extra gives 1, so callers that pass no type still get editing. Any other value
        // leaves the confirm icon visible with no listener and the field empty.
        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);
        String weightOriginal = "";
        switch (type) {
            case 1:
                // 重走生命周期的情况，恢复数据
                if (savedInstanceState != null) {
                    // Saved state wins over the intent because it holds the text as it was when
                    // the activity was destroyed (see onSaveInstanceState).
                    watchInfo = (WatchInfo) savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                } else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }
                if (watchInfo == null) {
                    // Returning here skips the setText below, so the field stays empty and the
                    // confirm icon stays without a listener.
                    return;
                } else {
                    weightOriginal = watchInfo.getWeight();
                }
                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String weight = etWeight.getText().toString();
                        // 检查输入是否符合要求
                        if (TextUtils.isEmpty(weight)) {
                            RequestDialogUtil.showCheck(ModifyWeightActivity.this, R.string.weight_cannot_be_empty);
                            return;
                        } else if (!InputCheck.isNumber(weight)) {
                            RequestDialogUtil.showCheck(ModifyWeightActivity.this, R.string.weight_must_be_number);
                            return;
                        } else if (etWeight.getText().toString().length() > 2) {
                            RequestDialogUtil.showCheck(ModifyWeightActivity.this, R.string.weight_cannot_over_2);
                            return;
                        }
                        // The same object is sent in the request and later put into the result
                        // intent.
                        watchInfo.setWeight(weight);
                        requestModifyWatchInfo(watchInfo);
                    }
                });
                break;
            default:
                break;
        }
        etWeight.setText(weightOriginal);
        etWeight.setSelection(etWeight.length());  // 光标在尾部
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // watchInfo is null when onCreate returned early or took another type; then nothing is
        // saved and a recreated activity reads null again.
        if (watchInfo != null) {
            watchInfo.setWeight(etWeight.getText().toString());
            outState.putSerializable("INTENT_KEY_WATCH_INFO",watchInfo);
        }
    }

    /**
     * 请求修改Watch的信息
     * @param watchInfo WatchInfo
     */
    private void requestModifyWatchInfo(WatchInfo watchInfo) {
        // The model receives this same req, and the callback reads its state and finishCode, so
        // those fields must be updated on this object before StateChanged is emitted.
        ResRequest req = new ResRequest();
        Observable<ResManager.Event> signalStateChanged = AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(req, watchInfo);
        signalStateChanged.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Events other than StateChanged are ignored.
                if (event == ResManager.Event.StateChanged) {
                    if (req.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog =  LoadingDialogUtil.showDialog(ModifyWeightActivity.this ,loadingDialog);
                    } else if (req.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 10000 is the only code treated as success; any other finish code shows
                        // the failure dialog with that code.
                        if (req.finishCode == 10000) {
                            Intent intent = new Intent();
                            intent.putExtra("INTENT_KEY_WATCH_INFO", ModifyWeightActivity.this.watchInfo);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            RequestDialogUtil.show(ModifyWeightActivity.this, R.string.modify_weight_fail, req.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // A stream error closes the dialog and is reported through the same failure
                // message, with code 11.
                RequestDialogUtil.show(ModifyWeightActivity.this, R.string.modify_weight_fail, 11);
            }
        });
    }
}
