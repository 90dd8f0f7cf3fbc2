/*
 * Shows a drop-down list of watches as a title-less dialog placed just below an anchor view. A
 * caller creates it with newInstance and then calls one of the show overloads, which store the
 * anchor, width mode and arrow flag in fields. onCreateView later reads those fields to build the
 * list, size the window and position it. Tapping a row closes the dialog and then either opens the
 * capture screen, for a null entry, or sets the current watch id in the shared watch manager
 * model.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.CaptureActivity;

public class TitlePopMenu extends DialogFragment {
    /**
     * Width modes for show; any other value leaves the window width unchanged by onCreateView.
     */
    public static final int WIDTH_TYPE_WRAP_CONTENT = 10000;
    public static final int WIDTH_TYPE_MATCH_ANCHOR = 10001;

    private View anchor = null;
    private int widthType;
    private boolean hasArrow;

    public static TitlePopMenu newInstance() {
        TitlePopMenu t = new TitlePopMenu();
        return t;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before the dialog is created, or the no-title style does not take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.popup_menu_style);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.pop_menu, container, false);
        final LinearLayout llPopMenu = (LinearLayout)view.findViewById(R.id.ll_pop_menu);
        final ImageView ivArrow = (ImageView)view.findViewById(R.id.iv_pop_menu_arrow);
        RecyclerView rvMenu = (RecyclerView)view.findViewById(R.id.rv_pop_menu);

        // 若没有下拉箭头则将其隐藏
        if(!hasArrow){
            ivArrow.setVisibility(View.GONE);
        }

        // 适配器点击事件监听
        TitleAdapter.OnWatchClickListener onWatchClickListener = new TitleAdapter.OnWatchClickListener() {
            @Override
            public void onWatchClick(WatchInfo watchInfo) {
                // Dismisses in both branches before acting, so the menu is gone before a new
                // screen opens or the current watch changes.
                TitlePopMenu.this.dismiss();
                if(watchInfo == null) { // 添加手表
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                }
                else {
                    AppManager.getInstance().getWatchManagerModel().setCurrentWatchId(watchInfo.getId());
                }
            }
        };

        // 配置RecyclerView的适配器
        TitleAdapter adapter = new TitleAdapter(onWatchClickListener);
        rvMenu.setHasFixedSize(true);
        rvMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMenu.addItemDecoration(new RecyclerViewListDecoration(getContext(), LinearLayoutManager.VERTICAL));
        rvMenu.setAdapter(adapter);

        // 计算并设置弹窗的显示位置
        llPopMenu.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int menuHeight = llPopMenu.getMeasuredHeight();
        int menuWidth = llPopMenu.getMeasuredWidth();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams menuParams = window.getAttributes();
        int maxHeight = (int)sizeToPx(R.dimen.size_310);
        if(menuHeight > maxHeight) {
            menuParams.height = maxHeight;
        } else {
            menuParams.height = menuHeight;
        }
        if(widthType == WIDTH_TYPE_WRAP_CONTENT) {
            menuParams.width = menuWidth;
        }
        if(anchor != null) {
            int[] anchorLocation = new int[2];
            anchor.getLocationOnScreen(anchorLocation);
            // With TOP gravity, y is an offset from the top, so the menu starts at the anchor's
            // bottom edge; the anchor must already be laid out, otherwise its height is 0 and the
            // menu starts at the anchor's top.
            menuParams.y = anchorLocation[1] + anchor.getHeight();
            if(widthType == WIDTH_TYPE_MATCH_ANCHOR) {
                menuParams.width = anchor.getWidth();
            }
        }
        window.setAttributes(menuParams);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    public void show(FragmentManager fragmentManager, String tag, View anchor){
        show(fragmentManager, tag, anchor, WIDTH_TYPE_WRAP_CONTENT, true);
    }

    public void show(FragmentManager fragmentManager, String tag, View anchor, int widthType, boolean hasArrow) {
        // super.show only commits a fragment transaction, so onCreateView runs later and sees the
        // three fields assigned below; these fields are not put in the saved instance state.
        super.show(fragmentManager, tag);
        this.anchor = anchor;
        this.widthType = widthType;
        this.hasArrow = hasArrow;
    }

    /**
     * getDimension already returns pixels for the current display, so this only truncates to int,
     * e.g. 12.75 px becomes 12.
     */
    private int sizeToPx(int sizeResourceId){
        float dpSize = getActivity().getResources().getDimension(sizeResourceId);
        int pxSize = (int)dpSize;
        return pxSize;
    }
}
