/*
 * Limits AdColony setup to once per process. getInstance returns a single lazily created instance,
 * and initializeSdk configures the SDK on its first call only, so app ids and zones passed to
 * later calls are ignored.
 */
package com.valretix.platform.thirdparty;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.valretix.common.utils.LogUtil;

/**
 * AdColony SDK 初始化管理类: configures the SDK once, with the first app id and zone.
 */
public class AdColonyController {
    /**
     * Set only after configure returns, so a configure that throws leaves it false and the next
     * call tries again.
     */
    private boolean mInitialized = false;

    private AdColonyController() {
    }

    private static final class ControllerSingleton {
        static final AdColonyController singleton = new AdColonyController();
    }

    public static AdColonyController getInstance() {
        return ControllerSingleton.singleton;
    }

    public synchronized void initializeSdk(Activity activity, String appId, String zoneId) {
        if (mInitialized) {
            return;
        }
        LogUtil.d("ValretixAds", "AdColony SDK configure: " + appId + ", " + zoneId);
        AdColony.configure(activity, new AdColonyAppOptions(), appId, zoneId);
        mInitialized = true;
    }
}
