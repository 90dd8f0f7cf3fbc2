/*
 * Actions a download display reports back: cancel and hide.
 */
package com.iflytek.download.interfaces;

public interface OnDisplayActionListener
{
    public void onCancel();

    public void onHide();
}
