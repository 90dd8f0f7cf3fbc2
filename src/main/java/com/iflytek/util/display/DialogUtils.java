package com.iflytek.util.display;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框创建工具类，文字为null的按钮不显示
 */
public final class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * 单按钮提示框，点击按钮后关闭
	 */
	public static Dialog createAlertDialog(Context context, String title, String message, String buttonText) {
		// With no listener the button only dismisses the dialog, as AlertDialog does for any
		// button.
		return createDecisionDialog(context, title, message, null, buttonText, null);
	}

	/**
	 * 单按钮选择框
	 */
	public static Dialog createDecisionDialog(Context context, String title, String message,
			DialogInterface.OnClickListener positiveListener, String positiveText,
			DialogInterface.OnCancelListener cancelListener) {
		// A null negative text leaves out the second button.
		return createDecisionDialog(context, title, message, positiveListener, positiveText, null, null,
				cancelListener);
	}

	/**
	 * 确定/取消选择框
	 */
	public static Dialog createDecisionDialog(Context context, String title, String message,
			DialogInterface.OnClickListener positiveListener, String positiveText,
			DialogInterface.OnClickListener negativeListener, String negativeText,
			DialogInterface.OnCancelListener cancelListener) {
		// The dialog is created but not shown. Back key or outside touch reaches cancelListener,
		// not the button listeners.
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setOnCancelListener(cancelListener)
				.create();
	}
}
