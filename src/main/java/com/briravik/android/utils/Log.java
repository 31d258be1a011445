/*
 * Static wrappers over android.util.Log that keep the caller's tag and message unchanged; t maps
 * to the verbose level, and fi goes to the same info level as i.
 */
package com.briravik.android.utils;

/**
 * The app's logging front: each call goes to android.util.Log under the caller's tag.
 */
public class Log {

	/**
	 * Trace: entry into a method.
	 */
	public static void t(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	/**
	 * Information from the periodic update task.
	 */
	public static void fi(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
