// Stand-in for the host SDK's core data: the application context and the SDK configuration that
// the host sets at start.
package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;

public class SdkCoreData {
    public static Context appContext;

    private static final SdkCoreData INSTANCE = new SdkCoreData();

    private SdkConfig config;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return appContext;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }
}
