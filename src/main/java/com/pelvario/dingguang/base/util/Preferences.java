/*
 * Typed getters, setters and removers over the key-value store reached through SharedPrefsUtil's
 * getValue, putValue and removeValue. Each stored item has its own key string, shared by its get,
 * set and remove methods. Each string getter passes "" as the default value. Flags such as isLogin
 * and isFirstLogin are kept as strings rather than booleans; only keyflag goes through the boolean
 * overloads. Every call needs a Context, which is handed straight to the base class.
 */
package com.pelvario.dingguang.base.util;

import android.content.Context;

public class Preferences extends SharedPrefsUtil {

	/**
	 * 是否登录
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getIsLogin(Context mContext) {
		// isLogin is stored as a string, so callers compare against the text they wrote with
		// setIsLogin; nothing here checks its contents.
		return getValue(mContext, "isLogin", "");
	}

	public static void setIsLogin(Context mContext, String isLogin) {
		putValue(mContext, "isLogin", isLogin);
	}

	public static void removeIsLogin(Context mContext) {
		removeValue(mContext, "isLogin");
	}

	/**
	 * 记录是否是第一次登录
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getIsLoginFirst(Context mContext) {
		return getValue(mContext, "isFirstLogin", "");
	}

	public static void setIsLoginFirst(Context mContext, String isFirstLogin) {
		putValue(mContext, "isFirstLogin", isFirstLogin);
	}

	public static void removeIsLoginFirst(Context mContext) {
		removeValue(mContext, "isFirstLogin");
	}

	/**
	 * 记录是否是第一次登录 首页是否有 数据
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getIsLoginFirstNoData(Context mContext) {
		// Kept under its own key, separate from isFirstLogin, so removing one leaves the other in
		// place.
		return getValue(mContext, "isFirstLoginNoData", "");
	}

	public static void setIsLoginFirstNoData(Context mContext,
			String isFirstLoginNoData) {
		putValue(mContext, "isFirstLoginNoData", isFirstLoginNoData);
	}

	public static void removeIsLoginFirstNoData(Context mContext) {
		removeValue(mContext, "isFirstLoginNoData");
	}

	/**
	 * 用户标示
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getIsUid(Context mContext) {
		return getValue(mContext, "uid", "");
	}

	public static void setIsUid(Context mContext, String uid) {
		putValue(mContext, "uid", uid);
	}

	public static void removeIsUid(Context mContext) {
		removeValue(mContext, "uid");
	}

	/**
	 * sid
	 * 
	 * @param context
	 * @return
	 */
	public static String getIsSid(Context context) {
		return getValue(context, "sid", "");
	}

	public static void setIsSid(Context context, String sid) {
		// Overwrites any earlier sid, since one value is stored per key.
		putValue(context, "sid", sid);
	}

	public static void removeIsSid(Context context) {
		removeValue(context, "sid");
	}

	/**
	 * 我 名字
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getIsNm(Context mContext) {
		return getValue(mContext, "nm", "");
	}

	public static void setIsNm(Context mContext, String nm) {
		putValue(mContext, "nm", nm);
	}

	public static void removeIsNm(Context mContext) {
		removeValue(mContext, "nm");
	}

	/**
	 * 我的 头像 标示
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getIsUf(Context mContext) {
		return getValue(mContext, "uf", "");
	}

	public static void setIsUf(Context mContext, String uf) {
		putValue(mContext, "uf", uf);
	}

	public static void removeIsUf(Context mContext) {
		removeValue(mContext, "uf");
	}

	/**
	 * 用户类型
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getIsUsertype(Context mContext) {
		return getValue(mContext, "usertype", "");
	}

	public static void setIsUsertype(Context mContext, String usertype) {
		putValue(mContext, "usertype", usertype);
	}

	public static void removeIsUsertype(Context mContext) {
		removeValue(mContext, "usertype");
	}
	/**
	 * 客户端标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getClientID(Context context) {
		return getValue(context, "clientID", "");
	}

	public static void setClientID(Context context, String clientID) {
		putValue(context, "clientID", clientID);
	}

	public static void removeClientID(Context context) {
		removeValue(context, "clientID");
	}
	/**
	 * 记录 keyflag 标记
	 */
	public static void setKeyCode(Context context, boolean flag) {
		// Uses the boolean putValue overload, so this key holds a boolean, unlike the string keys
		// above.
		putValue(context, "keyflag", flag);
	}
	/**
	 * 读取 keyflag 标记
	 */
	public static boolean getKeyCode(Context context) {
		// Passes false as the default value for "keyflag".
		return getValue(context, "keyflag", false);
	}
}
