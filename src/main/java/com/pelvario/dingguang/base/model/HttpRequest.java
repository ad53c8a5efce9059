/*
 * Builds the parameter maps for the backend's HTTP requests. Each static builder creates a
 * MineHashMap and stores the full endpoint address under "laneUrl", made of rootUrl plus that
 * builder's action path. It puts every argument under its field name and passes the map to
 * appendMap. appendMap copies every entry of the shared static appendDatas into the map, so extras
 * registered through appendAddEntry go into every map built afterwards until appendDeleteEntry or
 * appendClearEntry removes them. No request is sent here; the returned map carries the address in
 * "laneUrl" alongside the form fields.
 */
package com.pelvario.dingguang.base.model;

import java.util.HashMap;
import java.util.Map;

import zlin.lane.LaneLog;

public class HttpRequest {
	
	/**
	 * Extra key/value pairs that appendMap adds to every map. It is static, so one set of extras
	 * is shared by all builders and all callers. It starts empty, and while empty appendMap adds
	 * nothing.
	 */
	private static final Map<String, String> appendDatas = new HashMap<String, String>();
	
	/**
	 * The three login_type codes are the same strings as PHONE_USER_LOGIN, WECHAT_USER_LOGIN and
	 * UID_USER_LOGIN in Constant. All eighteen arguments are put under same-named keys whatever
	 * the route, so fields that do not apply to that route are still passed along as the caller
	 * gave them.
	 */
	public static Map<String, String> loginMap(String login_type,// 1手机登录 2微信登录 3 uid登录
			String mobile, String mobile_passwd, String mobile_reg,
			String wx_id, String uid, String usr_name, String usr_picb,
			String usr_sex, String igetui_cid, String mac, String brand,
			String model, String os, String ostype, String app_ver,
			String channel_id, String mobile_code) {
		// The action path is joined to rootUrl to form the "laneUrl" value; every builder below
		// follows this same pattern with its own path.
		final String action = "/index/login";

		// Declared as HashMap so it can be handed to appendMap, whose parameter type is HashMap
		// rather than Map.
		HashMap<String, String> map = new MineHashMap();

		// The endpoint address travels in the same map as the form fields, under the key
		// "laneUrl", so no form field can share that name without overwriting it.
		map.put("laneUrl", rootUrl + action);
		map.put("login_type", login_type);
		map.put("mobile", mobile);
		map.put("mobile_passwd", mobile_passwd);
		map.put("mobile_reg", mobile_reg);
		map.put("wx_id", wx_id);
		map.put("uid", uid);
		map.put("usr_name", usr_name);
		map.put("usr_picb", usr_picb);
		map.put("usr_sex", usr_sex);
		map.put("igetui_cid", igetui_cid);
		map.put("mac", mac);
		map.put("brand", brand);
		map.put("model", model);
		map.put("os", os);
		map.put("ostype", ostype);
		map.put("app_ver", app_ver);
		map.put("channel_id", channel_id);
		map.put("mobile_code", mobile_code);

		// Extras are copied in last, so an extra whose key matches a field, or even "laneUrl",
		// replaces the value set above.
		return appendMap(map);
	}
	// 注销账号
	public static Map<String, String> logoutMap(String sid) {
		final String action = "/index/logout";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);

		return appendMap(map);
	}


	// 获取盘口的类型
	public static Map<String, String> getPropsType(String sid) {
		final String action = "/pankou/getPropsType";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);

		return appendMap(map);
	}

	// 获取道具列表
	public static Map<String, String> getPropsList(String sid, String ptype,
			String Page, String num) {
		// The page index is sent under "Page" with a capital P. getNewPankouList, getMyPankouList,
		// getFriendPKlist, getMessageList and searchFriend use lowercase "page", and map keys are
		// case-sensitive, so the two spellings are different fields.
		final String action = "/pankou/getPropsList";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("ptype", ptype);
		map.put("Page", Page);
		map.put("num", num);

		return appendMap(map);
	}

	public static Map<String, String> pankouCreate(String sid, String ptype,
			String pid, String o_tm, String say, String target, String fds,
			String sh, String c_tm) {
		// Every argument, including the two time values o_tm and c_tm, is stored as the string
		// given, with no format check or conversion.
		final String action = "/pankou/pankouCreate";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("ptype", ptype);
		map.put("pid", pid);
		map.put("o_tm", o_tm);
		map.put("say", say);
		map.put("target", target);
		map.put("fds", fds);
		map.put("sh", sh);
		map.put("c_tm", c_tm);

		return appendMap(map);
	}

	// 获取好友列表
	public static Map<String, String> getFriendList(String sid) {
		final String action = "/user/getFriendList";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);

		return appendMap(map);
	}

	// 关注好友
	public static Map<String, String> forFriend(String sid, String flag,
			String uid, String mesid, String mark, String say) {
		final String action = "/user/forFriend";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("flag", flag);
		map.put("uid", uid);
		map.put("mesid", mesid);
		map.put("mark", mark);
		map.put("say", say);

		return appendMap(map);
	}

	// 最新盘口列表
	public static Map<String, String> getNewPankouList(String sid,
			String page, String num) {
		final String action = "/pankou/getNewPankouList";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("page", page);
		map.put("num", num);

		return appendMap(map);
	}

	// 接盘
	public static Map<String, String> pankouCall(String sid, String pkid,
			String jsay, String sh) {
		final String action = "/pankou/pankouCall";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("pkid", pkid);
		map.put("jsay", jsay);
		map.put("sh", sh);

		return appendMap(map);
	}

	// 取得用户的相关信息
	public static Map<String, String> getUserInfo(String sid, String uid) {
		final String action = "/user/getUserInfo";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("uid", uid);

		return appendMap(map);
	}

	// 修改用户信息
	public static Map<String, String> modifyInfo(String sid, String nm,
			String sex, String ufpic, String birth, String notify,
			String igetui_cid, String mob_pwold, String mob_pwnew) {
		// The password change rides along with the profile edit: mob_pwold and mob_pwnew go into
		// the same map as the name, sex and picture fields, so one request carries both.
		final String action = "/user/modifyInfo";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("nm", nm);
		map.put("sex", sex);
		map.put("ufpic", ufpic);
		map.put("birth", birth);
		map.put("notify", notify);
		map.put("igetui_cid", igetui_cid);
		map.put("mob_pwold", mob_pwold);
		map.put("mob_pwnew", mob_pwnew);

		return appendMap(map);
	}

	// 我发布、我接盘的盘口
	public static Map<String, String> getMyPankouList(String sid, String opt,
			String page, String num) {
		final String action = "/user/getMyPankouList";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("opt", opt);
		map.put("page", page);
		map.put("num", num);

		return appendMap(map);
	}

	// 删除我的盘口
	public static Map<String, String> delMyPankou(String sid, String pkid) {
		final String action = "/user/delMyPankou";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("pkid", pkid);

		return appendMap(map);
	}

	// 取得对方盘口资料
	public static Map<String, String> getFriendPKlist(String sid, String uid,
			String page, String num) {
		final String action = "/user/getFriendPKlist";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("uid", uid);
		map.put("page", page);
		map.put("num", num);

		return appendMap(map);
	}

	// 获得app版本
	public static Map<String, String> getNewVersion(String sid, String opt,
			String appver) {
		final String action = "/index/getNewVersion";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("opt", opt);
		map.put("appver", appver);

		return appendMap(map);
	}

	// 我想说
	public static Map<String, String> iWantSay(String sid, String mes,
			String contact) {
		final String action = "/user/iWantSay";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("mes", mes);
		map.put("contact", contact);

		return appendMap(map);
	}

	// 我的道具：发布、核销、失效道具
	public static Map<String, String> cashMyProps(String sid, String opt,
			String pkid) {
		// This path starts with "/User" in capitals, unlike the other "/user" paths; it is used
		// exactly as written.
		final String action = "/User/cashMyProps";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("opt", opt);
		map.put("pkid", pkid);

		return appendMap(map);
	}
	
	//消息列表
	public static Map<String, String> getMessageList(String sid,
			String page) {
		final String action = "/mes/getMessageList";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("page", page);

		return appendMap(map);
	}
	
	// 删除消息
	public static Map<String, String> delMessage(String sid, String type, String mes_id) {
		final String action = "/mes/delMessage";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("type", type);
		map.put("mes_id", mes_id);

		return appendMap(map);
	}

	//读取消息
	public static Map<String, String> readMessage(String sid, String type, String mes_id) {
		final String action = "/mes/readMessage";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("type", type);
		map.put("mes_id", mes_id);

		return appendMap(map);
	}
	
	//搜索好友
	public static Map<String, String> searchFriend(String sid, String key, String page,  String num) {
		final String action = "/user/searchFriend";

		HashMap<String, String> map = new MineHashMap();

		map.put("laneUrl", rootUrl + action);
		map.put("sid", sid);
		map.put("key", key);
		map.put("page", page);
		map.put("num", num);

		return appendMap(map);
	}
	
	
	/**
	 * Registers an extra for all maps built later; a repeated key replaces the earlier value. The
	 * key and value are also written to LaneLog.
	 */
	public static void appendAddEntry(String key, String data) {
		LaneLog.showLog("appendAddEntry", key + "  " + data);
		appendDatas.put(key, data);
	}

	/**
	 * Removing a key that was never added leaves appendDatas unchanged.
	 */
	public static void appendDeleteEntry(String key) {
		LaneLog.showLog("appendDeleteEntry", key);
		appendDatas.remove(key);
	}

	/**
	 * Drops every extra, after which each builder's map holds only its own fields.
	 */
	public static void appendClearEntry() {
		LaneLog.showLog("appendClearEntry");
		appendDatas.clear();
	}

	/**
	 * Changes and returns the very map it is given rather than a copy, so each builder returns the
	 * MineHashMap it created.
	 */
	public static Map<String, String> appendMap(HashMap<String, String> map) {
		for (Map.Entry<String, String> entry : appendDatas.entrySet()) {
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}

	// 正式服
	public static final String rootUrl = "https://api.app-backend.example/";
}
