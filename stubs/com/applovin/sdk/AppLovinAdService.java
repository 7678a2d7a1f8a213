/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Loads ads of a size. With a non-empty SDK key and a size, adReceived gets a new ad; otherwise
 * failedToReceiveAd gets one of the error codes below. The result is posted to the main looper.
 */
public class AppLovinAdService {

    /** Error code when the SDK has no (or an empty) key. */
    static final int ERROR_INVALID_SDK_KEY = -300;
    /** Error code when no ad size is given. */
    static final int ERROR_INVALID_AD_SIZE = -400;

    private static long sNextAdId = 1;

    private final String mSdkKey;

    AppLovinAdService(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        final int error;
        final AppLovinAd ad;
        if (TextUtils.isEmpty(mSdkKey)) {
            error = ERROR_INVALID_SDK_KEY;
            ad = null;
        } else if (size == null) {
            error = ERROR_INVALID_AD_SIZE;
            ad = null;
        } else {
            error = 0;
            ad = new AppLovinAd(size, nextId());
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(error);
                }
            }
        });
    }

    private static synchronized long nextId() {
        return sNextAdId++;
    }
}
