/*
 * Receives each message an AsyncHandler forwards to the main thread.
 */
package com.iflytek.thread.interfaces;

import android.os.Message;

public interface ICallbackMessage {
	public void onMessage(Message msg);
}
