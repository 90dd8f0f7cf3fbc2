/*
 * Collects what a watch bind request needs (the bind code, the watch phone number and the user's
 * relation to the child) and sends it. The screen starts from intent extras: a bind code, a bind
 * type and either a watch phone string or an admin phone. Bind type 0 binds an unbound watch. Bind
 * type 1 applies to bind a watch that someone else already holds. Three sub-screens, started with
 * request codes 4, 5 and 13, return a relation, a bind code and a phone number; onActivityResult
 * writes these into fields and labels. Tapping bind stays blocked until a relation is chosen, then
 * requestResWatchBind submits the fields and routes on the server's finish code.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.User.UserRelationWithChildActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import rx.Observable;
import rx.functions.Action1;

/**
 * 手表绑定
 */

public class WatchBindActivity extends BaseActivity {

    private LinearLayout llWatchPhone;
    private TextView tvBindRelation;
    private TextView tvBindCode;
    private TextView tvWatchPhone;


    private LoadingDialog loadingDialog;
    private String bindCode;
    private int bindType;

    /**
     * The three parts of the "number|short|second" watch phone string. They start empty and stay
     * empty when the string does not split into at least three parts.
     */
    private String phoneNum = "";
    private String shortNum = "";
    private String secondNum = "";
    /**
     * Null until the relation screen (request 4) returns a value. onClickTvBind refuses to send
     * while it is null or empty.
     */
    private String  relation;
    /**
     * Set by init from bindType: the default nickname for type 0, empty for type 1.
     */
    private String nickName;
    /**
     * Replaced in onCreate by the admin phone extra, which is only put there for bind type 1. It
     * is masked in the pending-approval message.
     */
    private String adminPhone = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_bind_activity);
        setToolbarTitle(R.string.bind_watch);

        bindCode = getIntent().getStringExtra("INTENT_KEY_BIND_CODE");
        bindType = getIntent().getIntExtra("INTENT_KEY_BIND_TYPE", 0);

        // 手表号码格式：号码|短号|副号
        String watchPhone = getIntent().getStringExtra("INTENT_KEY_WATCH_PHONE");
        // A missing extra becomes "||", so the split below yields three empty parts.
        if (watchPhone == null) {
            watchPhone = "||";
        }
        // A bare number (optional leading '+', then digits) gets "||" appended. For example
        // "+8613800000000" becomes "+8613800000000||", which gives that number with empty short
        // and second numbers. An empty string also matches and becomes "||".
        if (watchPhone.matches("^[+]?[0-9]*$")) {
            watchPhone = watchPhone.concat("||");
        }
        // TextUtils.split keeps trailing empty pieces, so "||" gives three empty strings and
        // "123|456|789" gives three numbers. Any parts after the third are ignored.
        if (watchPhone.matches("^.*[|].*[|].*$")) {
            String[] strings = TextUtils.split(watchPhone, "[|]");
            if (strings.length >= 3) {
                phoneNum = strings[0];
                shortNum = strings[1];
                secondNum = strings[2];
            }
        }

        adminPhone = getIntent().getStringExtra("INTENT_KEY_ADMIN_PHONE");

        llWatchPhone = (LinearLayout) findViewById(R.id.ll_watch_phone);
        tvBindRelation = (TextView) findViewById(R.id.tv_bind_relation);
        tvBindCode = (TextView) findViewById(R.id.tv_bind_code);
        tvWatchPhone = (TextView) findViewById(R.id.tv_watch_phone);


        // Runs after the views are looked up because it writes into them.
        init();
    }

    private void init() {
        tvBindCode.setText(bindCode);
        // Any bindType other than 0 or 1 leaves the phone row visible and nickName null.
        if (bindType == 0) {  // 未绑定《绑定》
            tvWatchPhone.setText(phoneNum);
            nickName = getString(R.string.default_watch_nickname);
        } else if (bindType == 1) {  // 已被他人绑定《申请绑定》
            llWatchPhone.setVisibility(View.GONE);
            nickName = "";
        }
    }

    public void onClickTvBind(View view) {
        // With no relation chosen, the hint dialog is shown and no request is sent.
        if (TextUtils.isEmpty(relation)) {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.relation_input_hint)
                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            if (bindType == 0) {

            }
            requestResWatchBind();
        }
    }

    /**
     * Request code 4 is matched in onActivityResult to read INTENT_KEY_BIND_RELATION.
     */
    public void onClickLlBindRelation(View view) {
        Intent intent = new Intent(this, UserRelationWithChildActivity.class);
        startActivityForResult(intent, 4);
    }

    public void onClickLlBindCode(View view) {
        Intent intent = new Intent(this, WatchBindCodeActivity.class);
        startActivityForResult(intent, 5);
    }


    public void onClickLlWatchPhone(View view) {
        Intent intent = new Intent(this, WatchPhoneActivity.class);
        // Passes the current number so the phone screen can start from it. The result returns
        // under request code 13.
        intent.putExtra("INTENT_KEY_WATCH_PHONE", phoneNum);
        startActivityForResult(intent, 13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied. A cancelled sub-screen leaves the field and label
        // unchanged. The next bind request uses whatever these cases last stored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5: {
                    bindCode = data.getStringExtra("INTENT_KEY_BIND_CODE");
                    tvBindCode.setText(bindCode);
                    break;
                }
                case 13: {
                    // Only the main number is replaced; shortNum and secondNum keep their values.
                    phoneNum = data.getStringExtra("INTENT_KEY_WATCH_PHONE");
                    tvWatchPhone.setText(phoneNum);
                    break;
                }
                case 4: {
                    relation = data.getStringExtra("INTENT_KEY_BIND_RELATION");
                    tvBindRelation.setText(relation);
                    break;
                }
            }
        }
    }




    private void requestResWatchBind() {
        final ResRequest rr = new ResRequest();
        // The number the screen shows; bind type 1 hides it and sends none.
        String watchPhone = bindType == 0 ? phoneNum : "";
        // The model fills rr with state, finishCode and respDataClassMap and emits events. This
        // callback reads those fields on each StateChanged event.
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResWatchBind(rr, bindCode, watchPhone, nickName, relation);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        // showDialog receives the current dialog and returns the one to keep, so
                        // repeated Getting states reuse a single field.
                        loadingDialog = LoadingDialogUtil.showDialog(WatchBindActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 10000 means success: the "watchinfo" object from the response map is
                        // passed on to the watch info screen.
                        if (rr.finishCode == 10000) {
                            WatchInfo watchInfo = (WatchInfo) rr.respDataClassMap.get("watchinfo");   // 手表信息
                            Intent intentWatchInfo = new Intent(WatchBindActivity.this, WatchInfoActivity.class);
                            intentWatchInfo.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                            startActivity(intentWatchInfo);
                        } else if (rr.finishCode == 31200) {   // 申请绑定已发送，等待管理员同意
                            // Keeps everything except the last eight characters, inserts "****",
                            // then appends the last four. For example "13812345678" becomes "138"
                            // + "****" + "5678" = "138****5678".
                            String encryptAdminPhone = adminPhone.substring(0, adminPhone.length() - 8) + "****"
                                    + adminPhone.substring(adminPhone.length() - 4, adminPhone.length());
                            String message = String.format(getString(R.string.watch_bind_request_success), encryptAdminPhone);
                            new ConfirmDialog.Builder(WatchBindActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(message)
                                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intentMain = new Intent(WatchBindActivity.this, MainActivity.class);
                                            // CLEAR_TOP with SINGLE_TOP returns to the existing
                                            // MainActivity in the task and finishes the screens
                                            // above it, including this one. The intent is
                                            // delivered to that instance instead of creating a new
                                            // one.
                                            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intentMain);
                                        }
                                    }).show();
                        } else {
                            // Any other finish code is handed to the shared error dialog together
                            // with the bind-fail title.
                            RequestDialogUtil.show(WatchBindActivity.this, R.string.bind_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error also closes the loading dialog, then reports failure with the
                // fixed code 11.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WatchBindActivity.this, R.string.bind_fail, 11);
            }
        });
    }


}
