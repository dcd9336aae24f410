// Stand-in for the host SDK's monitor: logs each event with android.util.Log.
package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import android.util.Log;

import org.json.JSONObject;

public final class SdkMonitorManager {
    public static final SdkMonitorManager INSTANCE = new SdkMonitorManager();

    private SdkMonitorManager() {
    }

    public void monitorCommonLog(String event, JSONObject json) {
        Log.i("SdkMonitorManager", event + " " + json);
    }
}
