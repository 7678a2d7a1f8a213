/*
 * Limits AdMob setup to once per process. A single lazily created instance starts the SDK on the
 * first call to initialize, and app ids passed to later calls are ignored.
 */
package com.valretix.platform.thirdparty;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.valretix.common.utils.LogUtil;

/**
 * AdMob SDK 初始化管理类: initializes the SDK once.
 */
public class AdMobInitController {
    /**
     * Read through isSdkReady under the same lock; it turns true only after MobileAds.initialize
     * returns without throwing.
     */
    private boolean mSdkReady = false;

    private AdMobInitController() {
    }

    private static final class ControllerSingleton {
        static final AdMobInitController singleton = new AdMobInitController();
    }

    public static AdMobInitController getInstance() {
        return ControllerSingleton.singleton;
    }

    public synchronized boolean isSdkReady() {
        return mSdkReady;
    }

    public synchronized void initialize(Context context, String appId) {
        if (mSdkReady) {
            return;
        }
        LogUtil.d("ValretixAds", "AdMob SDK initialize: " + appId);
        MobileAds.initialize(context, appId);
        mSdkReady = true;
    }
}
