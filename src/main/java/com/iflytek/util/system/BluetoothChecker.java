package com.iflytek.util.system;

import android.bluetooth.BluetoothAdapter;

/**
 * Checks Bluetooth state through the adapter API directly, with no API level or null guard.
 */
public class BluetoothChecker {

	public static boolean isEnable() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		return btAdapter.isEnabled();
	}
}
