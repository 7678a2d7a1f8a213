/*
 * Unity host activity that exposes ad calls to C# scripts and sends results back through
 * UnitySendMessage. The interstitial and video ad objects are static, so they are shared across
 * activity instances. sdkInit, then initInterstitialAd or initVideoAd, must run before the
 * matching ready or show calls, because those calls use the static fields directly. Video
 * callbacks are posted to the UI thread and sent to the given game object as "/"-joined strings.
 */
package com.valretix.unityplugin;

import android.os.Bundle;
import android.util.Log;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixVideoAd;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UntiyAndroidAdActivity extends UnityPlayerActivity {
    private static final String TAG = "ValretixAds_UntiyAndroidAdActivity";
    /**
     * Null until initInterstitialAd runs; calling getInterstitialAdCacheReady or
     * showInterstitialAd earlier throws NullPointerException.
     */
    private static ValretixInterstitialAd mValretixInterstitialAd;
    private static ValretixVideoAd mValretixVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
    }

    public void sdkInit(String appkey) {
        // The application context is passed instead of the activity, so the SDK init does not hold
        // this activity.
        ValretixAds.init(getApplicationContext(), appkey);
    }

    public void initInterstitialAd() {
        mValretixInterstitialAd = new ValretixInterstitialAd(this);
    }

    /**
     * The result goes two ways: it is returned to the Java caller and also sent as "true" or
     * "false" to gameobject.method.
     */
    public String getInterstitialAdCacheReady(final String gameobject, final String method, String ourBlockId) {
        String temp = "false";
        if (mValretixInterstitialAd.isReady(ourBlockId)) {
            temp = "true";
        }
        UnityPlayer.UnitySendMessage(gameobject, method, temp);

        return temp;
    }

    public void showInterstitialAd(String ourBlockId) {
        mValretixInterstitialAd.show(this, ourBlockId);
    }

    /**
     * Present, dismissed and failure events go to fixed method names on gameobject; ready and
     * click events are ignored. The return value is always "".
     */
    public String initVideoAd(final String gameobject, final String method) {
        mValretixVideoAd = new ValretixVideoAd(this, new IValretixAdsListener() {

            @Override
            public void onAdsReady(String blockId) {
            }

            @Override
            public void onAdsPresent(final String blockId) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        UnityPlayer.UnitySendMessage(gameobject, "onAdsPresent", blockId);
                    }
                });
            }

            @Override
            public void onAdsDismissed(final String blockId, final ValretixAds.FinishState finishState) {
                UntiyAndroidAdActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // For block "b1" this sends "b1/" followed by the state's toString
                            // text; a null finishState throws inside the try and is only printed,
                            // so Unity gets nothing.
                            String tempString = blockId + "/" + finishState.toString();
                            UnityPlayer.UnitySendMessage(gameobject, "onAdsDismissed", tempString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdsFailure(final String blockId, final ValretixAdsError error, final String message) {
                UntiyAndroidAdActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // This joins three fields, so a message that contains "/" makes the
                            // string split into more than three parts on the Unity side.
                            String tempString = blockId + "/" + error.toString() + "/" + message;
                            UnityPlayer.UnitySendMessage(gameobject, "onAdsFailure", tempString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdsClick(String blockId) {
            }
        });

        return "";
    }

    /**
     * This works like the interstitial check, and initVideoAd must have run first.
     */
    public String getVideoAdCacheReady(final String gameobject, final String method, String ourBlockId) {
        String temp = "false";
        if (mValretixVideoAd.isReady(ourBlockId)) {
            temp = "true";
        }
        UnityPlayer.UnitySendMessage(gameobject, method, temp);

        return temp;
    }

    public void showVideoAd(String ourBlockId) {
        mValretixVideoAd.show(this, ourBlockId);
    }

    @Override
    public void onStart() {
        // Lifecycle events reach the SDK only after ValretixAds init, and each one is forwarded
        // before the super call.
        if (ValretixAds.isInit()) {
            ValretixAds.onStart();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (ValretixAds.isInit()) {
            ValretixAds.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (ValretixAds.isInit()) {
            ValretixAds.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (ValretixAds.isInit()) {
            ValretixAds.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (ValretixAds.isInit()) {
            ValretixAds.onDestroy();
        }
        super.onDestroy();
    }
}
