/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Static entry point. A request for a non-empty zone id fills; an empty or null zone id is not
 * filled. Every callback is posted to the main looper.
 */
public class AdColony {

    private static AdColonyRewardListener sRewardListener;
    /** Application of the last configure; a configure from another application starts afresh. */
    private static Context sApp;

    private AdColony() {
    }

    /** True when the app id is non-empty and an activity is given. */
    public static synchronized boolean configure(Activity activity, AdColonyAppOptions options,
                                                 String appId, String... zoneIds) {
        if (activity == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        Context app = activity.getApplicationContext();
        if (app != sApp) {
            sApp = app;
            sRewardListener = null;
        }
        return true;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }

    static synchronized AdColonyRewardListener rewardListener() {
        return sRewardListener;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, null);
    }

    public static boolean requestInterstitial(final String zoneId,
                                              final AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        if (listener == null) {
            return false;
        }
        if (TextUtils.isEmpty(zoneId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            });
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, listener);
                ad.startLifetime();
                listener.onRequestFilled(ad);
            }
        });
        return true;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
