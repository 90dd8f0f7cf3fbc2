/*
 * Reads a watch bind code typed by the user and asks the server what state that watch is in. The
 * finish code then routes the user. 31800 (unbound) opens WatchBindActivity with bind type 0 and
 * the watch phone. 31802 (bound by someone else) opens it with bind type 1 and the admin phone.
 * 31801 and 31803 show a dialog, and other codes show a generic error. The toolbar confirm icon is
 * the only trigger. A loading dialog stays up while the request state is Getting.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import rx.Observable;
import rx.functions.Action1;

/**
 * Function:手表绑定-绑定码
 */

public class WatchBindCodeActivity extends BaseActivity {

    /**
     * Holds the typed bind code that is read when the confirm icon is tapped.
     */
    private EditText etBindCode;

    /**
     * Returned by showDialog and reused on each Getting state, then closed on Finish or on error.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_bind_code_activity);
        setToolbarTitle(R.string.watch_bind_code);

        // The confirm icon belongs to the shared toolbar layout and is shown here because this
        // screen needs it.
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        etBindCode = (EditText) findViewById(R.id.et_bind_code);

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bindCode = WatchBindCodeActivity.this.etBindCode.getText().toString();
                // Input of only whitespace counts as empty and shows a hint instead of a request.
                // Non-empty input is sent untrimmed.
                if (TextUtils.isEmpty(bindCode.trim())) {
                    RequestDialogUtil.showCheck(WatchBindCodeActivity.this, R.string.watch_bindcode_input_hint);
                } else {
                    WatchBindCodeActivity.this.requestCheckWatch(bindCode);
                }
            }
        });
    }

    /**
     * bindcode is final so the callbacks can forward it to WatchBindActivity, which shows it and
     * sends it with the bind request.
     */
    private void requestCheckWatch(final String bindcode) {
        final ResRequest rr = new ResRequest();
        // The model fills rr's state, finishCode and respDataClassMap and emits events. Only
        // StateChanged events are acted on.
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResCheckWatch(rr, bindcode);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(WatchBindCodeActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // The "watchphone" value from the response is forwarded as is.
                        // WatchBindActivity splits it into number, short number and second number.
                        if (rr.finishCode == 31800) {   // 未绑定《绑定》
                            String watchPhone = (String)rr.respDataClassMap.get("watchphone");
                            Intent intent = new Intent(WatchBindCodeActivity.this, WatchBindActivity.class);
                            intent.putExtra("INTENT_KEY_BIND_CODE", bindcode);
                            intent.putExtra("INTENT_KEY_WATCH_PHONE", watchPhone);
                            intent.putExtra("INTENT_KEY_BIND_TYPE", 0);
                            startActivity(intent);
                        } else if (rr.finishCode == 31801) {   // 此手表已绑定，无需重复绑定
                            new ConfirmDialog.Builder(WatchBindCodeActivity.this)
                                    .setTitle(R.string.bind_fail)
                                    .setMessage(R.string.watch_was_bind_by_self_hint)
                                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else if (rr.finishCode == 31802) {   // 已被他人绑定《申请绑定》
                            // The administrator's phone is forwarded so the bind screen can show
                            // it masked once the application is sent.
                            String adminPhone = (String)rr.respDataClassMap.get("adminphone");
                            Intent intent = new Intent(WatchBindCodeActivity.this, WatchBindActivity.class);
                            intent.putExtra("INTENT_KEY_BIND_CODE", bindcode);
                            intent.putExtra("INTENT_KEY_BIND_TYPE", 1);
                            intent.putExtra("INTENT_KEY_ADMIN_PHONE", adminPhone);
                            startActivity(intent);
                        } else if (rr.finishCode == 31803) {  // 此手表不存在
                            new ConfirmDialog.Builder(WatchBindCodeActivity.this)
                                    .setTitle(R.string.bind_fail)
                                    .setMessage(R.string.watch_not_exist)
                                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            // Any unlisted finish code goes to the shared error dialog under the
                            // bind-fail title.
                            RequestDialogUtil.show(WatchBindCodeActivity.this, R.string.bind_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the loading dialog and reports failure with the fixed code
                // 11.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WatchBindCodeActivity.this, R.string.bind_fail, 11);
            }
        });
    }
}
