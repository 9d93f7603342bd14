// Stand-in for Umeng social's platform keys (com.umeng.socialize.PlatformConfig); keys are accepted and unused.
package com.umeng.socialize;

public final class PlatformConfig {
    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
