/*
 * Drives ChatActivity under Robolectric against a BackendServer started fresh for each test. setUp
 * resets AppManager, signs in a parent with a bound watch and signs in a second parent through
 * ChatScene, whose bind the first approves. It then finds the watch's family group, whose id every
 * test passes to the screen. External storage is mounted at AppConst.SD_PATH, and media playback
 * is faked: each created MediaPlayer's shadow is kept so a test can check what was played. The
 * second parent sends messages and uploads files over HTTP, while the helpers here press the
 * record button and read the speaker icon's pixels.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.OtherParent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

/** A chat: earlier messages, a voice message recorded, stored and sent, another one fetched and played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

    private BackendServer server;
    private OtherParent mother;
    private String groupId;
    /**
     * Filled by the create listener in setUp, in creation order; the tests take the last entry as
     * the most recently created player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
        mother = ChatScene.secondParent(server, "Mother");
        groupId = ChatScene.familyGroup().getId();
        // One external storage for the whole process, as on a device: AppConst keeps the path it saw first.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConst.SD_PATH));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs on this path reports 100000 blocks, all free and available.
        ShadowStatFs.registerStats(AppConst.SD_PATH, 100000, 100000, 100000);
        // The device plays any recording it is given, for two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The listener is static shadow state; it adds each new shadow to this test instance's
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private ChatActivity open() {
        Intent intent = new Intent().putExtra("INTENT_KEY_GROUP_ID", groupId);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Opening counts as done once the chat model holds a non-empty IM token; the assertion
        // fails if none arrives within 15 s.
        assertTrue(TestApp.waitUntil(() -> !AppManager.getInstance().getChatModel().getImToken().isEmpty()));
        return chat;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock as well, so delayed messages such as the long press,
        // the 30 s refresh and animation frames run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Holds the record button for the given time while the microphone gives these bytes (null: none). */
    private static void record(ChatActivity chat, long millis, byte[] sound) throws Exception {
        View button = chat.findViewById(R.id.crb_record);
        touch(button, MotionEvent.ACTION_DOWN);
        idle(700);   // a long press starts the recorder
        if (sound != null) {
            // The recorder's current file name is read only after it has started, and these bytes
            // replace what a microphone would give; with sound null the file is left as the
            // recorder made it.
            String name = RecorderManager.getInstance(AppConst.TempPath).getFileName();
            Files.write(new File(AppConst.TempPath, name).toPath(), sound);
        }
        idle(millis);
        // The tests expect a 1500 ms hold to be sent with a duration of 1 and a 300 ms hold to be
        // rejected as too short.
        touch(button, MotionEvent.ACTION_UP);
    }

    private static int centreColour(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The alpha byte is masked off so colours compare as 0xRRGGBB; the cast throws if the
        // current drawable is not a BitmapDrawable.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    /** Messages written before the chat opened all come, in order, over more than one page; new ones follow. */
    @Test
    public void earlierMessagesLoadInOrderAcrossPages() throws Exception {
        // Sent before the screen opens, so every one of them must arrive through the history fetch
        // rather than the 30 s refresh.
        for (int i = 1; i <= 23; i++) {
            ChatScene.send(mother, groupId, 2, "m" + i, 0);
        }
        RecyclerView list = open().findViewById(R.id.rv_chat_msg_list);
        assertTrue(TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 23));
        // The model's list for the group is oldest first: index i holds the message numbered i +
        // 1.
        List<ChatMsgInfo> shown = AppManager.getInstance().getChatModel().getChatMsgInfoList(null, groupId);
        for (int i = 0; i < 23; i++) {
            assertEquals("m" + (i + 1), shown.get(i).getContent());
        }
        // The model's last message id is that of the newest message, shown.get(22).
        assertEquals(shown.get(22).getMsgId(), AppManager.getInstance().getChatModel().getLastMsgId(groupId));
        // ChatScene.rows lays the list out before reading it; the first row includes the sender's
        // name.
        assertTrue(ChatScene.rows(list).get(0).contains("Mother"));

        // The screen asks again every 30 s.
        ChatScene.send(mother, groupId, 2, "m24", 0);
        // 30 s of looper time lets the refresh fire; the wait after it gives the reply time to
        // arrive.
        idle(30000);
        assertTrue(TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 24));
    }

    @Test
    public void voiceMessageIsRecordedSentAndAnotherPlayed() throws Exception {
        byte[] hers = "#!AMR\nher voice".getBytes("UTF-8");
        // Type 1 is a voice message: its content is the uploaded file's fid and its duration is 2.
        ChatScene.send(mother, groupId, 1, ChatScene.upload(mother, "hers.amr", hers), 2);
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.rv_chat_msg_list);
        assertTrue(TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1));
        View herRow = list.getChildAt(0);
        // Her voice message starts out marked unread.
        assertEquals(View.VISIBLE, herRow.findViewById(R.id.iv_unread).getVisibility());

        byte[] mine = "#!AMR\nmy voice".getBytes("UTF-8");
        record(chat, 1500, mine);
        assertTrue(TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2));
        String myRow = ChatScene.rows(list).get(1);
        // The row for the message just recorded ends with the sender's name and its one-second
        // length.
        assertTrue(myRow, myRow.endsWith("Parent 1" + chat.getString(R.string.chat_msg_second)));
        // Read back from the server as the second parent: index 1 is the second message, the one
        // just recorded.
        JSONObject sent = mother.call("/wechat/getchatmsg", "groupid", groupId,
                "msgid", "-1", "count", "10").getJSONArray("chatmsglist").getJSONObject(1);
        assertEquals(1, sent.getIntValue("type"));
        assertEquals(1, sent.getIntValue("duration"));
        String fileToken = mother.call("/wechat/getimtoken").getString("imtoken");
        // The file store holds exactly the bytes written into the recording file, fetched with the
        // second parent's token.
        assertArrayEquals(mine, ChatScene.read(new URL(AppConstServer.SERVER_ADDRESS + "/rest/v1/file/"
                + sent.getString("content") + "?token=" + fileToken).openStream()));

        // Her message: tapped, fetched from the store, played while the speaker icon moves.
        ImageView anim = herRow.findViewById(R.id.iv_play_anim);
        // Tapping the row clears the unread mark at once, before playback has started.
        herRow.findViewById(R.id.fl_chat_msg).performClick();
        assertEquals(View.GONE, herRow.findViewById(R.id.iv_unread).getVisibility());
        // The player the tap created is the last one the create listener recorded.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertTrue(TestApp.waitUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED));
        ChatMsgInfo stored = AppManager.getInstance().getChatModel().getChatMsgInfoList(null, groupId).get(0);
        assertArrayEquals(hers, Files.readAllBytes(new File(stored.getFilePath()).toPath()));
        // The player's source is the local copy of the fetched file, and the stored message is now
        // marked read.
        assertEquals(DataSource.toDataSource(new File(stored.getFilePath()).getAbsolutePath()), player.getDataSource());
        assertEquals(ChatMsgInfo.MSG_STATE_READ, stored.getState());
        Set<Integer> frames = new HashSet<>();
        // Four samples 400 ms apart fall within the 2 s the fake player plays; at least three
        // distinct centre colours show that the frames change.
        for (int i = 0; i < 4; i++) {
            idle(400);
            frames.add(centreColour(anim));
        }
        assertTrue(frames.toString(), frames.size() >= 3);
        // Another 2 s takes playback past the recording's two-second length.
        idle(2000);
        assertFalse(player.isReallyPlaying());
        assertEquals(0x54b41f, centreColour(anim));   // at rest on its last frame
    }

    /** Under a second, or nothing from the microphone: nothing is stored or sent, and the person is told. */
    @Test
    public void shortOrEmptyRecordingIsNotSent() throws Exception {
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.rv_chat_msg_list);
        // 300 ms is under a second, so the app refuses the recording and its file is gone
        // afterwards.
        record(chat, 300, "#!AMR\nhm".getBytes("UTF-8"));
        assertTrue(ChatScene.dialogText(), ChatScene.dialogText().contains(chat.getString(R.string.record_too_short)));
        assertFalse(new File(AppConst.TempPath, RecorderManager.getInstance(AppConst.TempPath).getFileName()).exists());
        // Lets timers left from the first attempt run before the second press.
        idle(1500);

        // No bytes are written this time, so nothing from the microphone reaches the file and the
        // app reports a failure.
        record(chat, 1500, null);
        assertTrue(ChatScene.dialogText(), ChatScene.dialogText().contains(chat.getString(R.string.record_fail)));
        idle(1000);
        // Neither attempt reached the list or the server.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, mother.call("/wechat/getchatmsg", "groupid", groupId,
                "msgid", "-1", "count", "10").getJSONArray("chatmsglist").size());
    }
}
