/*
 * Abstract RecyclerView adapter that is also Serializable, so PopMenu.newInstance can put it in a
 * Bundle and PopMenu can read it back.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.support.v7.widget.RecyclerView;

import java.io.Serializable;

/**
 *  PopMenu的adapter
 */
// 注意，PopMenuAdapter需要序列化
public  abstract class PopMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Serializable {

    private static final long serialVersionUID = -1826451882042163759L;
}
