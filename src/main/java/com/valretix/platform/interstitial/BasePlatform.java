package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.ValretixAdsError;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Base of the interstitial adapters. Status codes: 0 new, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BasePlatform {
    private static final String TAG = "ValretixAds_BasePlatform";
    public BasePlatform() {
    }

    public BasePlatform(String appId, String blockId, String appKey, int priority) {
        // The settings' ids reach the adapter again through preload; nothing here keeps them.
    }

    public abstract void preload(Activity activity, String appId, String blockId, String appKey,
                                 String ourBlockId, InterstitialAdEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode(String blockId);

    /**
     * True, after telling the listener, when value is empty. position is the place of value among
     * preload's string parameters.
     */
    protected boolean checkStringEmpty(InterstitialAdEventListener listener, String ourBlockId,
                                       int position, String value) {
        if (value != null && value.length() > 0) {
            return false;
        }
        String message = "The string parameter " + position + " is empty.";
        LogUtil.w(TAG, message);
        if (listener != null) {
            listener.onAdFailed(ourBlockId, ValretixAdsError.CONFIG_ERROR, message);
        }
        return true;
    }

    /**
     * True, after telling the listener, when activity is null.
     */
    protected boolean isActivityNull(InterstitialAdEventListener listener, String ourBlockId,
                                     Activity activity) {
        if (activity != null) {
            return false;
        }
        String message = "The activity is null.";
        LogUtil.w(TAG, message);
        if (listener != null) {
            listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, message);
        }
        return true;
    }
}
