/*
 * Wraps android.util.Log behind a single switch. Each of the ten methods forwards to the matching
 * Log level only while LEVEL is false, so setting LEVEL to true silences all of them at once. The
 * tagged forms take their tag on each call; the tagless forms use the shared TAG field.
 */
package com.pelvario.dingguang.base.util;

import android.util.Log;

public class Logger {
	public static boolean LEVEL = true;// 为true时不输出任何日志
	/**
	 * Read on every tagless call, so changing it takes effect for later messages.
	 */
	public static String TAG = "hlk";// 不带TAG的方法使用的统一日志标识

	/**
	 * 发布模式下需要把Logger.LEVEL置为true
	 **/

	/****************************** 带TAG的方法 ******************************/

	public static void v(String tag, String msg) {
		if (!LEVEL) {
			Log.v(tag, msg);// 定义为最低级别的log
		}
	}

	public static void d(String tag, String msg) {
		if (!LEVEL) {
			Log.d(tag, msg);// 调试级别的LOG
		}

	}

	public static void i(String tag, String msg) {
		if (!LEVEL) {
			Log.i(tag, msg);// 信息级别的LOG
		}

	}

	public static void w(String tag, String msg) {

		if (!LEVEL) {
			Log.w(tag, msg);// 警告级别的LOG

		}
	}

	public static void e(String tag, String msg) {// 错误级别的LOG

		if (!LEVEL) {
			Log.e(tag, msg);
		}
	}

	/****************************** 不带TAG的方法 ******************************/

	public static void v(String msg) {
		if (!LEVEL) {
			Log.v(TAG, msg);// 定义为最低级别的log
		}
	}

	public static void d(String msg) {
		if (!LEVEL) {
			Log.d(TAG, msg);// 调试级别的LOG
		}

	}

	public static void i(String msg) {
		if (!LEVEL) {
			Log.i(TAG, msg);// 信息级别的LOG
		}

	}

	public static void w(String msg) {

		if (!LEVEL) {
			Log.w(TAG, msg);// 警告级别的LOG

		}
	}

	public static void e(String msg) {// 错误级别的LOG

		if (!LEVEL) {
			Log.e(TAG, msg);
		}
	}

}
