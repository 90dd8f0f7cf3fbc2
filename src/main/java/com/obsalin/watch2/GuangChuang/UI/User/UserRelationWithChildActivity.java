/*
 * Relation picker that either edits the current watch's relation or supplies one for binding,
 * chosen by INTENT_KEY_RELATION_TYPE. A two-column grid offers eight preset relations. Tapping one
 * copies its title into the custom text field, and confirm reads only that field. Giving the field
 * focus clears the grid selection, and losing focus hides the keyboard. Confirm first validates
 * the text: non-empty, Chinese only, at most 6 characters. Type 1 then sends an edit of the
 * current WatchInfo and closes on code 10000, while type 0 returns the text under
 * INTENT_KEY_BIND_RELATION.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

//修改亲情关系或者绑定时填写亲情关系
public class UserRelationWithChildActivity extends BaseActivity {
    private List<RecyclerViewItem> relationList;
    /**
     * Set on item taps and when the text field gains focus; confirm reads
     * etCustomRelationWithChild directly instead.
     */
    private String relationWithChild;
    private EditText etCustomRelationWithChild;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_relation_with_child);
        setToolbarTitle(R.string.relation_with_child);
        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_confirm);
        etCustomRelationWithChild = (EditText)findViewById(R.id.et_custom_relation_with_child);
        // Must run before the adapter is built, because the adapter and the item listener both use
        // relationList.
        initRelationList();
        final RecyclerView rvRelation = (RecyclerView)findViewById(R.id.rv_relation_with_child);
        rvRelation.setHasFixedSize(true);
        rvRelation.setLayoutManager(new GridLayoutManager(this, 2));
        // Final so the item and focus listeners can change its selected position.
        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(this,relationList,0, R.layout.user_relation_with_child_item);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Requests focus for the grid, taking it off the text field, whose focus listener
                // then hides the keyboard.
                rvRelation.requestFocus();
                relationWithChild = relationList.get(position).getTitle().toString();
                adapter.setSelectedPosition(position);
                // Writing the title into the field sends a preset through the same checks and
                // submit path as typed text.
                etCustomRelationWithChild.setText(relationWithChild);
            }
        });
        rvRelation.setAdapter(adapter);
        // 1: modify the relation of the current watch, 0: return the relation for binding
        final int type = getIntent().getIntExtra("INTENT_KEY_RELATION_TYPE",0);
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String relation = etCustomRelationWithChild.getText().toString();
                // For example, a 7-character Chinese relation passes the first two checks and
                // fails the length check. Any type other than 0 or 1 passes validation and then
                // does nothing.
                if(TextUtils.isEmpty(relation))
                {
                    RequestDialogUtil.showCheck(UserRelationWithChildActivity.this,R.string.empty_relation);
                }
                else if(!InputCheck.isChinese(relation))
                {
                    RequestDialogUtil.showCheck(UserRelationWithChildActivity.this,R.string.relation_must_be_chinese);
                }
                else if(relation.length()>6)
                {
                    RequestDialogUtil.showCheck(UserRelationWithChildActivity.this,R.string.relation_cannot_over_6);
                }
                else if(type==1)
                {
                    requestModifyRelation(relation);
                }
                else if(type==0)
                {
                    Intent i = new Intent();
                    i.putExtra("INTENT_KEY_BIND_RELATION",relation);
                    setResult(RESULT_OK,i);
                    finish();
                }
            }
        });
        etCustomRelationWithChild.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    // On focus the adapter's selection is set to -1, which is not a valid index,
                    // and the field's current text becomes relationWithChild.
                    adapter.setSelectedPosition(-1);
                    relationWithChild = etCustomRelationWithChild.getText().toString();
                }
                else
                {
                    // Runs when focus leaves the field, for example after a grid tap.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etCustomRelationWithChild.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Eight presets in a fixed order; a grid position is used directly as an index into this list
     * by onItemClick.
     */
    private void initRelationList(){
        relationList = new ArrayList<RecyclerViewItem>();
        RecyclerViewItem item = new RecyclerViewItem();
        item.setTitle(getString(R.string.father));
        relationList.add(item);
        RecyclerViewItem item1 = new RecyclerViewItem();
        item1.setTitle(getString(R.string.mother));
        relationList.add(item1);
        RecyclerViewItem item2 = new RecyclerViewItem();
        item2.setTitle(getString(R.string.grandfather));
        relationList.add(item2);
        RecyclerViewItem item3 = new RecyclerViewItem();
        item3.setTitle(getString(R.string.grandmother));
        relationList.add(item3);
        RecyclerViewItem item4 = new RecyclerViewItem();
        item4.setTitle(getString(R.string.grandfather2));
        relationList.add(item4);
        RecyclerViewItem item5 = new RecyclerViewItem();
        item5.setTitle(getString(R.string.grandmother2));
        relationList.add(item5);
        RecyclerViewItem item6 = new RecyclerViewItem();
        item6.setTitle(getString(R.string.brother));
        relationList.add(item6);
        RecyclerViewItem item7 = new RecyclerViewItem();
        item7.setTitle(getString(R.string.sister));
        relationList.add(item7);
    }

    private void requestModifyRelation(String relationWithChild)
    {
        final ResRequest rr = new ResRequest();
        // The new relation is set on the current WatchInfo, and the whole object is sent as the
        // edit.
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        watchInfo.setRelation(relationWithChild);
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().
                requestResEditWatchInfo(rr, watchInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event== ResManager.Event.StateChanged)
                {
                    if(rr.state== ResRequest.ResRequestState.Getting)
                    {
                        loadingDialog = LoadingDialogUtil.showDialog(UserRelationWithChildActivity.this
                                ,loadingDialog);
                    }
                    else if(rr.state== ResRequest.ResRequestState.Finish)
                    {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if(rr.finishCode== 10000)
                        {
                            // No setResult call, so the caller receives the default
                            // RESULT_CANCELED even on success.
                            finish();
                        }
                        else
                        {
                            RequestDialogUtil.show(UserRelationWithChildActivity.this, R.string.modify_relation_fail
                                    ,rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the dialog and reports the fixed code 11.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(UserRelationWithChildActivity.this,
                        R.string.modify_relation_fail,11);
            }
        });
    }
}
