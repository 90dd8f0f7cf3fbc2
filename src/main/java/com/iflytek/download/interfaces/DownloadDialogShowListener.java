/*
 * Callback through which a Dialog is handed over to be shown.
 */
package com.iflytek.download.interfaces;

import android.app.Dialog;

/**
 * 显示弹出框
 *
 */
public interface DownloadDialogShowListener
{
    void showDialog(Dialog dialog);

}
