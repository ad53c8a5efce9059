// Stand-in for ShareSDK's entry class. No WeChat client is installed until installWechat(user) puts a
// signed-in WeChat account in (a test or a run does that); installWechat(null) uninstalls it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static HashMap<String, Object> wechatUser;

    /** Installs a WeChat client signed in as user (keys unionid, nickname, headimgurl, sex); null uninstalls. */
    public static synchronized void installWechat(HashMap<String, Object> user) {
        wechatUser = user == null ? null : new HashMap<String, Object>(user);
    }

    /** The installed account's user info (a copy), or null when no client is installed. */
    static synchronized HashMap<String, Object> wechatUser() {
        return wechatUser == null ? null : new HashMap<String, Object>(wechatUser);
    }

    /**
     * Does nothing here, while ShareSDK's initSDK sets the SDK up before platforms are used.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        return new Platform(name);
    }
}
