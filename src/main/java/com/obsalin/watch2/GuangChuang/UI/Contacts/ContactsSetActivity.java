/*
 * Edits or creates a single contact for a watch, including its name, phone number, short number
 * and three permission switches (normal, emergency, monitor). onCreate reads a list position from
 * the intent and loads the matching ContactsInfo from the shared contacts model. It then fills the
 * form and sets each switch from that contact. The switch handlers enforce per-permission limits
 * by counting the other contacts in the model's current list. Saving validates the form, writes
 * the values into the contact, and appends it to that list when it is new. Separate request
 * methods send a save or delete to the model as an Observable and drive a loading dialog from the
 * request's state.
 */
package com.obsalin.watch2.GuangChuang.UI.Contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Contacts.ContactsInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class ContactsSetActivity extends BaseActivity {
    private EditText etNickname;
    private EditText etShortNumber;
    private EditText etPhoneNumber;
    private ImageView ivNormal;
    private ImageView ivEmergency;
    private ImageView ivMonitor;
    /**
     * Position of the edited contact in the model's current list, or -1 for a new contact. The
     * check methods and isNumRepeat skip this position so the contact is not compared with itself.
     */
    private int contactIndex;
    /**
     * saveContacts writes the form into this object, and it is appended to the list only when
     * contactIndex is -1. The delete button removes this same object from the list.
     */
    private ContactsInfo contactsInfo;
    /**
     * Kept between request callbacks so the Finish and error paths can close the dialog that the
     * Getting state opened.
     */
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_set_activity);

        // A missing extra yields -1, which selects create mode for the title, the delete button
        // and the append in saveContacts.
        contactIndex = getIntent().getIntExtra("INTENT_KEY_CONTACT_INDEX", -1);
        contactsInfo = AppManager.getInstance().getContactsModel().getCurrentContactInfo(contactIndex);
        if (contactIndex<0){
            setToolbarTitle(R.string.create_contacts);
        }
        else {
            setToolbarTitle(R.string.edit_contacts);
            // The delete button is made visible only when editing an existing contact.
            findViewById(R.id.btn_delete_contacts).setVisibility(View.VISIBLE);
        }

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        // The confirm icon is looked up in the toolbar and is only wired when present. Tapping it
        // runs local validation and saving.
        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveContacts();
                }
            });
        }
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etShortNumber = (EditText) findViewById(R.id.et_short_number);

        // Only non-empty values are copied into the fields, and the cursor is moved to the end of
        // each one.
        if (!TextUtils.isEmpty(contactsInfo.getName())) {
            etNickname.setText(contactsInfo.getName());
            etNickname.setSelection(etNickname.length());
        }
        if (!TextUtils.isEmpty(contactsInfo.getPhone())) {
            etPhoneNumber.setText(contactsInfo.getPhone());
            etPhoneNumber.setSelection(etPhoneNumber.length());
        }
        if (!TextUtils.isEmpty(contactsInfo.getShortNumber())){
            etShortNumber.setText(contactsInfo.getShortNumber());
            etShortNumber.setSelection(etShortNumber.length());
        }

        // Each permission is held as the selected state of its switch view, and saveContacts reads
        // isSelected back when writing the contact.
        ivNormal = (ImageView) findViewById(R.id.iv_switch_normal);
        if (ivNormal != null) {
            ivNormal.setSelected(contactsInfo.isHaveAuthorityNormal());
        }

        ivEmergency = (ImageView) findViewById(R.id.iv_switch_emergency);
        if (ivEmergency != null) {
            ivEmergency.setSelected(contactsInfo.isHaveAuthorityEmergency());
        }

        ivMonitor = (ImageView) findViewById(R.id.iv_switch_monitor);
        if (ivMonitor != null) {
            ivMonitor.setSelected(contactsInfo.isHaveAuthorityMonitor());
        }
    }

    /**
     * Turning Normal on is refused when it would push the Normal count past 20, while turning it
     * off needs no check. Emergency is then cleared, so these handlers keep Normal and Emergency
     * from both being selected.
     */
    public void onClickIvSwitchNormal(View view) {
        if (!view.isSelected()) {
            if (checkNormal()) {
                RequestDialogUtil.showCheck(this, R.string.normal_number_cannot_above_20);
                return;
            }
        }
        view.setSelected(!view.isSelected());
        if (ivEmergency.isSelected())
            ivEmergency.setSelected(false);
    }

    /**
     * Turning Emergency on is refused when it would push the Emergency count past 5. Normal is
     * then cleared, mirroring the Normal handler.
     */
    public void onClickIvSwitchEmergency(View view) {
        if (!view.isSelected()) {
            if (checkEmergency()) {
                RequestDialogUtil.showCheck(this, R.string.emergency_number_cannot_above_5);
                return;
            }
        }
        view.setSelected(!view.isSelected());
        if (ivNormal.isSelected())
            ivNormal.setSelected(false);
    }

    /**
     * The Monitor limit check runs on every tap, whether the switch is being turned on or off.
     * Monitor does not affect the other two switches.
     */
    public void onClickIvSwitchMonitor(View view) {
        if(checkMonitor()){
            RequestDialogUtil.showCheck(this, R.string.monitor_number_cannot_above_5);
            return;
        }
        view.setSelected(!view.isSelected());
    }
    /**
     * Removes the contact from the model's list in memory only, with no request sent. It returns
     * RESULT_OK (-1) so the caller can refresh its list.
     */
    public void onClickBtnDeleteContacts(View view){
        AppManager.getInstance().getContactsModel().getCurrentWatchInfoList().remove(contactsInfo);
        setResult(-1, null);
        finish();
    }
    // Counts the other contacts with this right plus the current one and checks it against the limit.
    private boolean checkNormal(){
        // Returns true when over the limit. Example: 20 other contacts with Normal give 20, plus 1
        // for this contact makes 21, which is above 20, so the tap is refused. With contactIndex
        // -1 no position is skipped.
        int normalCount = 0;
        List<ContactsInfo> infoList = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();
        if(infoList != null){
            for(int i=0; i<infoList.size(); i++){
                if(i==contactIndex)
                    continue;
                ContactsInfo contactsInfo = infoList.get(i);
                if(contactsInfo.isHaveAuthorityNormal())
                    normalCount++;
            }
        }
        normalCount++;
        if(normalCount > 20)
            return true;
        else
            return false;
    }
    /**
     * Same counting as checkNormal with a limit of 5. Four others plus this one gives 5, which
     * passes, while five others gives 6, which is refused.
     */
    private boolean checkEmergency(){
        int emergencyCount = 0;
        List<ContactsInfo> infoList = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();
        if(infoList != null){
            for(int i=0; i<infoList.size(); i++){
                if(i==contactIndex)
                    continue;
                ContactsInfo contactsInfo = infoList.get(i);
                if(contactsInfo.isHaveAuthorityEmergency())
                    emergencyCount++;
            }
        }
        emergencyCount++;
        if(emergencyCount > 5)
            return true;
        else
            return false;
    }
    /**
     * Same counting for the Monitor permission with a limit of 5.
     */
    private boolean checkMonitor(){
        int monitorCount = 0;
        List<ContactsInfo> infoList = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();
        if(infoList != null){
            for(int i=0; i<infoList.size(); i++){
                if(i==contactIndex)
                    continue;
                ContactsInfo contactsInfo = infoList.get(i);
                if(contactsInfo.isHaveAuthorityMonitor())
                    monitorCount++;
            }
        }
        monitorCount++;
        if(monitorCount > 5)
            return true;
        else
            return false;
    }
    /**
     * Returns true when any other contact's phone string equals phoneNum exactly. Numbers that
     * differ only in formatting count as different.
     */
    private boolean isNumRepeat(String phoneNum){
        List<ContactsInfo> infoList = AppManager.getInstance().getContactsModel().getCurrentWatchInfoList();
        if(infoList != null){
            for(int i=0; i<infoList.size(); i++){
                if(i==contactIndex)
                    continue;
                ContactsInfo contactsInfo = infoList.get(i);
                if(contactsInfo.getPhone().equals(phoneNum))
                    return true;
            }
        }
        return false;
    }
    /**
     * Validation stops at the first failing rule with a dialog and leaves contactsInfo untouched.
     * The nickname must be non-empty, pass InputCheck.isChinese and be at most 6 characters, so a
     * 7-character name is rejected.
     */
    private void saveContacts(){
        String nickname = etNickname.getText().toString();
        if (TextUtils.isEmpty(nickname)){
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_cannot_be_empty);
            return;
        }
        if(!InputCheck.isChinese(nickname)){
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_must_be_chinese);
            return;
        }
        if(nickname.length()>6){
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_cannot_over_6);
            return;
        }
        // The phone number must be non-empty, at least 2 characters, pass InputCheck.isPhoneNumber
        // and not duplicate another contact's number.
        String phoneNum = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNum)){
            RequestDialogUtil.showCheck(this, R.string.phone_number_cannot_be_empty);
            return;
        }
        if (phoneNum.length()<2){
            RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
            return;
        }
        if(!InputCheck.isPhoneNumber(phoneNum)){
            RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
            return;
        }
        if(isNumRepeat(phoneNum)){
            RequestDialogUtil.showCheck(this, R.string.phone_num_already_exist);
            return;
        }

        // The short number is optional. When it is empty its checks are skipped and the empty
        // string is stored. When it is given it needs at least 2 characters and must pass
        // isPhoneNumber.
        String shortNum = etShortNumber.getText().toString();
        if(!TextUtils.isEmpty(shortNum)){
             if(shortNum.length()<2) {
                RequestDialogUtil.showCheck(this, R.string.short_number_must_long_than_2);
                return;
             }
            if(!InputCheck.isPhoneNumber(shortNum)){
                RequestDialogUtil.showCheck(this, R.string.short_number_must_be_number);
                return;
            }
        }

        // At least one of the three permissions must be selected.
        if(!ivEmergency.isSelected() && !ivNormal.isSelected() && !ivMonitor.isSelected()) {
            RequestDialogUtil.showCheck(this, R.string.please_select_auth);
            return;
        }

        // The contact is changed only after every check has passed.
        contactsInfo.setName(nickname);
        contactsInfo.setPhone(phoneNum);
        contactsInfo.setShortNumber(shortNum);
        contactsInfo.setIsHaveAuthorityEmergency(ivEmergency.isSelected());
        contactsInfo.setIsHaveAuthorityNormal(ivNormal.isSelected());
        contactsInfo.setIsHaveAuthorityMonitor(ivMonitor.isSelected());
        // Only a new contact (index -1) is appended, and for an edit the list is not touched here.
        if(contactIndex == -1)
            AppManager.getInstance().getContactsModel().getCurrentWatchInfoList().add(contactsInfo);
        // -1 is Activity.RESULT_OK.
        setResult(-1, null);
        finish();
    }
    /**
     * Runs the same checks as saveContacts except the duplicate-number check. It then writes the
     * form into contactsInfo and hands it to the model as a save request instead of finishing
     * directly.
     */
    private void requestSaveContacts(){
        String nickname = etNickname.getText().toString();
        if (TextUtils.isEmpty(nickname)){
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_cannot_be_empty);
            return;
        }
        if(!InputCheck.isChinese(nickname)){
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_must_be_chinese);
            return;
        }
        if(nickname.length()>6){
            RequestDialogUtil.showCheck(this, R.string.contacts_nickname_cannot_over_6);
            return;
        }
        String phoneNum = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNum)){
            RequestDialogUtil.showCheck(this, R.string.phone_number_cannot_be_empty);
            return;
        }
        if (phoneNum.length()<2){
            RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
            return;
        }
        if(!InputCheck.isPhoneNumber(phoneNum)){
            RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
            return;
        }

        String shortNum = etShortNumber.getText().toString();
        if(!TextUtils.isEmpty(shortNum)){
            if(shortNum.length()<2) {
                RequestDialogUtil.showCheck(this, R.string.short_number_must_long_than_2);
                return;
            }
            if(!InputCheck.isPhoneNumber(shortNum)){
                RequestDialogUtil.showCheck(this, R.string.short_number_must_be_number);
                return;
            }
        }

        if(!ivEmergency.isSelected() && !ivNormal.isSelected() && !ivMonitor.isSelected()) {
            RequestDialogUtil.showCheck(this, R.string.please_select_auth);
            return;
        }

        contactsInfo.setName(nickname);
        contactsInfo.setPhone(phoneNum);
        contactsInfo.setShortNumber(shortNum);
        contactsInfo.setIsHaveAuthorityEmergency(ivEmergency.isSelected());
        contactsInfo.setIsHaveAuthorityNormal(ivNormal.isSelected());
        contactsInfo.setIsHaveAuthorityMonitor(ivMonitor.isSelected());

        // The model updates rr, and each StateChanged event reads rr.state. Getting shows the
        // loading dialog, and Finish closes it. A finishCode of 10000 closes the screen, and any
        // other code is shown in the failure dialog.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getContactsModel().requestResSaveContacts(rr, contactsInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {

                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ContactsSetActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(ContactsSetActivity.this, R.string.save_contacts_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // When the Observable fails, the dialog is closed and the failure message is shown
                // with the fixed code 11.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ContactsSetActivity.this, R.string.save_contacts_fail, 11);
            }
        });
    }
    /**
     * Sends a delete for this contact's id with the same state handling as requestSaveContacts.
     * Unlike onClickBtnDeleteContacts, it neither edits the local list nor sets a result.
     */
    private void requestDeleteContacts(){
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getContactsModel().requestResDeleteContacts(rr, contactsInfo.getId());
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ContactsSetActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(ContactsSetActivity.this, R.string.delete_contacts_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ContactsSetActivity.this, R.string.delete_contacts_fail, 11);
            }
        });
    }
}
