package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.ChatModel;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.OtherParent;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * What the chat tests share: a second parent of the watch, who talks to the stand-in over HTTP as
 * another phone would, and what the screens show.
 */
final class ChatScene {

    /**
     * Only static helpers shared by the chat tests; never instantiated.
     */
    private ChatScene() {
    }

    /** The bytes of a stream, which it closes. */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; the 4096-byte buffer
        // means it never returns 0 while data remains.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The stream is closed only after a complete read; if a read throws, it is left open.
        in.close();
        return out.toByteArray();
    }

    /** A second parent on another phone, whose bind of the watch the app's signed-in manager agrees to. */
    static OtherParent secondParent(BackendServer server, String name) throws Exception {
        // Must run after the app has signed in, because the bind is approved with the signed-in
        // parent's token.
        OtherParent parent = OtherParent.signIn(server, name);
        parent.bindApprovedBy(AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken(),
                TestApp.WATCH_CODE, name);
        return parent;
    }

    /** Sends a message to the group as that parent. */
    static void send(OtherParent parent, String groupId, int type, String content, int duration) throws Exception {
        // Every value goes as a string, so the number arguments are converted first.
        JSONObject r = parent.call("/wechat/sendmsg", "groupid", groupId, "type", String.valueOf(type),
                "content", content, "duration", String.valueOf(duration));
        // Any status other than 10000 fails the test, and the whole reply goes into the message.
        if (r.getIntValue("status") != 10000) {
            throw new AssertionError("sendmsg: " + r);
        }
    }

    /** Puts a voice recording in the file store as that parent's phone does; its fid. */
    static String upload(OtherParent parent, String fileName, byte[] data) throws Exception {
        // The upload needs a file token from the chat API, so it costs one call before the file is
        // sent.
        String fileToken = parent.call("/wechat/getimtoken").getString("imtoken");
        // fileName goes into the query string and the part header without encoding, so it must
        // need no escaping.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstServer.SERVER_ADDRESS + "/rest/v1/file?fileName="
                + fileName + "&token=" + fileToken + "&appid=test").openConnection();
        c.setDoOutput(true);
        // The body is written by hand with the boundary "b"; data must not contain a line of
        // "--b".
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"" + fileName
                    + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            // The closing delimiter "--b--" ends the only part, named "f".
            out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The reply's key is "Fid" with a capital F.
        return JSON.parseObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getString("Fid");
    }

    /** The stand-in's copy of a group as the user of this token sees it, or null. */
    static JSONObject group(String token, String groupId) throws Exception {
        // A null return means this user no longer sees the group, which is how the tests check
        // removal and leaving.
        for (Object g : OtherParent.post(token, "/wechat/getGroups").getJSONArray("groups")) {
            if (groupId.equals(((JSONObject) g).getString("groupid"))) {
                return (JSONObject) g;
            }
        }
        return null;
    }

    /** The signed-in parent's groups, fetched through the app's model; the watch's family group. */
    static GroupInfo familyGroup() {
        ChatModel chat = AppManager.getInstance().getChatModel();
        ResRequest rr = new ResRequest();
        // Blocks until the groups request has finished, so the model's list is fresh before it is
        // searched.
        TestApp.await(rr, chat.requestResGetGroups(rr));
        for (GroupInfo g : chat.getGroupInfoList()) {
            if (g.getType() == GroupInfo.GROUP_TYPE_FAMILY) {
                return g;
            }
        }
        // Carries the raw reply so a failing test shows what the server sent.
        throw new AssertionError("no family group: " + rr.respData);
    }

    /** The ids of a group's members as the stand-in lists them. */
    static List<String> memberIds(JSONObject group) {
        List<String> ids = new ArrayList<>();
        for (Object member : group.getJSONArray("members")) {
            ids.add(((JSONObject) member).getString("memberid"));
        }
        return ids;
    }

    /** The texts the latest dialog shows, or "" when none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // The latest dialog may already be dismissed, in which case it counts as none.
        if (dialog != null && dialog.isShowing()) {
            TestApp.collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return String.join(" ", texts);
    }

    /** The texts of each row a list shows, laid out first. */
    static List<String> rows(RecyclerView list) {
        // A fixed 1080×8000 exact layout makes the list bind its children without a window. Only
        // rows that fit within 8000 px are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            TestApp.collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }
}
