/*
 * Wraps each server request in a static method that builds a parameter map with HttpRequest, posts
 * it through the LaneHttp from http(context), and turns the reply into a single call on the
 * caller's HttpDataCallback. Every wrapper's callback first checks the raw reply text. It then
 * parses the text with formatResp into a ConnBack and calls handComp with the result text when the
 * code is 1, or handError with the message otherwise. A reply that fails the text check leads to
 * neither call. The optional trailing booleans become the one flag httpPost takes, through
 * tickShown, and the class keeps no fields shared between calls.
 */
package com.pelvario.dingguang.base.model;

import android.content.Context;

import com.pelvario.dingguang.base.bean.ConnBack;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.http.LaneHttp;

import org.json.JSONObject;

/**
 * Has no fields and no instance methods, so every member is reached statically and no request
 * depends on an earlier one.
 */
public class HttpData {

    /**
     * Hands back what LaneHttp.create returns for the given context; each wrapper calls this once
     * per request instead of keeping a LaneHttp in this class.
     */
    public static LaneHttp http(Context context) {
        return LaneHttp.create(context);
    }

    /**
     * 登录
     */
    public static void httpIndexLogin(Context context, String login_type, String mobile,
                                      String mobile_passwd, String mobile_reg, String wx_id, String uid, String usr_name,
                                      String usr_picb, String usr_sex, String igetui_cid, String mac, String brand, String model,
                                      String os, String ostype, String app_ver, String channel_id, String mobile_code,
                                      final HttpDataCallback<String> callback,
                                      boolean... shown) {
        // The eighteen strings go to HttpRequest.loginMap in the same order as this method's
        // parameters. All are String, so a swapped pair still compiles; any change here must keep
        // both lists in step. None is checked here, so null or empty values reach loginMap as
        // given.
        http(context).httpPost(HttpRequest.loginMap(login_type, mobile, mobile_passwd, mobile_reg, wx_id, uid, usr_name,
                usr_picb, usr_sex, igetui_cid, mac, brand, model, os, ostype, app_ver, channel_id, mobile_code),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // The state argument is never read in this callback; whether handComp or
                    // handError runs depends only on the response text, whatever value state has.
                    @Override
                    public void callback(String response, boolean state) {
                        // Text that is not JSON reaches handError through formatResp's fallback.
                        // Exceptions thrown from inside handComp or handError end here.
                        try {
                            // Net effect of these tests: after trimming, the text must be at least
                            // two characters and not "null" in any letter case. For example "  {}
                            // " passes as "{}", while null, "", "   ", "7" and "NULL" do not, and
                            // the callback then returns with no call to the caller.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                // formatResp repeats this same text check, so for any text that
                                // got here it returns a ConnBack rather than null, and the getCode
                                // calls below never meet a null.
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                // String.equals(null) is false for every string, so this test
                                // admits every parsed reply and the real choice is made by the
                                // code comparison next.
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // Success is code 1 only. A missing or non-numeric code reads
                                    // as 0 in formatResp, so {"msg":"ok"} lands in handError with
                                    // msg "ok".
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // getResult holds the result field as text:
                                        // {"code":1,"result":{"n":2}} passes the string {"n":2}
                                        // for the caller to parse, and a reply without result
                                        // passes an empty string.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // msg is never empty on this path, because formatResp
                                        // writes its fallback text for a non-1 code that has no
                                        // msg; {"code":3} therefore yields that fallback.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The stack trace is the only trace of an exception from a handler.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 登出
     */
    public static void httpIndexLogout(Context context, String  sid, final HttpDataCallback<String> callback,
                                       boolean... shown) {
        // The map is what HttpRequest.logoutMap builds from sid alone; sid is passed on without
        // any check.
        http(context).httpPost(HttpRequest.logoutMap( sid),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // As with login, the state flag goes unread and the body alone decides the
                    // outcome.
                    @Override
                    public void callback(String response, boolean state) {
                        // Same handling as login: a reply too short gives no callback, one that is
                        // not JSON goes to handError, and callback exceptions are swallowed by this
                        // catch.
                        try {
                            // Example: "ok" is two characters and passes, then fails to parse as
                            // JSON and reaches handError with the fallback text; "0" is one
                            // character and stops here.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                // The untrimmed text is what gets parsed; JSONObject skips leading
                                // whitespace, so blanks before the opening brace do not stop
                                // parsing.
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // A reply of just {"code":1} still counts as success and hands
                                    // handComp an empty string.
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Only Exception subclasses stop here; an Error thrown by a handler
                            // still leaves the callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取道具种类
     */
    public static void httpGetPropsType(Context mContext,String  sid,
                                        final HttpDataCallback<String> callback, boolean... shown) {
        // The flag from tickShown is computed before the post and is true when the caller gave no
        // boolean.
        http(mContext).httpPost(HttpRequest.getPropsType(sid),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    @Override
                    public void callback(String response, boolean state) {
                        // Short replies give no callback here; any exception from the caller's
                        // handler is only printed.
                        try {
                            // Example: "[]" is two characters and passes this check, but it is not
                            // a JSON object, so formatResp reads it as empty and the caller gets
                            // handError with the fallback text.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                // formatResp is static and keeps no state, so replies from
                                // overlapping requests do not affect each other here.
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // The code is compared exactly with 1; a value such as 2 or -1
                                    // is treated as failure.
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // The caller must cope with an empty string, which arrives
                                        // when the reply has no result field.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A null callback argument surfaces only at dispatch time as a
                            // NullPointerException, and that too ends in this catch.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取道具列表
     */
    public static void httpGetPropsList(Context mContext,String sid,String ptype,String Page,String num,
                                        final HttpDataCallback<String> callback, boolean... shown) {
        // ptype, Page and num go to HttpRequest.getPropsList as strings, unchanged; paging values
        // are neither parsed nor range-checked here, so "0" or "-1" is sent as given.
        http(mContext).httpPost(HttpRequest.getPropsList(sid,ptype,Page,num),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // The state flag plays no part in choosing between handComp and handError.
                    @Override
                    public void callback(String response, boolean state) {
                        // Same rules as the other wrappers: no callback for short replies, and
                        // exceptions stop at this catch.
                        try {
                            // A reply of exactly one non-blank character, such as "1", gives no
                            // callback at all.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // {"code":1,"msg":""} stays a success with an empty msg; the
                                    // fallback text is only written for failures.
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // Example: {"code":0,"msg":"no data"} calls handError("no
                                        // data").
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The printed trace is all that remains; the caller is not told that
                            // its own handler threw.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 创建盘口
     */
    public static void httpPankouCreate(Context mContext,String sid,String ptype,String pid,String o_tm,String say,String  target,
                                        String fds,String sh,String c_tm,
                                        final HttpDataCallback<String> callback, boolean... shown) {
        // Nine strings pass to HttpRequest.pankouCreate in parameter order, sid first and c_tm
        // last; none is validated here.
        http(mContext).httpPost(HttpRequest.pankouCreate( sid, ptype, pid, o_tm, say, target, fds, sh, c_tm),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // state is ignored; success needs code 1 in the body.
                    @Override
                    public void callback(String response, boolean state) {
                        // A reply that is not JSON goes to handError with formatResp's fallback msg.
                        try {
                            // A body of "null", "Null" or "  null  " is rejected here, so a
                            // literal null reply from the server gives no callback.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // A result of 42 or "42" reaches handComp as the same string
                                    // 42, since formatResp reads result with optString.
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // On failure only msg is passed on; any result field in
                                        // the reply is dropped.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The stack trace goes to standard error and the request is then
                            // treated as finished.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取好友列表
     */
    public static void httpGetFriendList(Context mContext,String sid,
                                        final HttpDataCallback<String> callback, boolean... shown) {
        // Only sid goes into HttpRequest.getFriendList; the list comes back through handComp as
        // text.
        http(mContext).httpPost(HttpRequest.getFriendList(sid),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    @Override
                    public void callback(String response, boolean state) {
                        // Short replies give no callback, and handler exceptions end in this catch.
                        try {
                            // Example: "{ }" trims to three characters, passes, parses as an empty
                            // object with code 0, and ends in handError with the fallback text.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // A list result arrives as its JSON text:
                                    // {"code":1,"result":[{"id":1}]} hands handComp the string
                                    // [{"id":1}].
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // handError is not called for an exception thrown by handComp; the
                            // failure only shows in the printed trace.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 好友操作
     */
    public static void httpForFriend(Context mContext,String sid,String flag,String uid,String mesid,
                                        String mark,String say,final HttpDataCallback<String> callback, boolean... shown) {
        // flag, uid, mesid, mark and say follow sid into HttpRequest.forFriend in parameter order;
        // what flag selects is decided there, not here.
        http(mContext).httpPost(HttpRequest.forFriend(sid, flag, uid, mesid, mark,say),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // The state flag is not consulted in this callback.
                    @Override
                    public void callback(String response, boolean state) {
                        try {
                            // Each test trims the text again; the result is the same as testing
                            // one trimmed copy, and only texts of two or more characters other
                            // than "null" get through.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // Code 1 goes to handComp; any other code, including the 0
                                    // given for unparsable text, goes to handError.
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // The message passed on is never empty, because formatResp
                                        // puts its fallback text in place of a missing msg.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // If the handler throws partway, whatever it did before the throw is
                            // not undone here.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取最新盘口
     */
    public static void httpGetNewPankouList(Context mContext,String sid,String page,String num,
                                     final HttpDataCallback<String> callback, boolean... shown) {
        // page and num are sent unchanged as strings to HttpRequest.getNewPankouList.
        http(mContext).httpPost(HttpRequest.getNewPankouList(sid, page, num),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // Dispatch rests on the body only, never on state.
                    @Override
                    public void callback(String response, boolean state) {
                        // No callback for short replies; exceptions are printed and dropped.
                        try {
                            // Example: "\n{}\n" trims to "{}" and passes; "\n" trims to "" and
                            // gives no callback.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // {"code":1,"result":""} and {"code":1} both reach handComp
                                    // with an empty string, so the caller cannot tell them apart.
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // Example: {"code":-1} has no msg, so handError receives
                                        // the fallback text.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 响应盘口
     */
    public static void httpPankouCall(Context mContext,String sid,String pkid,String jsay,String sh,
                                       final HttpDataCallback<String> callback, boolean... shown) {
        // sid, pkid, jsay and sh go to HttpRequest.pankouCall in that order, unchecked.
        http(mContext).httpPost(HttpRequest.pankouCall(sid, pkid, jsay, sh),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // As elsewhere here, state goes unused.
                    @Override
                    public void callback(String response, boolean state) {
                        try {
                            // A one-character body such as "0" never reaches the parser, so it
                            // produces no handError either.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    // Only the exact code 1 counts as success; a code of 10 is a
                                    // failure.
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // handError gets the server's msg when one is present,
                                        // otherwise the fallback text.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Printing is the only handling; the caller gets no further callback
                            // after an exception.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 根据id获取用户信息
     */
    public static void httpGetUserInfo(Context mContext,String sid,String uid,
                                       final HttpDataCallback<String> callback, boolean... shown) {
        // sid and uid go to HttpRequest.getUserInfo as given; an empty uid is not caught here.
        http(mContext).httpPost(HttpRequest.getUserInfo(sid, uid),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // state is unused; the parsed code alone decides the branch.
                    @Override
                    public void callback(String response, boolean state) {
                        // Short replies give no callback; exceptions stop at this catch.
                        try {
                            // Example: "NuLl" fails the case-insensitive null test and ends the
                            // callback silently.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // User data arrives as the JSON text of the result field,
                                        // so {"code":1,"result":{"uid":"5"}} hands over
                                        // {"uid":"5"}.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // A reply with code 0 and a msg hands that msg on
                                        // unchanged.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 修改信息
     */
    public static void httpModifyInfo(Context mContext,String sid,String nm,String sex, String  ufpic,
                                      String birth,String notify,String igetui_cid,String mob_pwold,String mob_pwnew,
                                final HttpDataCallback<String> callback, boolean... shown) {
        // Nine strings, sid through mob_pwnew, go to HttpRequest.modifyInfo in parameter order;
        // empty or null values are forwarded as they are.
        http(mContext).httpPost(HttpRequest.modifyInfo(sid,nm,sex,ufpic,birth,notify,igetui_cid,mob_pwold,mob_pwnew),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // The state argument is not looked at.
                    @Override
                    public void callback(String response, boolean state) {
                        try {
                            // Only a trimmed body of two or more characters that is not "null" is
                            // parsed.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // The caller receives the result text even when it is
                                        // empty, which happens when the reply has no result field.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // Example: {"code":0,"msg":"wrong"} calls
                                        // handError("wrong").
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // After the trace is printed the callback returns normally.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取我的盘口列表
     */
    public static void httpGetMyPankouList(Context mContext,String sid,String opt,String page,String num,
                                            final HttpDataCallback<String> callback, boolean... shown) {
        // opt, page and num accompany sid into HttpRequest.getMyPankouList unchanged.
        http(mContext).httpPost(HttpRequest.getMyPankouList(sid,opt,page,num),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // state is ignored in choosing the outcome.
                    @Override
                    public void callback(String response, boolean state) {
                        // Short replies end without a callback.
                        try {
                            // Example: "{}" passes here with its two characters and ends in
                            // handError with the fallback text.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // Success hands over the result field as text, possibly
                                        // empty.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // Failure hands over msg, which formatResp has made
                                        // non-empty.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 删除我的盘口
     */
    public static void httpDelMyPankou(Context mContext,String sid,String pkid,final HttpDataCallback<String> callback,boolean ... shown){
        // sid and pkid go to HttpRequest.delMyPankou; nothing checks that pkid is set.
        http(mContext).httpPost(HttpRequest.delMyPankou(sid,pkid),HttpData.tickShown(shown), new LaneHttp.HttpCallback(){
            // state plays no part below.
            @Override
            public void callback(String response, boolean state) {
                try {
                    // The trimmed body must be two or more characters and not "null" in any case
                    // before parsing starts.
                    if (null != response && response.trim() != null
                            && !response.trim().equals("")
                            && !response.trim().equals(" ")
                            && !response.trim().equalsIgnoreCase("null")
                            && 0 != response.trim().length()
                            && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                        ConnBack cback = HttpData
                                .formatResp(response);// 解析服务器返回的json字符串
                        if (!String.valueOf(cback.getCode()).equals(null)) {
                            if (cback.getCode() == 1) {// 回调处理成功
                                // A success with no result field still calls handComp, with an
                                // empty string.
                                callback.handComp(cback.getResult());
                            } else {// 回调处理失败
                                // Example: {"code":2,"msg":""} gets the fallback text in place of
                                // the empty msg.
                                callback.handError(cback.getMsg());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Only the trace remains when a handler throws.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取好友的盘口列表
     */
    public static void httpGetFriendPKlist(Context mContext,String sid,String uid,String page,String num,
                                           final HttpDataCallback<String> callback, boolean... shown) {
        // uid, page and num follow sid into HttpRequest.getFriendPKlist unchanged.
        http(mContext).httpPost(HttpRequest.getFriendPKlist(sid,uid,page,num),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // Whether handComp or handError runs depends only on the body; state is not
                    // read.
                    @Override
                    public void callback(String response, boolean state) {
                        // Short replies give no callback; the catch only prints.
                        try {
                            // Example: "[1]" has three characters, passes, fails to parse as an
                            // object, and reaches handError with the fallback text.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // A result array reaches the caller as its JSON text.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取APP最新版本
     */
    public static void httpGetNewVersion(Context mContext,String sid, String opt,String appver,
                                            final HttpDataCallback<String> callback, boolean... shown) {
        // opt and appver go with sid to HttpRequest.getNewVersion; appver is not compared with
        // anything here.
        http(mContext).httpPost(HttpRequest.getNewVersion(sid,  opt, appver),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // state is unused in this callback.
                    @Override
                    public void callback(String response, boolean state) {
                        try {
                            // A reply of "null" from the server gives no callback, so the caller
                            // hears nothing back.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // Whatever version data comes back is passed as the text
                                        // of the result field.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // Example: {"code":0} with no msg gives handError the
                                        // fallback text.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Exception subclasses are printed and dropped; an Error still
                            // propagates.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 我想说反馈
     */
    public static void httpIWantSay(Context mContext,String sid,String mes, String contact,
                                            final HttpDataCallback<String> callback, boolean... shown) {
        // mes and contact go to HttpRequest.iWantSay as given, with no length or emptiness check.
        http(mContext).httpPost(HttpRequest.iWantSay(sid,  mes, contact),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // state is never read.
                    @Override
                    public void callback(String response, boolean state) {
                        // No callback for short replies.
                        try {
                            // Example: "  a  " trims to one character and ends here without a
                            // callback.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // A plain {"code":1} acknowledgement hands handComp an
                                        // empty string.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // The caller sees either the server's msg or the fallback
                                        // text.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 使用道具
     */
    public static void httpCashMyProps(Context mContext,String sid, String opt, String pkid,
                                            final HttpDataCallback<String> callback, boolean... shown) {
        // opt and pkid follow sid into HttpRequest.cashMyProps unchanged.
        http(mContext).httpPost(HttpRequest.cashMyProps(sid,  opt, pkid),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // state is not consulted.
                    @Override
                    public void callback(String response, boolean state) {
                        try {
                            // After trimming, the body must be two or more characters and not
                            // "null" before it is parsed.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // A numeric result such as 3 reaches handComp as the
                                        // string 3.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        // Any code other than 1 ends here, including the 0 that a
                                        // reply with no code field gives.
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 消息列表
     */
    public static void httpGetMessageList(Context mContext, String sid, String page,
                                         final HttpDataCallback<String> callback, boolean... shown) {
        // page is the only paging value here and is sent unchanged.
        http(mContext).httpPost(HttpRequest.getMessageList(sid, page),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // The state argument plays no part.
                    @Override
                    public void callback(String response, boolean state) {

                        // Short replies give no callback; exceptions are printed and dropped.
                        try {
                            // Example: "{}" passes and parses with code 0, so the caller gets
                            // handError with the fallback text.
                            if (null != response && response.trim() != null
                                    && !response.trim().equals("")
                                    && !response.trim().equals(" ")
                                    && !response.trim().equalsIgnoreCase("null")
                                    && 0 != response.trim().length()
                                    && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                                ConnBack cback = HttpData
                                        .formatResp(response);// 解析服务器返回的json字符串
                                if (!String.valueOf(cback.getCode()).equals(null)) {
                                    if (cback.getCode() == 1) {// 回调处理成功
                                        // The message list arrives as the JSON text of result, for
                                        // the caller to parse.
                                        callback.handComp(cback.getResult());
                                    } else {// 回调处理失败
                                        callback.handError(cback.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 删除消息
     */
    public static void httpDelMessage(Context context, String sid,String type,String mesid,
                                       final HttpDataCallback<String> callback, boolean... shown) {
        // type and mesid follow sid into HttpRequest.delMessage unchanged.
        http(context).httpPost(HttpRequest.delMessage(sid,type,mesid),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // The state flag is not read here either.
                    @Override
                    public void callback(String response, boolean state) {
                        // The same text check as in the wrappers above, written on fewer lines; a
                        // reply such as "x" ends the callback here.
                        if (null != response && response.trim() != null
                                && !response.trim().equals("") && !response.trim().equals(" ")
                                && !response.trim().equalsIgnoreCase("null")
                                && 0 != response.trim().length() && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                            // From here on nothing catches an exception, unlike the try-wrapped
                            // wrappers above.
                            ConnBack cback = HttpData.formatResp(response);// 解析服务器返回的json字符串
                            // formatResp gives null only for a reply too short, which the check
                            // above has already left out.
                            if (cback == null) {// 返回内容过短
                                return;
                            }
                            // An exception from handComp or handError propagates out of callback
                            // to its caller rather than being printed here.
                            if (cback.getCode() == 1) {// 回调处理成功
                                // The result field comes through as text, empty when the reply has
                                // none.
                                callback.handComp(cback.getResult());
                            } else {// 回调处理失败
                                // Example: {"code":4} calls handError with the fallback text.
                                callback.handError(cback.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 标记消息已读
     */
    public static void httpReadMessage(Context context, String sid,String type,String mesid,
                                      final HttpDataCallback<String> callback, boolean... shown) {
        // type and mesid go with sid to HttpRequest.readMessage, unchecked.
        http(context).httpPost(HttpRequest.readMessage(sid,type,mesid),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // Only the body decides the outcome; state is unused.
                    @Override
                    public void callback(String response, boolean state) {
                        // No try here, so handler exceptions leave this callback.
                        if (null != response && response.trim() != null
                                && !response.trim().equals("") && !response.trim().equals(" ")
                                && !response.trim().equalsIgnoreCase("null")
                                && 0 != response.trim().length() && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                            // Parses the untrimmed text after the same length and "null" tests as
                            // above.
                            ConnBack cback = HttpData.formatResp(response);// 解析服务器返回的json字符串
                            // formatResp gives null only for a reply too short, which the check
                            // above has already left out.
                            if (cback == null) {// 返回内容过短
                                return;
                            }
                            // Only code 1 is success; the 0 that unparsable text produces is a
                            // failure.
                            if (cback.getCode() == 1) {// 回调处理成功
                                // A null callback argument throws NullPointerException here, and
                                // with no catch it leaves this callback.
                                callback.handComp(cback.getResult());
                            } else {// 回调处理失败
                                // The message passed on is never empty, because formatResp
                                // supplies a default.
                                callback.handError(cback.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 查询用户
     */
    public static void httpSearchFriend(Context context, String sid,String key,String page,String num,
                                       final HttpDataCallback<String> callback, boolean... shown) {
        // key, page and num follow sid into HttpRequest.searchFriend unchanged; an empty key is
        // not rejected here.
        http(context).httpPost(HttpRequest.searchFriend(  sid, key, page, num),
                HttpData.tickShown(shown), new LaneHttp.HttpCallback() {
                    // state is ignored.
                    @Override
                    public void callback(String response, boolean state) {
                        // No try here either; short replies end without a callback, and non-JSON
                        // replies go to handError.
                        if (null != response && response.trim() != null
                                && !response.trim().equals("") && !response.trim().equals(" ")
                                && !response.trim().equalsIgnoreCase("null")
                                && 0 != response.trim().length() && 1 != response.trim().length()) {// 校验服务器返回的json字符串
                            // The text reached this point only if it trims to two or more
                            // characters other than "null".
                            ConnBack cback = HttpData.formatResp(response);// 解析服务器返回的json字符串
                            // formatResp gives null only for a reply too short, which the check
                            // above has already left out.
                            if (cback == null) {// 返回内容过短
                                return;
                            }
                            // A search that finds nothing still succeeds if the server sends code
                            // 1, and the caller then gets whatever result text came back.
                            if (cback.getCode() == 1) {// 回调处理成功
                                // The result array reaches the caller as its JSON text.
                                callback.handComp(cback.getResult());
                            } else {// 回调处理失败
                                // Example: {"code":0,"msg":"none"} calls handError("none").
                                callback.handError(cback.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 解析返回数据格式
     */
    public static ConnBack formatResp(String response) {
        // Stays null only for text that fails the length check below; every other text gives a
        // ConnBack.
        ConnBack conn = null;
        // There is no null test before this line: calling trim on a null response throws
        // NullPointerException, so callers must pass text; the wrappers above check for null
        // first.
        if (response.trim() != null
                && !response.trim().equals("")
                && !response.trim().equals(" ")
                && !response.trim().equalsIgnoreCase("null")
                && 0 != response.trim().length()
                && 1 != response.trim().length()) {// 校验服务器返回的json字符串
            // Both branches of the try assign jsono, so it leaves the try as a real object either
            // way.
            JSONObject jsono = null;
            try {
                // The JSONObject constructor throws for text that is not a JSON object, such as
                // "ab", "[1]" or an HTML error page; such a reply is read as an empty object, which
                // gives code 0 and the fallback msg below, so the caller gets handError.
                jsono = new JSONObject(response);
            } catch (Exception e) {
                // An empty object makes optInt give 0 and optString give "" below.
                jsono = new JSONObject();
            }
            // Always true here, since both branches above assign a new object.
            if (jsono != null) {// 如果解析之后的jsono不为空
                // optInt gives 0 for a missing or non-numeric code and converts a numeric one, so
                // 1.0 or the string "1" both count as success.
                int code = jsono.optInt("code");
                // A missing msg reads as an empty string, which the fallback below may replace.
                String msg = jsono.optString("msg");
                // A nested object or array comes out as its compact JSON text, and a missing key
                // gives an empty string.
                String result = jsono.optString("result");
                // The fallback text applies only to failures; a success may keep an empty msg.
                // Example: "{}" has two characters, passes the length check, parses with code 0
                // and no msg, and ends as code 0 with msg "未知错误 !"; so does text that is not JSON.
                if (code != 1 && msg.length() == 0) {// 当没有传入msg的值，就设置方法中默认的值
                    msg = "未知错误 !";
                }
                // A new ConnBack is made per reply, and all three setters run whatever the code.
                conn = new ConnBack();
                conn.setCode(code);
                conn.setMsg(msg);
                conn.setResult(result);
            }
        }

        // Returns null for too-short text, otherwise the filled ConnBack.
        return conn;
    }

    /**
     * Parses the way formatResp does, with two differences seen in the code: text that fails to
     * parse gives null rather than a code-0 ConnBack, and no result is copied.
     */
    public static ConnBack formatResp4Remind(String response) {
        ConnBack conn = null;
        // Only null is screened out: "", "null" and one-character text go straight to the parser.
        if (response != null) {
            JSONObject jsono = null;
            try {
                // Text that is not a JSON object throws here; the empty catch leaves jsono null,
                // so the method returns null.
                jsono = new JSONObject(response);
            } catch (Exception e) {
            }
            // Reached only when parsing succeeded; text that failed leaves jsono null and skips
            // this block.
            if (jsono != null) {// 如果解析之后的jsono不为空
                int code = jsono.optInt("code");
                String msg = jsono.optString("msg");
                // Example: {"code":2} gives code 2 and the fallback text, while {"code":1} keeps
                // an empty msg.
                if (code != 1 && msg.length() == 0) {// 当没有传入msg的值，就设置方法中默认的值
                    msg = "未知错误 !";
                }
                // With no setResult call, the returned ConnBack holds only code and msg from this
                // reply.
                conn = new ConnBack();
                conn.setCode(code);
                conn.setMsg(msg);
            }
        }

        // Null for null or unparsable text, otherwise a ConnBack with code and msg.
        return conn;
    }

    /**
     * 取可变参数的第一个值，未传时默认为 true
     */
    public static boolean tickShown(boolean... shown) {
        // No arguments, or an explicit null array, give true; otherwise the first value wins and
        // the rest are ignored. For example tickShown() is true, tickShown(false) is false, and
        // tickShown(false, true) is false.
        return shown == null || shown.length == 0 ? true : shown[0];
    }

}
