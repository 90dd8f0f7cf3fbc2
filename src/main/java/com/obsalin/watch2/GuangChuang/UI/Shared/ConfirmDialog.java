/*
 * A styled confirmation dialog built in two stages. Builder collects the title, message, emergency
 * styling, button texts and listeners, an optional grid adapter and window listeners into a
 * DialogParams. create() hands that object to the dialog and applies the cancel, dismiss and key
 * settings. The views exist only after onCreate, which runs when the dialog is first shown and
 * replays every stored value through the setter methods. Both buttons share one click handler,
 * which forwards to the listeners held in DialogParams.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.R;

public class ConfirmDialog extends Dialog {

    private LinearLayout llDialog;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnPositive;
    private Button btnNegative;
    private RecyclerView rvDialog;

    /**
     * The same object the Builder filled in. onCreate and the button handler read from it, and the
     * instance setters below do not write back into it.
     */
    private DialogParams params;

    /**
     * Protected, so code outside this package and its subclasses gets the dialog through
     * Builder.create, which also applies the window-level settings. The theme is the same
     * custom_dialog_loading that LoadingDialog uses.
     */
    protected ConfirmDialog(DialogParams params) {
        super(params.context, R.style.custom_dialog_loading);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        llDialog = (LinearLayout) findViewById(R.id.ll_dialog);
        btnPositive = (Button) findViewById(R.id.btn_positive);
        btnNegative = (Button) findViewById(R.id.btn_negative);
        rvDialog = (RecyclerView) findViewById(R.id.rv_dialog);

        // The setters run only after every view lookup, because each one checks its view for null
        // and does nothing when the view is missing. For the same reason, setter calls made on the
        // dialog before it is first shown have no visible effect.
        setTitle(params.title);
        setMessage(params.message);
        setIsEmergency(params.isEmergency);
        setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
        setNegativeButton(params.negativeButtonText, params.negativeButtonListener);
        setRecyclerView(params.adapter);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (title != null && tvTitle != null)
            tvTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
        if (tvMessage != null) {
            // TextUtils.isEmpty treats null and "" alike, so either one hides the message row
            // entirely rather than leaving a blank line.
            if (TextUtils.isEmpty(message)) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(message);
                tvMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the container border and the title colour together, so turning emergency off
     * restores the normal pair. Resources are looked up through params.context.
     */
    public void setIsEmergency(boolean isEmergency) {
        if (isEmergency) {
            if (llDialog != null)
                llDialog.setBackgroundResource(R.drawable.border_emergency);

            if (tvTitle != null)
                tvTitle.setTextColor(params.context.getResources().getColor(R.color.red_e20101));
        } else {
            if (llDialog != null)
                llDialog.setBackgroundResource(R.drawable.border_normal);

            if (tvTitle != null)
                tvTitle.setTextColor(params.context.getResources().getColor(R.color.black_4a4a4a));
        }
    }

    /**
     * The listener argument is not stored. Clicks go to mButtonHandler, which reads
     * positiveButtonListener from params, so the listener actually called is the one given to the
     * Builder. Empty or null text hides the button, which gives a one-button dialog.
     */
    public void setPositiveButton(CharSequence positiveButtonText, final OnClickListener listener) {

        if (btnPositive == null)
            return;
        btnPositive.setOnClickListener(mButtonHandler);
        if (TextUtils.isEmpty(positiveButtonText)) {
            btnPositive.setVisibility(View.GONE);
        } else {
            btnPositive.setText(positiveButtonText);
            btnPositive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors setPositiveButton for btnNegative; with both texts empty, neither button is shown.
     */
    public void setNegativeButton(CharSequence negativeButtonText, final OnClickListener listener) {

        if (btnNegative == null)
            return;
        btnNegative.setOnClickListener(mButtonHandler);
        if (TextUtils.isEmpty(negativeButtonText)) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativeButtonText);
            btnNegative.setVisibility(View.VISIBLE);
        }
    }

    public void setRecyclerView(RecyclerView.Adapter adapter) {

        if (rvDialog != null) {
            // The layout manager is set even when there is no adapter; items are laid out four per
            // row, so eight icons fill two rows.
            rvDialog.setLayoutManager(new GridLayoutManager(params.context, 4));
            if (adapter != null) {
                rvDialog.setAdapter(adapter);
                rvDialog.setVisibility(View.VISIBLE);
            } else {
                rvDialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Identifies the clicked view by reference and calls the matching stored listener with this
     * dialog and the matching DialogInterface button constant. This lets one listener serve both
     * buttons by checking which constant it received.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnPositive) {
                params.positiveButtonListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
            } else if (v == btnNegative) {
                params.negativeButtonListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    };

    /**
     * Fluent builder: each setter returns this so calls can be chained, and all of them write into
     * one DialogParams that the created dialog keeps.
     */
    public static class Builder {

        private DialogParams params;

        public Builder(Context context) {
            params = new DialogParams();
            params.context = context;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * The resource-id overloads resolve the text immediately through context.getText, which
         * works because the constructor always sets the context first.
         */
        public Builder setTitle(int textId) {
            params.title = params.context.getText(textId);
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setMessage(int textId) {
            params.message = params.context.getText(textId);
            return this;
        }

        public Builder setIsEmergency(boolean isEmergency) {
            params.isEmergency = isEmergency;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            params.isCancelable = isCancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            params.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        /**
         * The adapter is shown in the dialog's four-column grid, and the click listener is stored
         * in params next to it.
         */
        public Builder setAdapter(RecyclerView.Adapter adapter, DialogInterface.OnClickListener onClickListener) {
            params.adapter = adapter;
            params.onClickListener = onClickListener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            params.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            params.onKeyListener = onKeyListener;
            return this;
        }

        /**
         * Each call makes a new dialog around the same DialogParams, so dialogs from one builder
         * share state. A later builder call also changes what an earlier dialog reads in onCreate
         * if that dialog has not yet been shown.
         */
        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(params);
            dialog.setCancelable(params.isCancelable);
            dialog.setCanceledOnTouchOutside(params.isCanceledOnTouchOutside);
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            // Only a non-null key listener is applied, while the cancel and dismiss listeners are
            // passed through even when null.
            if (params.onKeyListener != null)
                dialog.setOnKeyListener(params.onKeyListener);
            return dialog;
        }

        /**
         * Shortcut for create followed by show; showing triggers onCreate, which fills the views.
         */
        public ConfirmDialog show() {
            ConfirmDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Plain value holder. Its defaults leave the dialog non-cancelable, not closed by outside
     * touches, untitled and without buttons or a grid. The private fields are still reachable from
     * ConfirmDialog and Builder because all three are nested in the same top-level class.
     */
    public static class DialogParams {

        private Context context = null;
        private CharSequence title = null;
        private CharSequence message = null;
        private boolean isEmergency = false;
        public CharSequence positiveButtonText = null;
        public DialogInterface.OnClickListener positiveButtonListener = null;
        public CharSequence negativeButtonText = null;
        public DialogInterface.OnClickListener negativeButtonListener = null;
        public boolean isCancelable = false;
        public boolean isCanceledOnTouchOutside = false;
        public RecyclerView.Adapter adapter = null;
        public DialogInterface.OnClickListener onClickListener = null;
        public OnCancelListener onCancelListener = null;
        public OnDismissListener onDismissListener = null;
        public OnKeyListener onKeyListener = null;
    }
}
