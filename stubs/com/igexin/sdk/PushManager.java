// Stand-in for Getui's PushManager: starts and stops no push service.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts no push service, unlike Getui's.
     */
    public void initialize(Context context) {
    }

    public void stopService(Context context) {
    }
}
