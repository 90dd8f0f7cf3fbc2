/*
 * Robolectric tests of the chat group list. Before each test, setUp starts a fresh BackendServer,
 * resets the app, signs in with a bound watch and adds a second parent named Mother. The first
 * test opens a chat from the list. It then goes through GroupAddMemberActivity and
 * GroupChooseWatchActivity to make a group, and checks both what the server keeps and what the
 * list shows. The second test has Mother send messages, runs the app's message sync, and follows
 * the group row's unread count until the chat is opened.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.OtherParent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The group list: from the stand-in, opening a chat, making a group around a watch, unread counts. */
@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {

    private BackendServer server;
    private OtherParent mother;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
        // Mother joins before any activity is built, so the add-member screen can list her. She is
        // kept in a field so her token can read the new group back from the server.
        mother = ChatScene.secondParent(server, "Mother");
    }

    @After
    public void tearDown() {
        // If setUp fails before startServer returns, server stays null, and this guard keeps
        // tearDown from throwing a second error.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listOpensChatAndAddsGroupAroundWatch() throws Exception {
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        RecyclerView list = groups.findViewById(R.id.rv_groups);
        // The adapter fills asynchronously, so waitUntil polls until the single family group,
        // whose row reads Kid, is shown.
        assertTrue(TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(Arrays.asList("Kid"), ChatScene.rows(list));
        // The id is taken from the model rather than the view, so the chat intent's extra can be
        // compared with the real group id.
        String familyId = AppManager.getInstance().getChatModel().getGroupInfoList().get(0).getId();

        list.getChildAt(0).performClick();
        // nextStarted gives the intent the row click started, which must carry this group's id
        // under INTENT_KEY_GROUP_ID.
        Intent chat = TestApp.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(familyId, chat.getStringExtra("INTENT_KEY_GROUP_ID"));

        // A new group: first its watch, then whom to add.
        groups.findViewById(R.id.ll_add_group).performClick();
        GroupAddMemberActivity add = (GroupAddMemberActivity) TestApp.open(TestApp.nextStarted());
        add.findViewById(R.id.ll_choose_center_watch).performClick();
        // The watch chooser is started for a result. The test builds it from that same intent and
        // hands its result back to add by hand below.
        ShadowActivity.IntentForResult choose = shadowOf(add).getNextStartedActivityForResult();
        GroupChooseWatchActivity chooser = Robolectric.buildActivity(GroupChooseWatchActivity.class, choose.intent).setup().get();
        // Confirming straight away must finish the chooser. Its result code and intent are what
        // add receives next.
        chooser.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(add).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        RecyclerView candidates = add.findViewById(R.id.rv_watch_contact);
        assertTrue(TestApp.waitUntil(() -> candidates.getAdapter() != null));
        List<String> rows = ChatScene.rows(candidates);
        // Candidate rows show name and number. The watch itself, Kid 13900000001, must be listed,
        // and Mother must be row 1, which the click below selects. The list's text is the failure
        // message.
        assertTrue(rows.toString(), rows.contains("Kid 13900000001") && rows.get(1).startsWith("Mother "));

        // Nobody chosen: the screen asks for a member and sends nothing.
        add.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(ChatScene.dialogText().contains(add.getString(R.string.please_select_member)));

        // Row 1 is Mother, as asserted above. Selecting her and confirming creates the group, and
        // the screen finishes only after the server answers.
        candidates.getChildAt(1).performClick();
        add.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(TestApp.waitUntil(add::isFinishing));

        List<GroupInfo> mine = AppManager.getInstance().getChatModel().getGroupInfoList();
        // The model now holds the family group and the new group, with the new one second.
        assertEquals(2, mine.size());
        // The group is fetched from the server with Mother's token, so the stored values are read
        // back rather than the app's copy.
        JSONObject kept = ChatScene.group(mother.token, mine.get(1).getId());
        // The name joins the members' names, signed-in parent first, with the 、 separator. Type 0
        // and watchid 20001 tie the group to the watch chosen earlier.
        assertEquals("Parent、Mother", kept.getString("groupname"));
        assertEquals(0, kept.getIntValue("type"));
        assertEquals("20001", kept.getString("watchid"));
        // The list activity, still alive behind the others, shows the new group without being
        // rebuilt.
        assertEquals(Arrays.asList("Kid", "Parent、Mother"), ChatScene.rows(list));
    }

    /** Messages of others that the app's sync finds count on the group's row until its chat is read. */
    @Test
    public void unreadCountFollowsSyncAndReading() throws Exception {
        // Mother sends two messages to the family group. Type 2 and duration 0 match the text
        // message the app itself sends below.
        GroupInfo family = ChatScene.familyGroup();
        ChatScene.send(mother, family.getId(), 2, "hello", 0);
        ChatScene.send(mother, family.getId(), 2, "are you there", 0);
        ResRequest rr = new ResRequest();
        // The signed-in parent's own message must not add to the unread count. That is why the row
        // later shows 2 while the chat holds 3 messages.
        TestApp.await(rr, AppManager.getInstance().getChatModel().requestResSendChatMsg(
                RuntimeEnvironment.getApplication(), rr, family.getId(), "here", 2, 0, ""));
        rr = new ResRequest();
        // The sync stores the messages in the local database, where unread counts are kept.
        TestApp.await(rr, AppManager.getInstance().getConfigState().requestResGetAllMsg(rr));

        ActivityController<GroupsActivity> controller = Robolectric.buildActivity(GroupsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_groups);
        assertTrue(TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1));
        // A row's text is the group name followed by its unread count. With no unread messages
        // only the name shows, as checked further down.
        assertEquals(Arrays.asList("Kid 2"), ChatScene.rows(list));

        list.getChildAt(0).performClick();
        // Pausing and stopping the list puts it in the background while the chat is on top, so the
        // restart and resume below make it redraw its rows.
        controller.pause().stop();
        RecyclerView messages = TestApp.open(TestApp.nextStarted()).findViewById(R.id.rv_chat_msg_list);
        // The chat is waited on until all three messages have loaded. After that the group counts
        // as read.
        assertTrue(TestApp.waitUntil(() -> messages.getAdapter().getItemCount() == 3));
        controller.restart().resume();
        assertEquals(Arrays.asList("Kid"), ChatScene.rows(list));

        // A later sync finds nothing new past the messages already taken.
        rr = new ResRequest();
        TestApp.await(rr, AppManager.getInstance().getConfigState().requestResGetAllMsg(rr));
        // The count stays 0, so a second sync does not bring the same messages back as unread.
        assertEquals(0, AppManager.getInstance().getDataBase().getUnreadCount(family.getId()));
    }
}
