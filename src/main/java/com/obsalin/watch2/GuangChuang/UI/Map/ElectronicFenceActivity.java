/*
 * Lists electronic fences from the map model and lets the user open one for editing, add a new
 * one, or flip its enabled flag. onCreate wires the RecyclerView adapter while the list is still
 * null, subscribes to the model's list-change event so every change reloads the list, starts a
 * server fetch, and shows the model's current list at once. Both server requests follow one
 * pattern: a ResRequest is observed for StateChanged events that show or close one shared loading
 * dialog and report any finish code other than 10000. The change subscription is stored under this
 * activity's toString key and removed in onDestroy.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class ElectronicFenceActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private ElectronicFenceAdapter electronicFenceAdapter;
    private List<ElectronicFenceInfo> electronicFenceInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_fence_activity);
        setToolbarTitle(R.string.electronic_fence);

        // 设置RecyclerView
        final RecyclerView rvElectronicFence = (RecyclerView)findViewById(R.id.rv_electronic_fence);
        // The adapter is only created inside this check, and refreshElectronicFence uses it
        // without a null check, so the layout must contain this list view.
        if(rvElectronicFence != null) {
            rvElectronicFence.setLayoutManager(new LinearLayoutManager(this));
            rvElectronicFence.setHasFixedSize(true);
            rvElectronicFence.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            // electronicFenceInfoList is still null here; the adapter counts a null list as zero
            // rows until refreshElectronicFence supplies the model's list.
            electronicFenceAdapter = new ElectronicFenceAdapter(this, electronicFenceInfoList, R.layout.electronic_fence_item);
            electronicFenceAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int adapterPosition) {
                    Intent intent = new Intent(ElectronicFenceActivity.this, ElectronicFenceSetActivity.class);
                    // Reads from the activity's field, which refreshElectronicFence keeps pointing
                    // at the same list the adapter shows, so the position maps to the tapped
                    // fence.
                    intent.putExtra("INTENT_KEY_ELECTRONICFENCE_ID", electronicFenceInfoList.get(adapterPosition).getId());
                    startActivity(intent);
                }
            });
            electronicFenceAdapter.setOnSwitchClickListener(new RecyclerViewOnImageViewClickListener() {
                @Override
                public void onImageViewClick(View v, int adapterPosition) {
                    // Flips the flag in place on the shown object (1 becomes 0, any other value
                    // becomes 1) and then asks the server to save it; the switch image is not
                    // redrawn here but when the row is next bound.
                    ElectronicFenceInfo electronicFenceInfo = electronicFenceAdapter.getItem(adapterPosition);
                    if(electronicFenceInfo.getEnable() == 1) {
                        electronicFenceInfo.setEnable(0);
                    }
                    else {
                        electronicFenceInfo.setEnable(1);
                    }
                    requestSaveFence(electronicFenceInfo);
                }
            });
            rvElectronicFence.setAdapter(electronicFenceAdapter);
        }

        Subscription electronicFenceInfoListChangeEventSubscription = AppManager.getInstance().getMapModel().electronicFenceInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshElectronicFence();
            }
        });
        // Keyed by toString, and onDestroy removes it with the same key.
        SubscriptionUtility.add(this.toString(), electronicFenceInfoListChangeEventSubscription);

        // The fetch is started first, and the model's current list is then shown right away so the
        // screen has rows while the request runs.
        requestGetFenceList();
        refreshElectronicFence();
    }

    @Override
    protected void onDestroy() {
        SubscriptionUtility.remove(this.toString());
        super.onDestroy();
    }

    public void onClickAddElectronicFence(View view){
        Intent intent = new Intent(this, ElectronicFenceSetActivity.class);
        // Passes "-1" under the same key that item clicks fill with a real fence id.
        intent.putExtra("INTENT_KEY_ELECTRONICFENCE_ID", "-1");
        startActivity(intent);
    }
    /**
     * Points both the field and the adapter at the model's current list and redraws all rows; runs
     * at creation and on every list-change event.
     */
    private void refreshElectronicFence(){
        electronicFenceInfoList = AppManager.getInstance().getMapModel().getElectronicFenceInfoList();
        electronicFenceAdapter.setDataSet(electronicFenceInfoList);
        electronicFenceAdapter.notifyDataSetChanged();
    }
    private void requestGetFenceList(){
        // The callbacks read rr on each StateChanged event to get the current state and finish
        // code.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getMapModel().requestResGetFences(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event == ResManager.Event.StateChanged){
                    if(rr.state == ResRequest.ResRequestState.Getting) {
                        // showDialog gets the current dialog and its result is stored, so the
                        // fetch and save requests share one dialog field.
                        loadingDialog = LoadingDialogUtil.showDialog(ElectronicFenceActivity.this, loadingDialog);
                    }
                    else if(rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Only a finish code other than 10000 shows a hint dialog with that code;
                        // 10000 just closes the loading dialog.
                        if(rr.finishCode != 10000){
                            RequestDialogUtil.show(ElectronicFenceActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // A stream error closes the dialog and shows the hint with the fixed code 11.
                RequestDialogUtil.show(ElectronicFenceActivity.this, R.string.hint, 11);
            }
        });
    }
    private void requestSaveFence(ElectronicFenceInfo electronicFenceInfo){
        final ResRequest rr = new ResRequest();
        // Same request pattern as requestGetFenceList, but sends the fence whose flag was just
        // toggled.
        Observable<ResManager.Event> signal = AppManager.getInstance().getMapModel().requestResSaveFence(rr, electronicFenceInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event == ResManager.Event.StateChanged){
                    if(rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ElectronicFenceActivity.this, loadingDialog);
                    }
                    else if(rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if(rr.finishCode != 10000){
                            RequestDialogUtil.show(ElectronicFenceActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ElectronicFenceActivity.this, R.string.hint, 11);
            }
        });
    }
}
