/*
 * Keeps the SDK's process-wide state. init loads the mediation settings of an app key, and isInit
 * reports whether that load worked. ValretixVideoAd registers each video adapter it creates
 * through addPlatform. The host activity's onResume, onPause and onDestroy are then passed on to
 * every registered adapter.
 */
package com.valretix;

import android.content.Context;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.video.BaseVideoPlatform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the SDK: init reads the settings of the app key; the host activity's lifecycle is
 * passed on to the video adapters created so far.
 */
public class ValretixAds {
    private static final String TAG = "ValretixAds";
    /**
     * Takes the result of the last init call, so a failed second init turns this back to false.
     */
    private static volatile boolean sInit = false;
    /**
     * Iteration runs over a snapshot of the list, so an adapter added during a lifecycle pass is
     * only reached on the next call.
     */
    private static final List<BaseVideoPlatform> sVideoPlatforms = new CopyOnWriteArrayList<>();

    public enum FinishState {
        COMPLETED,
        SKIPPED
    }

    public static void init(Context context, String appKey) {
        LogUtil.i(TAG, "init, app key: " + appKey);
        sInit = ValretixAdsConfig.load(context, appKey);
    }

    public static boolean isInit() {
        return sInit;
    }

    static void addPlatform(BaseVideoPlatform platform) {
        sVideoPlatforms.add(platform);
    }

    /**
     * Only logs; no adapter receives onStart.
     */
    public static void onStart() {
        LogUtil.d(TAG, "onStart");
    }

    public static void onResume() {
        for (BaseVideoPlatform platform : sVideoPlatforms) {
            platform.onResume();
        }
    }

    public static void onPause() {
        for (BaseVideoPlatform platform : sVideoPlatforms) {
            platform.onPause();
        }
    }

    /**
     * Only logs; no adapter receives onStop.
     */
    public static void onStop() {
        LogUtil.d(TAG, "onStop");
    }

    public static void onDestroy() {
        for (BaseVideoPlatform platform : sVideoPlatforms) {
            platform.onDestroy();
        }
    }
}
