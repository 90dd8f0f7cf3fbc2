/*
 * Shows one message as text: onCreate takes the MsgInfo from saved state or else the launching
 * intent, and initView titles the screen by category, fills in the time and title, and shows
 * formatted content only for type 1 messages.
 */
package com.obsalin.watch2.GuangChuang.UI.Msg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Model.Msg.MsgInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;

public class MsgNotificationTextDetailActivity extends BaseActivity {
    private TextView tvMsgTime; // 时间
    private TextView tvMsgTitle;    // 标题
    private TextView tvMsgContent;  // 内容

    private MsgInfo msgInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_notification_text_detail_activity);

        tvMsgTime = (TextView) findViewById(R.id.tv_msg_time);
        tvMsgTitle = (TextView) findViewById(R.id.tv_msg_title);
        tvMsgContent = (TextView) findViewById(R.id.tv_msg_content);

        // After recreation, the message is read from the saved state under the same key the
        // launching intent uses, falling back to the launching intent when none was saved.
        if (savedInstanceState != null) {
            this.msgInfo = (MsgInfo) savedInstanceState.getSerializable("INTENT_KEY_MSG_INFO");
        }
        if (this.msgInfo == null) {
            this.msgInfo = (MsgInfo) getIntent().getSerializableExtra("INTENT_KEY_MSG_INFO");
        }

        // Without a message, all three text views keep their layout defaults.
        if (msgInfo != null) {
            initView();
        }
    }

    private void initView() {
        // 消息类别：0 SOS，10 短消息，20 硬件，50 功能
        switch (msgInfo.getCategory()) {
            case 0:
                setToolbarTitle(R.string.msg_notification_sos);
                break;
            case 10:
                setToolbarTitle(R.string.msg_notification_short_message);
                break;
            case 20:
                setToolbarTitle(R.string.msg_notification_hardware);
                break;
            case 50:
                setToolbarTitle(R.string.msg_notification_function);
                break;
        }

        tvMsgTime.setText(msgInfo.getTime());
        tvMsgTitle.setText(msgInfo.getTitle());

        // 类型 1 的消息带有短消息内容
        if (msgInfo.getType() == 1) {
            String content = String.format(getString(R.string.short_msg_content), msgInfo.getData());
            tvMsgContent.setText(content);
            tvMsgContent.setVisibility(View.VISIBLE);
        }
    }
}
