/*
 * Tests GroupSetActivity and the screens it opens against a BackendServer started for each test,
 * after AppManager is reset and a parent with a bound watch is signed in. A second parent, mother,
 * is signed in and approved by the first. Screens are followed as the app starts them: a click
 * records an Intent, TestApp.nextStarted takes it and TestApp.open builds the named activity.
 * After each change the tests check the server's copy of the group through ChatScene.group with a
 * parent's token, and what earlier screens show once they are restarted. The last test resets
 * AppManager again and logs in as the second parent to act from that phone.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.ChatModel;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.GuangChuang.Model.User.UserModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.OtherParent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** A group's settings: rename, add and remove members, leave, dissolve; the list and the chat follow. */
@RunWith(RobolectricTestRunner.class)
public class GroupSetActivityTest {

    private BackendServer server;
    private OtherParent mother;
    /**
     * The signed-in parent's user id, as the server lists it among group members.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
        me = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        mother = ChatScene.secondParent(server, "Mother");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** A group of the watch made by the signed-in parent with these members besides them; its id. */
    private static String newGroup(String... memberIds) {
        ChatModel chat = AppManager.getInstance().getChatModel();
        // The members given are appended to the list of the group the model returns for the
        // new-group id; the creator is not added here, yet the server lists them first in later
        // assertions.
        GroupInfo group = chat.getGroupInfo(GroupInfo.GROUP_ID_NEW_GROUP);
        group.setWatchId("20001");
        for (String id : memberIds) {
            GroupMemberInfo member = new GroupMemberInfo();
            member.setId(id);
            // The id also serves as the nickname.
            member.setNickName(id);
            group.getGroupMemberInfoList().add(member);
        }
        ResRequest rr = new ResRequest();
        TestApp.await(rr, chat.requestResAddGroup(rr, group));
        // Fetches the group list again so the model holds the group as the server stored it; the
        // family group it returns is not used.
        ChatScene.familyGroup();   // the list again, as the stand-in keeps it
        // Read only after the add request has finished.
        return group.getId();
    }

    private static GroupSetActivity settings(String groupId) {
        return Robolectric.buildActivity(GroupSetActivity.class,
                new Intent().putExtra("INTENT_KEY_GROUP_ID", groupId)).setup().get();
    }

    /** Clicks the grid entry showing this text and opens the screen it starts. */
    private static Activity openFromGrid(GroupSetActivity set, String text) throws Exception {
        RecyclerView grid = set.findViewById(R.id.rv_group_members);
        // The index of the text among the laid-out rows is used as the child index, so the text
        // must be unique and its row on screen; a missing text gives -1, getChildAt returns null
        // and the click throws.
        grid.getChildAt(ChatScene.rows(grid).indexOf(text)).performClick();
        return TestApp.open(TestApp.nextStarted());
    }

    @Test
    public void renameIsCheckedAndFollowedByListAndChat() throws Exception {
        // Follows the path a person takes, from group list to chat to settings to rename, keeping
        // the controllers so the earlier screens can be restarted later.
        ActivityController<GroupsActivity> groups = Robolectric.buildActivity(GroupsActivity.class).setup();
        RecyclerView list = groups.get().findViewById(R.id.rv_groups);
        assertTrue(TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1));
        list.getChildAt(0).performClick();
        // The screen left behind is paused and stopped before the next one opens.
        groups.pause().stop();
        Intent chatIntent = TestApp.nextStarted();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        // The settings button's handler is called directly, with a null view.
        chat.get().onClickIvGroupSet(null);
        chat.pause().stop();
        GroupSetActivity set = (GroupSetActivity) TestApp.open(TestApp.nextStarted());
        TextView name = set.findViewById(R.id.tv_group_name);
        assertEquals("Kid", name.getText().toString());

        set.findViewById(R.id.ll_group_name).performClick();
        ModifyGroupNameActivity modify = (ModifyGroupNameActivity) TestApp.open(TestApp.nextStarted());
        EditText field = modify.findViewById(R.id.et_group_name);
        assertEquals("Kid", field.getText().toString());
        // An empty name is refused with a dialog, and the rename screen stays open.
        field.setText("");
        modify.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(ChatScene.dialogText().contains(modify.getString(R.string.group_name_cannot_be_empty)));
        assertFalse(modify.isFinishing());

        field.setText("Home");
        modify.findViewById(R.id.iv_toolbar_confirm).performClick();
        // Finishing is awaited; after it, both the server and the settings screen still open show
        // the new name.
        assertTrue(TestApp.waitUntil(modify::isFinishing));
        String groupId = chatIntent.getStringExtra("INTENT_KEY_GROUP_ID");
        assertEquals("Home", ChatScene.group(mother.token, groupId).getString("groupname"));
        assertEquals("Home", name.getText().toString());

        // Restarting the stopped chat and list screens checks that they show the new name when
        // they come back.
        chat.restart().resume();
        assertEquals("Home", ((TextView) chat.get().findViewById(R.id.tv_toolbar_title)).getText().toString());
        groups.restart().resume();
        // Exactly one group is listed: the renamed family group.
        assertEquals(Arrays.asList("Home"), ChatScene.rows(list));
    }

    @Test
    public void membersAreAddedAndRemoved() throws Exception {
        // The grid shows the members, then the add and delete entries.
        String groupId = newGroup("20001");
        GroupSetActivity set = settings(groupId);
        String add = set.getString(R.string.add);
        String delete = set.getString(R.string.delete);
        RecyclerView grid = set.findViewById(R.id.rv_group_members);
        // Father and Kid are the names given when signInWithWatch bound the watch.
        assertEquals(Arrays.asList("Father", "Kid", add, delete), ChatScene.rows(grid));

        Activity adding = openFromGrid(set, add);
        RecyclerView candidates = adding.findViewById(R.id.rv_watch_contact);
        // The candidate list is filled in later, so the test waits for its adapter before reading
        // rows.
        assertTrue(TestApp.waitUntil(() -> candidates.getAdapter() != null));
        List<String> rows = ChatScene.rows(candidates);
        assertEquals(1, rows.size());
        // Only the second parent can still be added; her row starts with her name.
        assertTrue(rows.get(0), rows.get(0).startsWith("Mother "));
        candidates.getChildAt(0).performClick();
        adding.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(TestApp.waitUntil(adding::isFinishing));
        // The server lists members in join order: the creator, 20001, then the added parent.
        assertEquals(Arrays.asList(me, "20001", mother.id), ChatScene.memberIds(ChatScene.group(mother.token, groupId)));
        assertEquals(Arrays.asList("Father", "Kid", "Mother", add, delete), ChatScene.rows(grid));

        Activity removing = openFromGrid(set, delete);
        RecyclerView members = removing.findViewById(R.id.rv_group_member);
        rows = ChatScene.rows(members);
        // The removal list has two rows, and the second parent's is the second, which is clicked.
        assertTrue(rows.toString(), rows.size() == 2 && rows.get(1).startsWith("Mother "));
        members.getChildAt(1).performClick();
        removing.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(TestApp.waitUntil(removing::isFinishing));
        // Once removed, she no longer sees the group at all.
        assertNull(ChatScene.group(mother.token, groupId));
        assertEquals(Arrays.asList("Father", "Kid", add, delete), ChatScene.rows(grid));
    }

    @Test
    public void creatorDissolvesAndMemberLeaves() throws Exception {
        // Taken before the reset below replaces the signed-in user.
        String managerToken = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
        // shared includes the second parent; own has only the creator and 20001.
        String shared = newGroup("20001", mother.id);
        String own = newGroup("20001");

        GroupSetActivity set = settings(own);
        // The creator is not offered the exit button for their own group.
        assertEquals(View.GONE, set.findViewById(R.id.btn_exit_group).getVisibility());
        set.findViewById(R.id.btn_dissolve_group).performClick();
        assertTrue(TestApp.waitUntil(() -> AppManager.getInstance().getChatModel().getGroupInfo(own) == null));
        // Dissolving opens the group list.
        assertEquals(GroupsActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        // The creator keeps two groups on the server: the family group and shared.
        assertEquals(2, OtherParent.post(managerToken, "/wechat/getGroups").getJSONArray("groups").size());

        // On the second parent's phone.
        TestApp.resetApp();
        UserModel users = AppManager.getInstance().getUserModel();
        ResRequest rr = new ResRequest();
        TestApp.await(rr, users.requestResLogin(rr, mother.phone, "secret2", "", "conceptech"));   // OtherParent's password
        // Loads this parent's groups into the freshly reset model so the settings screen can find
        // shared.
        ChatScene.familyGroup();
        set = settings(shared);
        // A member who did not create the group is not offered dissolve, only exit.
        assertEquals(View.GONE, set.findViewById(R.id.btn_dissolve_group).getVisibility());
        set.findViewById(R.id.btn_exit_group).performClick();
        assertTrue(TestApp.waitUntil(() -> AppManager.getInstance().getChatModel().getGroupInfo(shared) == null));
        Activity list = TestApp.open(TestApp.nextStarted());
        RecyclerView rows = list.findViewById(R.id.rv_groups);
        // Only the family group is left on her list, shown as Kid.
        assertTrue(TestApp.waitUntil(() -> rows.getAdapter().getItemCount() == 1));
        assertEquals(Arrays.asList("Kid"), ChatScene.rows(rows));
        // The creator still has shared, now without the second parent; index 1 relies on the order
        // in which the server returns the groups.
        assertEquals(Arrays.asList(me, "20001"), ChatScene.memberIds(
                OtherParent.post(managerToken, "/wechat/getGroups").getJSONArray("groups").getJSONObject(1)));
    }
}
