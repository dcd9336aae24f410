// Stand-in for the host SDK's configuration.
package com.bytedance.ttgame.core;

public class SdkConfig {
    public String appId;
    public boolean mIsSandBox;
}
