package com.Jalvotro.smartphone.util;

import android.os.Build;

/**
 * The phone's maker and model, for the workarounds that some phones need.
 */
public class Devices {

	/** For example "Xiaomi HM NOTE 1TD". */
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
