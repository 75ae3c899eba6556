package com.Jalvotro.smartphone.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The SDK's log, with the shape of android.util.Log. Errors are always written; the other levels
 * only while logging is on, which checkIfLog decides for the app.
 */
public class Log {

	private static boolean enabled = true;

	/** Keeps the debug levels on for a debuggable build of the app, and off for a release. */
	public static void checkIfLog(Context context, String appName) {
		enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		android.util.Log.i(appName, "debug log " + (enabled ? "on" : "off"));
	}

	public static void d(String tag, String msg) {
		if (enabled) android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled) android.util.Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (enabled) android.util.Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
