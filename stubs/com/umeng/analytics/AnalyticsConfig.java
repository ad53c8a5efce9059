// Stand-in for Umeng analytics' AnalyticsConfig: settings have no effect.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
