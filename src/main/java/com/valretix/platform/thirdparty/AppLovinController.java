/*
 * Limits AppLovin setup to once per process. A single lazily created instance starts the SDK on
 * the first initializeSdk call, and isSDKInitialized reports whether that call has completed.
 */
package com.valretix.platform.thirdparty;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.valretix.common.utils.LogUtil;

/**
 * AppLovin SDK 初始化管理类: initializes the SDK once.
 */
public class AppLovinController {
    private boolean mInitialized = false;

    private AppLovinController() {
    }

    private static final class ControllerSingleton {
        static final AppLovinController singleton = new AppLovinController();
    }

    public static AppLovinController getInstance() {
        return ControllerSingleton.singleton;
    }

    public synchronized boolean isSDKInitialized() {
        return mInitialized;
    }

    public synchronized void initializeSdk(Context context) {
        if (mInitialized) {
            return;
        }
        LogUtil.d("ValretixAds", "AppLovin SDK initialize");
        // Passes the application context, whatever kind of context the caller gave.
        AppLovinSdk.initializeSdk(context.getApplicationContext());
        mInitialized = true;
    }
}
