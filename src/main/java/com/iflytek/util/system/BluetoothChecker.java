package com.iflytek.util.system;

import android.bluetooth.BluetoothAdapter;

/**
 * Checks Bluetooth state through the adapter API directly, with a null guard but no API level guard.
 */
public class BluetoothChecker {

	public static boolean isEnable() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		return btAdapter != null && btAdapter.isEnabled();
	}
}
