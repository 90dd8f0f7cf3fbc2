/*
 * Robolectric tests of the watch's contact list and its editor. Before each test a freshly started
 * BackendServer is used, the app is signed in and a watch is bound. openList builds
 * ContactsActivity through a controller kept in a field, and edit and the tests pause and resume
 * that controller so the list redraws after the editor finishes. Changes stay in the app until the
 * list's toolbar confirm saves the whole list, and keptByStandIn reads the server's copy to tell
 * the two apart. keep seeds many contacts straight through ContactsModel to reach the per-right
 * limits and the 30-contact limit.
 */
package com.obsalin.watch2.GuangChuang.UI.Contacts;

import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.dialogText;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.row;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Contacts.ContactsInfo;
import com.obsalin.watch2.GuangChuang.Model.Contacts.ContactsModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The watch's contacts: the list from the stand-in, adding, editing and deleting in the editor,
 * saving the whole list, and the limits the screens check.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private BackendServer server;
    /**
     * The controller is set by openList and reused by edit and the tests, so neither may run
     * before openList.
     */
    private ActivityController<ContactsActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A fresh stand-in per test, so that the signed-in parent is the watch's manager.
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ContactsActivity openList() {
        controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        ContactsActivity activity = controller.get();
        // The wait lasts until the first fetch from the server fills the list. An empty list would
        // make it time out.
        assertTrue(TestApp.waitUntil(() -> rows(activity, R.id.rv_contacts) > 0));
        return activity;
    }

    /** Fills the editor the list opened, confirms it and comes back to the list. */
    private void edit(ContactsActivity list, String name, String phone, int... switches) throws Exception {
        // The editor is the activity the caller's last click started. A null name or phone leaves
        // that field's current text, as when an existing row is edited.
        ContactsSetActivity editor = (ContactsSetActivity) Screens.next(ContactsSetActivity.class);
        if (name != null) {
            ((EditText) editor.findViewById(R.id.et_nickname)).setText(name);
        }
        if (phone != null) {
            ((EditText) editor.findViewById(R.id.et_phone_number)).setText(phone);
        }
        // Each id is a switch in the editor and gets exactly one click, in the order given.
        for (int id : switches) {
            editor.findViewById(id).performClick();
        }
        Screens.finish(list, editor, R.id.iv_toolbar_confirm);
        // Pausing and resuming the list is what makes its rows show the editor's change before the
        // caller counts them.
        controller.pause().resume();
    }

    private List<ContactsInfo> keptByStandIn() {
        ContactsModel model = AppManager.getInstance().getContactsModel();
        ResRequest rr = new ResRequest();
        // The contacts are fetched from the server through the model and its resulting list is
        // returned, so this shows what has been saved rather than what the screens hold.
        TestApp.await(rr, model.requestResGetContactsList(rr));
        return model.getContactsInfoList();
    }

    @Test
    public void addEditDeleteAndSaveAll() throws Exception {
        ContactsActivity list = openList();
        // The parent who bound the watch is its first contact, a guardian (monitor).
        assertEquals(1, rows(list, R.id.rv_contacts));
        assertTrue(Screens.texts(row(list, R.id.rv_contacts, 0)).startsWith("Father"));

        // Add an emergency contact (switching emergency on turns the default normal off), then a normal one.
        list.findViewById(R.id.tv_add_contacts).performClick();
        // 奶奶 is added with emergency switched on, while 爷爷 keeps the editor's default rights.
        edit(list, "奶奶", "13800000002", R.id.iv_switch_emergency);
        list.findViewById(R.id.tv_add_contacts).performClick();
        edit(list, "爷爷", "13800000003");
        assertEquals(3, rows(list, R.id.rv_contacts));
        // A row reads name then phone. New contacts follow the guardian in the order they were
        // added.
        assertEquals("奶奶 13800000002", Screens.texts(row(list, R.id.rv_contacts, 1)));

        // Edit the second: monitor on as well. Delete the third.
        row(list, R.id.rv_contacts, 1).performClick();
        edit(list, null, null, R.id.iv_switch_monitor);
        // Row 2 is 爷爷. Its editor is closed by the delete button instead of confirm.
        row(list, R.id.rv_contacts, 2).performClick();
        ContactsSetActivity editor = (ContactsSetActivity) Screens.next(ContactsSetActivity.class);
        Screens.finish(list, editor, R.id.btn_delete_contacts);
        controller.pause().resume();
        assertEquals(2, rows(list, R.id.rv_contacts));

        // Nothing reached the stand-in yet; the toolbar's confirm saves the whole list and leaves.
        assertEquals(1, keptByStandIn().size());
        list.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(TestApp.waitUntil(list::isFinishing));
        controller.pause().stop().destroy();

        List<ContactsInfo> kept = keptByStandIn();
        assertEquals(2, kept.size());
        assertEquals("奶奶", kept.get(1).getName());
        assertEquals("13800000002", kept.get(1).getPhone());
        // Type lists the contact's rights separated by commas, numbered as in keep: 1 emergency, 2
        // normal, 3 monitor. Here 1 and 3 remain, because normal went off when emergency was
        // switched on and monitor was added in the second edit.
        assertEquals("1,3", kept.get(1).getType());
    }

    @Test
    public void editorRefusesMissingNameOrPhoneAndRepeatedNumber() throws Exception {
        ContactsActivity list = openList();
        // The guardian's phone is read from the model and used for the repeated-number case.
        String fatherPhone = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList().get(0).getPhone();
        // Each case is a name, a phone and the message the editor must show. The Latin name Tom is
        // refused with the Chinese-name message, and the one-digit phone with the length message.
        String[][] cases = {
                {"", "13800000002", list.getString(R.string.contacts_nickname_cannot_be_empty)},
                {"Tom", "13800000002", list.getString(R.string.contacts_nickname_must_be_chinese)},
                {"奶奶", "", list.getString(R.string.phone_number_cannot_be_empty)},
                {"奶奶", "1", list.getString(R.string.contact_phone_must_long_than_2)},
                {"奶奶", fatherPhone, list.getString(R.string.phone_num_already_exist)},
        };
        for (String[] c : cases) {
            list.findViewById(R.id.tv_add_contacts).performClick();
            ContactsSetActivity editor = (ContactsSetActivity) Screens.next(ContactsSetActivity.class);
            ((EditText) editor.findViewById(R.id.et_nickname)).setText(c[0]);
            ((EditText) editor.findViewById(R.id.et_phone_number)).setText(c[1]);
            editor.findViewById(R.id.iv_toolbar_confirm).performClick();
            // The editor must stay open on every refusal. The case's message is the failure text,
            // so a failing assertion names the rule it broke.
            assertFalse(c[2], editor.isFinishing());
            assertTrue(dialogText(), dialogText().contains(c[2]));
        }
        // No refused case reached the model, so only the guardian remains.
        assertEquals(1, AppManager.getInstance().getContactsModel().getCurrentWatchInfoList().size());
    }

    /** Saves contacts straight through the model, as a full watch would have them. */
    private void keep(int normal, int emergency, int monitor) {
        // The list starts from the server's current contacts, so the guardian stays first and
        // counts toward the limits.
        List<ContactsInfo> list = new ArrayList<>(keptByStandIn());
        // counts is indexed by type minus one: type 1 is emergency, 2 is normal, 3 is monitor.
        int[] counts = {emergency, normal, monitor};
        // n runs across all types, so phones and names never repeat. For example, keep(20, 5, 3)
        // adds 28 contacts with phones 13700000000 to 13700000027 and names 联系人 plus successive
        // characters from 甲.
        for (int type = 1, n = 0; type <= 3; type++) {
            for (int i = 0; i < counts[type - 1]; i++, n++) {
                JSONObject o = new JSONObject();
                o.put("id", "-1");
                o.put("name", "联系人" + (char) ('甲' + n));
                o.put("phone", String.valueOf(13700000000L + n));
                o.put("short_num", "");
                o.put("type", String.valueOf(type));
                list.add(new ContactsInfo(o));
            }
        }
        ContactsModel model = AppManager.getInstance().getContactsModel();
        model.setCurrentWatchInfoList(list);
        ResRequest rr = new ResRequest();
        TestApp.await(rr, model.requestResSaveAllContacts(rr));
        // The save must finish with code 10000. rr.respData is the failure message if it does not.
        assertEquals(rr.respData, 10000, rr.finishCode);
    }

    @Test
    public void limitsOfEachRightAndOfTheWholeList() throws Exception {
        // 20 normal, 5 emergency, and with the guardian 4 monitors: one more may come, as a monitor only.
        keep(20, 5, 3);
        ContactsActivity list = openList();
        list.findViewById(R.id.tv_add_contacts).performClick();
        ContactsSetActivity editor = (ContactsSetActivity) Screens.next(ContactsSetActivity.class);
        // With the normal limit already reached, the editor does not start a new contact with
        // normal selected.
        assertFalse(editor.findViewById(R.id.iv_switch_normal).isSelected());
        int[][] refused = {{R.id.iv_switch_emergency, R.string.emergency_number_cannot_above_5},
                {R.id.iv_switch_normal, R.string.normal_number_cannot_above_20}};
        // Each refused switch must stay unselected and show its limit's message.
        for (int[] r : refused) {
            editor.findViewById(r[0]).performClick();
            assertFalse(editor.findViewById(r[0]).isSelected());
            assertTrue(dialogText().contains(list.getString(r[1])));
        }
        ((EditText) editor.findViewById(R.id.et_nickname)).setText("舅舅");
        ((EditText) editor.findViewById(R.id.et_phone_number)).setText("13800000009");
        // Monitor is still allowed, so this contact is saved with the monitor right only.
        editor.findViewById(R.id.iv_switch_monitor).performClick();
        Screens.finish(list, editor, R.id.iv_toolbar_confirm);
        controller.pause().resume();

        // Now all 30 are taken: adding is refused before the editor opens.
        assertEquals(30, rows(list, R.id.rv_contacts));
        list.findViewById(R.id.tv_add_contacts).performClick();
        // A null nextStarted shows that the click started no editor.
        assertNull(TestApp.nextStarted());
        assertTrue(dialogText().contains(list.getString(R.string.contacts_number_cannot_above_30)));
    }
}
