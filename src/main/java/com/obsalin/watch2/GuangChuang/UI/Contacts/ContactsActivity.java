/*
 * Lists the current watch's phone contacts and lets an admin add, edit and save them. onCreate
 * sets up the list with an empty adapter, subscribes to the contacts model's change event, and
 * requests the list from the network. The model then fills its current list and fires the event,
 * and refreshContacts copies that list into the adapter. Edits happen in ContactsSetActivity,
 * started with request code 3. An OK result sets contactListChanged, which makes onResume refresh
 * and onBackPressed ask whether to save everything before leaving. A successful save finishes the
 * activity.
 */
package com.obsalin.watch2.GuangChuang.UI.Contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Contacts.ContactsInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class ContactsActivity extends BaseActivity {
    private ContactsAdapter contactsAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Set only by an OK result for request code 3, and never cleared here. Once true, every resume
     * refreshes the list and every back press asks to save.
     */
    private boolean contactListChanged = false; // 通讯录列表是否发生变化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        setToolbarTitle(R.string.device_contacts);

        // 通讯录列表
        RecyclerView rvContacts = (RecyclerView) findViewById(R.id.rv_contacts);
        if (rvContacts != null) {
            rvContacts.setHasFixedSize(true);
            rvContacts.setLayoutManager(new LinearLayoutManager(this));
            // Row divider; the meaning of the second argument is defined in
            // RecyclerViewListDecoration.
            rvContacts.addItemDecoration(new RecyclerViewListDecoration(this, 1));

            // Starts with no data (zero rows) until the model's change event triggers
            // refreshContacts.
            contactsAdapter = new ContactsAdapter(null);
            contactsAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
                    // 若非管理员直接返回
                    if (position >= 0 && null != watchInfo && watchInfo.isAdmin()) {
                        Intent intent = new Intent(ContactsActivity.this, ContactsSetActivity.class);
                        // The index travels with the id, so the edit screen gets both the stored
                        // id and the row position.
                        intent.putExtra("INTENT_KEY_CONTACTS_ID", ContactsActivity.this.contactsAdapter.getItem(position).getId());
                        intent.putExtra("INTENT_KEY_CONTACT_INDEX", position);
                        // Code 3 is the value onActivityResult checks, and the add button uses it
                        // too.
                        startActivityForResult(intent, 3);
                    }
                }
            });
            rvContacts.setAdapter(contactsAdapter);
        }

        // 添加联系人按钮
        TextView tvAddContacts = (TextView) findViewById(R.id.tv_add_contacts);
        if (tvAddContacts != null) {
            // 若非管理员, 不显示"添加联系人"按钮
            WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
            if (null != watchInfo && watchInfo.isAdmin()) {
                // Non-admins keep the layout's default visibility for the add button and never see
                // the save icon, so they cannot change the list here.
                tvAddContacts.setVisibility(View.VISIBLE);

                // 保存通讯录按钮
                ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
                if (null != ivConfirm) {
                    ivConfirm.setVisibility(View.VISIBLE);
                    ivConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestSaveAllContacts();
                        }
                    });
                }
            }
        }

        // Each change event rebuilds the whole list from the model, so the Integer payload is
        // ignored.
        Subscription subscription = AppManager.getInstance().getContactsModel().getContactsInfoListChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshContacts();
                    }
                });
        // Keyed by this instance's toString, so the same key in onDestroy removes exactly this
        // subscription.
        SubscriptionUtility.add(this.toString(), subscription);

        // 获取联系人列表
        requestGetContactsList();
    }

    @Override
    protected void onDestroy() {
        // The subscription is dropped first so no refresh reaches the adapter while the activity
        // is being destroyed. The model's list is cleared after super so the next screen starts
        // without stale contacts.
        SubscriptionUtility.remove(this.toString());
        super.onDestroy();
        AppManager.getInstance().getContactsModel().setCurrentWatchInfoList(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so a contact edited just now is already
        // flagged when this check runs.
        if (contactListChanged) {
            refreshContacts();
        }
    }

    @Override
    public void onBackPressed() {
        // The negative button discards the changes and closes. The positive button saves, and
        // requestSaveAllContacts finishes only on success, so a failed save keeps the user on this
        // screen.
        if (contactListChanged) {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(getString(R.string.save_contacts_confirm))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ContactsActivity.this.finish();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestSaveAllContacts();
                        }
                    }).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed edit leaves the flag as it was.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            contactListChanged = true;
        }
    }

    public void onClickTvAddContacts(View view) {
        List<ContactsInfo> list = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();
        // The limit dialog appears only when the model's list exists and hasEnoughNum is true;
        // with no list loaded yet, the add screen opens.
        if (null != list && AppManager.getInstance().getContactsModel().hasEnoughNum()) {
            RequestDialogUtil.showCheck(this, R.string.contacts_number_cannot_above_30);
        } else {
            Intent intent = new Intent(this, ContactsSetActivity.class);
            // Passes "-1" as the contact id instead of an existing one; the edit and add paths
            // share request code 3.
            intent.putExtra("INTENT_KEY_CONTACTS_ID", "-1");
            startActivityForResult(intent, 3);
        }
    }

    private void refreshContacts() {
        // The adapter is given the model's own list, not a copy.
        contactsAdapter.setDataSet(AppManager.getInstance().getContactsModel().getCurrentWatchInfoList()); // 更新数据
        contactsAdapter.notifyDataSetChanged();
    }

    // **************************************************网络请求**************************************************
    private void requestGetContactsList() {
        // Progress comes from StateChanged events; the result is read from rr's state and
        // finishCode when each event fires.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getContactsModel().requestResGetContactsList(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        ContactsActivity.this.loadingDialog = LoadingDialogUtil.showDialog(ContactsActivity.this, ContactsActivity.this.loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(ContactsActivity.this.loadingDialog);
                        // Only a failure code other than 10000 is shown; the loaded data arrives
                        // through the change event, not here.
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ContactsActivity.this, R.string.get_contacts_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(ContactsActivity.this.loadingDialog);
                // A stream error has no finishCode, so the fixed code 11 is shown instead.
                RequestDialogUtil.show(ContactsActivity.this, R.string.get_contacts_fail, 11);
            }
        });
    }

    private void requestSaveAllContacts() {
        // Sends whatever the model currently holds, which includes edits made in
        // ContactsSetActivity.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getContactsModel().requestResSaveAllContacts(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        ContactsActivity.this.loadingDialog = LoadingDialogUtil.showDialog(ContactsActivity.this, ContactsActivity.this.loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(ContactsActivity.this.loadingDialog);
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ContactsActivity.this, R.string.save_contacts_fail, rr.finishCode);
                        } else {
                            // Closes only after the server returns 10000, so failed saves leave
                            // contactListChanged set for another try.
                            ContactsActivity.this.finish();
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(ContactsActivity.this.loadingDialog);
                // Same fixed code 11 as the load error path.
                RequestDialogUtil.show(ContactsActivity.this, R.string.save_contacts_fail, 11);
            }
        });
    }
}
