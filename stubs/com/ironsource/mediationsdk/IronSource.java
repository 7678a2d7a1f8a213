/* Stand-in for the IronSource SDK (not the real library): only the members this project calls. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Static SDK state shared by interstitial and rewarded video. init with a non-empty app key
 * succeeds and makes one rewarded video available; with an empty key it fails (availability false,
 * interstitial loads fail). A second init in the same application is ignored once one succeeded;
 * an init from another application starts from a clean state. Callbacks go to the listener set
 * when they run, posted to the main looper.
 */
public class IronSource {

    /** Load attempted while the SDK is not (successfully) initialized. */
    static final int ERROR_NOT_INITIALIZED = 508;
    /** Show attempted with no ad loaded / available. */
    static final int ERROR_NO_ADS_TO_SHOW = 509;
    /** Placement used by showRewardedVideo(), which names none. */
    static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";

    private static Context sApp;
    private static String sAppKey;
    private static boolean sInitialized;
    private static String sUserId;
    private static boolean sInterstitialReady;
    private static boolean sRewardedVideoAvailable;
    private static InterstitialListener sInterstitialListener;
    private static RewardedVideoListener sRewardedVideoListener;

    private IronSource() {
    }

    /** A stable id made from the context's package name; "" without a context. */
    public static String getAdvertiserId(Context context) {
        if (context == null || context.getPackageName() == null) {
            return "";
        }
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes(Charset.forName("UTF-8"))).toString();
    }

    public static synchronized void setUserId(String userId) {
        sUserId = userId;
    }

    public static synchronized void init(Activity activity, String appKey) {
        Context app = activity == null ? null : activity.getApplicationContext();
        if (app != sApp) {
            sApp = app;
            sAppKey = null;
            sInitialized = false;
            sInterstitialReady = false;
            sRewardedVideoAvailable = false;
        }
        if (sInitialized) {
            return;
        }
        final boolean ok = activity != null && !TextUtils.isEmpty(appKey);
        sInitialized = ok;
        sAppKey = ok ? appKey : null;
        sRewardedVideoAvailable = ok;
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = rewardedVideoListener();
                if (l != null) {
                    l.onRewardedVideoAvailabilityChanged(ok);
                }
            }
        });
    }

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static synchronized void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    private static synchronized InterstitialListener interstitialListener() {
        return sInterstitialListener;
    }

    private static synchronized RewardedVideoListener rewardedVideoListener() {
        return sRewardedVideoListener;
    }

    /** Initialized: the interstitial becomes ready (onInterstitialAdReady); else load failed. */
    public static synchronized void loadInterstitial() {
        final boolean ok = sInitialized;
        if (ok) {
            sInterstitialReady = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener l = interstitialListener();
                if (l == null) {
                    return;
                }
                if (ok) {
                    l.onInterstitialAdReady();
                } else {
                    l.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED,
                            "Load failed: SDK not initialized (app key missing)"));
                }
            }
        });
    }

    public static synchronized boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    /** Ready: opened, show succeeded, closed, and the ad is used up. Else onInterstitialAdShowFailed. */
    public static synchronized void showInterstitial() {
        if (!sInterstitialReady) {
            post(new Runnable() {
                @Override
                public void run() {
                    InterstitialListener l = interstitialListener();
                    if (l != null) {
                        l.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW,
                                "Show failed: no interstitial loaded"));
                    }
                }
            });
            return;
        }
        sInterstitialReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener l = interstitialListener();
                if (l != null) {
                    l.onInterstitialAdOpened();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener l = interstitialListener();
                if (l != null) {
                    l.onInterstitialAdShowSucceeded();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener l = interstitialListener();
                if (l != null) {
                    l.onInterstitialAdClosed();
                }
            }
        });
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    /**
     * Available: opened, started, rewarded(placement), ended, closed, then availability false (the
     * video is used up) and, once the next one has loaded, true. Else onRewardedVideoAdShowFailed.
     */
    public static synchronized void showRewardedVideo() {
        if (!sRewardedVideoAvailable) {
            post(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoListener l = rewardedVideoListener();
                    if (l != null) {
                        l.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW,
                                "Show failed: no rewarded video available"));
                    }
                }
            });
            return;
        }
        sRewardedVideoAvailable = false;
        final Placement placement = new Placement(DEFAULT_PLACEMENT);
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = rewardedVideoListener();
                if (l == null) {
                    return;
                }
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoAdStarted();
                l.onRewardedVideoAdRewarded(placement);
                l.onRewardedVideoAdEnded();
                l.onRewardedVideoAdClosed();
                l.onRewardedVideoAvailabilityChanged(false);
            }
        });
        // The next video loads by itself.
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (IronSource.class) {
                    sRewardedVideoAvailable = true;
                }
                RewardedVideoListener l = rewardedVideoListener();
                if (l != null) {
                    l.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
