package com.iflytek.util.system;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bluetooth utils
 * 
 */
public final class BluetoothUtils {

	private BluetoothUtils() {
	}

	/**
	 * @return true: bluetooth is activity, or false: inactivity
	 */
	public static boolean isEnable() {
		boolean flag = false;
		int version = PhoneInfoUtils.getTelephoneSDKVersionInt();
		try {
			// Bluetooth APIs start at API 5, so older releases report disabled without touching
			// the class.
			if (version < Build.VERSION_CODES.ECLAIR) { // less API 5, does not
														// support bluetooth
				return false;
			}

			// The class is loaded reflectively so this file never links against BluetoothAdapter;
			// any reflection failure leaves the result false.
			Class<?> btAdapterClazz = Class.forName("android.bluetooth.BluetoothAdapter");
			if (btAdapterClazz != null) {
				// getDefaultAdapter
				Method getAdapterMethod = btAdapterClazz.getMethod("getDefaultAdapter");
				// invoke static method
				Object btAdapter = getAdapterMethod.invoke(btAdapterClazz);
				// getDefaultAdapter returns null on devices without Bluetooth hardware, which is
				// reported as disabled.
				if (btAdapter != null) {
					// isEnabled
					Method isEnabledMethod = btAdapterClazz.getMethod("isEnabled");
					// invoke isEnabled, the return value is boolean
					flag = (Boolean) isEnabledMethod.invoke(btAdapter);
				}
			}

		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return flag;
	}
}
