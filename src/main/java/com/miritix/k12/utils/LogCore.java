/*
 * Writes to the Android log under a given tag or the default tag. Debug output depends on isDebug.
 */
package com.miritix.k12.utils;

import android.util.Log;

/**
 * 日志工具类
 * 
 */

public class LogCore {

	public static boolean isDebug = true;
	public static String DEFAULTTAG = "k12";

	public static void print(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Errors are logged whatever isDebug holds.
	 */
	public static void printE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void print(String msg) {
		if (isDebug) {
			Log.d(DEFAULTTAG, msg);
		}
	}

	public static void printE(String msg) {
		Log.e(DEFAULTTAG, msg);
	}
}
