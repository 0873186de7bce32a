package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT ad SDK's app registration info, which no registry here serves: the app
 * name given.
 */
public class NativeUnifiedADAppMiitInfo {
    private final String appName;

    public NativeUnifiedADAppMiitInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
