// Stand-in for ShareSDK's OnekeyShare. show() shares to the set platform (WeChat when none is set, the
// only one the app offers), lets the customize callback change the title, and keeps itself as
// lastShared() so what was shared can be read back.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {

    private static OnekeyShare lastShared;

    private String platform;
    private String title;
    private String text;
    private String imagePath;
    private String url;
    private ShareContentCustomizeCallback callback;

    /** The last OnekeyShare shown, or null. */
    public static synchronized OnekeyShare lastShared() {
        return lastShared;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing is drawn or sent here: ShareSDK's show opens a share menu or editor and posts the
     * content, while this one only runs the customize callback and records itself.
     */
    public void show(Context context) {
        if (platform == null) {
            platform = Wechat.NAME;
        }
        Platform target = ShareSDK.getPlatform(context, platform);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        if (callback != null) {
            callback.onShare(target, params);
        }
        title = params.getTitle();
        synchronized (OnekeyShare.class) {
            lastShared = this;
        }
    }

    public String getPlatform() {
        return platform;
    }

    /** The title shared: setTitle's, or the one the customize callback set. */
    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUrl() {
        return url;
    }
}
