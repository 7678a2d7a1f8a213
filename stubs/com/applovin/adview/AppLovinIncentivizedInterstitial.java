/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * Rewarded video. preload loads through the SDK of the given context and holds the received ad
 * (a failed load keeps whatever was held). isAdReadyToDisplay is true while an ad is held; show
 * takes it (so it is no longer ready) and plays it to the end.
 */
public class AppLovinIncentivizedInterstitial {

    /** A normal show plays the whole video. */
    private static final double FULL_PLAYBACK_PERCENT = 100.0;

    private final AppLovinSdk mSdk;
    private AppLovinAd mReadyAd;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        mSdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(AppLovinSdk.getInstance(context));
    }

    public void preload(final AppLovinAdLoadListener listener) {
        mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                synchronized (AppLovinIncentivizedInterstitial.this) {
                    mReadyAd = ad;
                }
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public synchronized boolean isAdReadyToDisplay() {
        return mReadyAd != null;
    }

    /**
     * With an ad ready: adDisplayed, videoPlaybackBegan, userRewardVerified,
     * videoPlaybackEnded(100.0, true), adHidden, each posted in that order (null listeners are
     * skipped). With none ready nothing happens.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        final AppLovinAd ad;
        synchronized (this) {
            ad = mReadyAd;
            mReadyAd = null;
        }
        if (ad == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (displayListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    displayListener.adDisplayed(ad);
                }
            });
        }
        if (playbackListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    playbackListener.videoPlaybackBegan(ad);
                }
            });
        }
        if (rewardListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                }
            });
        }
        if (playbackListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    playbackListener.videoPlaybackEnded(ad, FULL_PLAYBACK_PERCENT, true);
                }
            });
        }
        if (displayListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    displayListener.adHidden(ad);
                }
            });
        }
    }
}
