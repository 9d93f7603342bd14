// Stand-in for Umeng analytics configuration (com.umeng.analytics.AnalyticsConfig); does nothing.
package com.umeng.analytics;

public final class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    public static void setChannel(String channel) {
    }
}
