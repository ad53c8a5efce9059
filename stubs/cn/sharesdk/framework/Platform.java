// Stand-in for ShareSDK's Platform. WeChat platforms ("Wechat...") have a client only while
// ShareSDK.installWechat(user) holds an account; showUser answers the listener later on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * ShareSDK checks whether the platform's app is installed on the device; here only a WeChat
     * account set through installWechat counts, and every other platform is invalid.
     */
    public boolean isClientValid() {
        return name != null && name.startsWith("Wechat") && ShareSDK.wechatUser() != null;
    }

    /** Whether to skip the client login; the stand-in has only the client, so nothing changes. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the client for the signed-in user. The answer goes, on the main thread after this call
     * returns, to the listener set by then: onComplete with the user info, or onError without a client.
     */
    public void showUser(String account) {
        final HashMap<String, Object> user = isClientValid() ? ShareSDK.wechatUser() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l == null) {
                    return;
                }
                if (user != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, user);
                } else {
                    l.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " client"));
                }
            }
        });
    }

    /** Forgets the app's authorization; the stand-in keeps none, and the client stays installed. */
    public void removeAccount() {
    }

    public static class ShareParams {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
