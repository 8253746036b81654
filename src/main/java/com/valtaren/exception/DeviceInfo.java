/*
 * Returns the device model from Build.MODEL, or "unknown" when that value is null.
 */
package com.valtaren.exception;

import android.os.Build;

public class DeviceInfo {

	public static String getDeviceModel() {
		String model = Build.MODEL;
		if (model == null) {
			model = "unknown";
		}

		return model;
	}
}
