package com.obsalin.watch2.GuangChuang.UI.Home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

/**
 * Lets the user pick which of the watch's numbers to call: each row shows the number's kind as
 * title and the number as content, and a tap dials that number.
 */
public class SelectPhoneDialog extends Dialog {

    private Context context;
    private List<RecyclerViewItem> list;

    public SelectPhoneDialog(Context context, List<RecyclerViewItem> list) {
        super(context, R.style.custom_dialog_loading);
        this.context = context;
        // Held by reference: a tapped row's position indexes this same list to find the number.
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_phone_dialog);

        RecyclerView rvPhone = (RecyclerView) findViewById(R.id.rv_select_phone);
        rvPhone.setLayoutManager(new LinearLayoutManager(context));
        // No row is a header, so both layouts are the phone row.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(context, list, R.layout.select_phone_item,
                R.layout.select_phone_item);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dismissed before dialling so the dialog is gone when the user comes back.
                dismiss();
                // ACTION_CALL dials directly, as LocationFragment does for a single number.
                Uri uri = Uri.parse("tel:" + list.get(position).getContent());
                // ACTION_CALL needs the CALL_PHONE permission; without it startActivity throws
                // SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                // From a context that is not an Activity this would also need
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(intent);
            }
        });
        rvPhone.setAdapter(adapter);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
