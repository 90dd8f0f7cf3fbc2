/*
 * Shows download and install progress in Android dialogs and reports button presses to an action
 * listener. A single progress dialog is kept in mDialog's companion field mProgressDialog. It is
 * created by showDownload, or lazily by setProgress, then replaced by the install spinner or
 * closed when an error is shown. Every dialog is shown through showDialog, which passes it to an
 * optional show listener instead of calling show() directly.
 */
package com.iflytek.download;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.base.R;
import com.iflytek.download.interfaces.DownloadDialogShowListener;
import com.iflytek.download.interfaces.IDownloadDisplay;
import com.iflytek.download.interfaces.OnDisplayActionListener;
import com.iflytek.util.display.DialogUtils;

public class DownloadDisplayDialog implements IDownloadDisplay{

	/**
	 * Holds the current download or install dialog. It is null after dismiss(), which lets
	 * setProgress rebuild it.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/**
	 * Holds the error dialog from showErrorTipInfo, kept so that later errors or dismiss() can
	 * close it.
	 */
	private Dialog mDialog;
	private OnDisplayActionListener mListener;
	private DownloadDialogShowListener mShowListener;
	/**
	 * The positive button means "hide download" and is reported as onHide. The negative button is
	 * reported as onCancel.
	 */
	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if(which==DialogInterface.BUTTON_POSITIVE){
				if(mListener != null){
					mListener.onHide();
				}
			}else if(which == DialogInterface.BUTTON_NEGATIVE){
				if(mListener != null){
					mListener.onCancel();
				}
			}
		}
	};
	
	public DownloadDisplayDialog(Context context,OnDisplayActionListener listener){
		mContext = context;
		mListener = listener;
	}
	public DownloadDisplayDialog(Context context,DownloadDialogShowListener showListener,OnDisplayActionListener listener){
		mContext = context;
		mShowListener = showListener;
		mListener = listener;
	}
	
	
	@Override
	public void showErrorTipInfo(DownloadObserverInfo observeInfo) {
		if(observeInfo == null){
			return;
		}

		int errCode = observeInfo.getErrorCode();
		boolean isRange = observeInfo.isRange();
		String appName = observeInfo.getTitle();
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
		if(isRange && observeInfo.getUrl()!=null){
			mDialog = DialogUtils.createDecisionDialog(mContext,appName,
					DownloadUtils.getDownloadErrorDescription(mContext, errCode),
					(DialogInterface.OnClickListener) null,mContext.getString(R.string.button_text_iknown),
					(DialogInterface.OnCancelListener) null);
		}else{
				mDialog = DialogUtils.createAlertDialog(mContext,appName,
				DownloadUtils.getDownloadErrorDescription(mContext, errCode),
				mContext.getString(R.string.button_text_cancel));

		}
		showDialog(mDialog);
	}

	@Override
	public void showDownload(int type, String title,  boolean isSupportBack) {
		setupProgressDialog(title, isSupportBack);
	}

	@Override
	public void setProgress(final int type,final String title,  boolean isSupportBack, long currentByte, long totalByte) {
		if(mProgressDialog == null){
			showDownload(type, title, isSupportBack);
		}
		changeProgressDialog(totalByte,currentByte);
	}

	@Override
	public void dismiss() {
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}		
	}

	
	/**
	 * Any showing progress dialog is closed and a new one is built. The hide button is added only
	 * when going back is supported. Pressing back or touching outside to cancel calls onHide, not
	 * onCancel.
	 */
	private void setupProgressDialog(String title,boolean isSupportBack) {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setIcon(0);
		mProgressDialog.setTitle(title);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if(isSupportBack){
			mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,mContext.getText(R.string.button_text_hide_download),mOnClickListener);
		}
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,mContext.getText(R.string.button_text_cancel_download),mOnClickListener);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(mListener != null){
					mListener.onHide();
				}
			}
		});
		mProgressDialog.setIndeterminate(true);
		showDialog(mProgressDialog);
	}

	
	/**
	 * The bar stays indeterminate until a positive total arrives. On that first call, the max is
	 * set once, so later changes to total do not resize the bar. For example, total 2000 and
	 * current 500 show 500 out of 2000.
	 */
	private void changeProgressDialog(long total,long current){
		int totalLen = (int)total;
		int currentLen = (int)current;
		if(mProgressDialog != null && total > 0){
			if(mProgressDialog.isIndeterminate()){
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(totalLen);
			}
			mProgressDialog.setProgress(currentLen);
		}
	}
	

	@Override
	public void showInstall(String appName) {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setIcon(0);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle(appName);
		mProgressDialog.setMessage(mContext.getString(R.string.install_start));
		mProgressDialog.setCancelable(false);
		showDialog(mProgressDialog);
		
	}

	@Override
	public void showDialog(Dialog dialog) {
		if(dialog != null){
			if(mShowListener != null){
				mShowListener.showDialog(dialog);
			}else{
				dialog.show();
			}
		}	
	}
	
}
