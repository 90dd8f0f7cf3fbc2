/*
 * A DialogFragment that shows a list from a PopMenuAdapter as a drop-down under an anchor view.
 * newInstance stores the serializable adapter in the arguments, and onCreate reads it back. show
 * calls super.show, then stores the anchor, width type and arrow flag in plain fields.
 * onCreateView reads those fields after the fragment transaction commits. It measures the content,
 * caps the height, chooses the width and places the window just below the anchor, centred
 * horizontally. The three fields are not saved, so after recreation they hold their defaults: no
 * anchor, width type 0 and no arrow.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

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

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;

/**
 * Android风格的弹出菜单
 */
public class PopMenu extends DialogFragment {
    // 菜单Adapter的键值
    private static final String KEY_MENU_ADAPTER = "KEY_MENU_ADAPTER";

    // 菜单宽度类型
    // WRAP_CONTENT
    public static final int WIDTH_TYPE_WRAP_CONTENT = 10000;
    // MATCH_ANCHOR_VIEW
    public static final int WIDTH_TYPE_MATCH_ANCHOR = 10001;

    private PopMenuAdapter adapter; // Adapter
    private View anchor;   // 锚点
    /**
     * Zero unless show set it; zero matches neither constant, so the window keeps the width from
     * its style attributes.
     */
    private int widthType; // 宽度类型
    private boolean hasArrow; // 是否有尖尖

    // 创建实例
    public static PopMenu newInstance(PopMenuAdapter adapter) {
        // The adapter goes into the arguments so it survives fragment recreation, which is why
        // PopMenuAdapter is Serializable.
        Bundle args = new Bundle();
        args.putSerializable(KEY_MENU_ADAPTER, adapter);
        PopMenu popMenu = new PopMenu();
        popMenu.setArguments(args);
        return popMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.popup_menu_style);
        adapter = (PopMenuAdapter) getArguments().getSerializable(KEY_MENU_ADAPTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_menu, container, false);
        LinearLayout llPopmenu = (LinearLayout) view.findViewById(R.id.ll_pop_menu);
        ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_pop_menu_arrow);
        RecyclerView rvMenu = (RecyclerView) view.findViewById(R.id.rv_pop_menu);
        // The arrow view is removed from layout, not just hidden, so it adds no height to the
        // measured size.
        if (!hasArrow) {
            ivArrow.setVisibility(View.GONE);
        }

        // Setup RecyclerView
        rvMenu.setHasFixedSize(true);  // adapter的改变不影响RecyclerView的尺寸
        rvMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMenu.addItemDecoration(new RecyclerViewListDecoration(getContext(), LinearLayoutManager.VERTICAL));
        rvMenu.setAdapter(adapter);

        // 检测View的尺寸
        llPopmenu.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The content is measured before the window is laid out, and this size drives the window
        // height and, in wrap mode, its width.
        int measuredHeight = llPopmenu.getMeasuredHeight();
        int measuredWidth = llPopmenu.getMeasuredWidth();

        // 设置Dialog的Layout参数
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置Dialog高度
        int maxHeight = sizeToPx(R.dimen.size_310);
        // Example: if the content measures 500px and size_310 resolves to 400px, the window height
        // is 400.
        if (measuredHeight > maxHeight) {
            params.height = maxHeight;
        } else {
            params.height = measuredHeight;
        }
        // 设置Dialog宽度
        if (widthType == WIDTH_TYPE_WRAP_CONTENT) {
            // Only the wrap type sets the width here; the match type is handled with the anchor
            // below.
            params.width = measuredWidth;
        }
        // 设置Dialog的位置
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // The window's top offset becomes the anchor's bottom edge on screen. Example: an
            // anchor whose top is at 120 with height 48 gives y = 168, which the TOP gravity set
            // below reads as distance from the top.
            params.y = location[1] + anchor.getHeight();
            // 设置与锚点相同的宽度
            if(widthType == WIDTH_TYPE_MATCH_ANCHOR){
                // With no anchor, the match type has no effect and the style width stays.
                params.width = anchor.getWidth();
            }
        }
        // 设置位置属性
        window.setAttributes(params);
        // 水平居中，位置为ANCHOR的正下方
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        // 触摸外部可以关闭
        getDialog().setCanceledOnTouchOutside(true);

        return view;
    }

    /**
     * 显示菜单
     *
     * @param manager FragmentManager
     * @param tag     TAG
     * @param anchor  菜单的锚点，固定为此View的位置
     */
    public void show(FragmentManager manager, String tag, View anchor) {
        // Shortcut with content-wide width and the arrow shown.
        show(manager, tag, anchor, WIDTH_TYPE_WRAP_CONTENT, true);
    }

    /**
     * 显示菜单
     *
     * @param manager   FragmentManager
     * @param tag       TAG
     * @param anchor    菜单的锚点，固定为此View的位置
     * @param widthType Width Type
     *                  WIDTH_TYPE_WRAP_CONTENT  菜单宽度为内容的宽度
     *                  WIDTH_TYPE_MATCH_ANCHOR  菜单宽度与锚点相同
     * @param hasArrow  菜单是否有尖尖
     */
    public void show(FragmentManager manager, String tag, View anchor, int widthType, boolean hasArrow) {
        super.show(manager, tag);
        // Assigning after super.show still works because the transaction commits later, before
        // onCreateView runs.
        this.anchor = anchor;
        this.widthType = widthType;
        this.hasArrow = hasArrow;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private int sizeToPx(int sizeId) {
        // getDimension returns pixels for the current display; the cast truncates, for example
        // 310.7 becomes 310.
        float fontSize = getActivity().getResources().getDimension(sizeId);
        return (int) fontSize;
    }
}
