/*
 * Holds shared constants: the login_type codes that loginMap sends, the two API base addresses
 * marked 内测 and 外测, and the SQL that creates and drops the local user-info table. RELEASE_API has
 * the same value as HttpRequest.rootUrl. The table's uid, sid, sex, usertype, condays, nickname
 * and urlface columns are all TEXT, beside an integer _id primary key.
 */
package com.pelvario.dingguang.base.util;

public class Constant {

	public static boolean isReleaseThemeClass = false;
	/**
	 * 1 手机登录
	 */
	public static final String PHONE_USER_LOGIN = "1";
	/**
	 * 2 微信登录
	 */
	public static final String WECHAT_USER_LOGIN = "2";
	/**
	 * 3 uid登录
	 */
	public static final String UID_USER_LOGIN = "3";
	/**
	 * 内测
	 */
	public static final String MEASUREMENT_API = "https://dev-api.app-backend.example";

	/**
	 * 外测
	 */
	public static final String RELEASE_API = "https://api.app-backend.example/";

	/**
	 * com_pelvario_dingguang_base_bean_UserInfoBean 数据库 创建
	 */
	public static final String CREAT_USERINFOBEAN = "CREATE TABLE IF NOT EXISTS "
			+ "com_pelvario_dingguang_base_bean_UserInfoBean(_id INTEGER PRIMARY KEY,"
			+ "uid TEXT,sid TEXT,sex TEXT,usertype TEXT,condays TEXT,nickname TEXT,urlface TEXT)";

	/**
	 * com_pelvario_dingguang_base_bean_UserInfoBean 数据库删除
	 */
	public static final String DELETE_USERINFOBEAN = "DROP TABLE IF EXISTS com_pelvario_dingguang_base_bean_UserInfoBean";

}
