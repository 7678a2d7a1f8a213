/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per SDK key. The key is read, on every getInstance, from the application's
 * manifest meta-data named KEY_META_DATA; a missing or empty key gives an instance whose loads
 * fail.
 */
public class AppLovinSdk {

    static final String KEY_META_DATA = "applovin.sdk.key";

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<String, AppLovinSdk>();

    private final String mSdkKey;
    private final AppLovinAdService mAdService;

    private AppLovinSdk(String sdkKey) {
        mSdkKey = sdkKey;
        mAdService = new AppLovinAdService(sdkKey);
    }

    public static AppLovinSdk getInstance(Context context) {
        String key = readKey(context);
        synchronized (INSTANCES) {
            AppLovinSdk sdk = INSTANCES.get(key);
            if (sdk == null) {
                sdk = new AppLovinSdk(key);
                INSTANCES.put(key, sdk);
            }
            return sdk;
        }
    }

    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }

    private static String readKey(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String key = meta == null ? null : meta.getString(KEY_META_DATA);
            return key == null ? "" : key.trim();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "AppLovinSdk{key=" + mSdkKey + "}";
    }
}
