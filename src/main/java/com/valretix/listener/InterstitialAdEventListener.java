package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of an interstitial (or native) adapter, each with our block id.
 */
public interface InterstitialAdEventListener {
    void onCacheReady(String ourBlockId);

    void onAdShow(String ourBlockId, String platformName);

    void onAdClick(String ourBlockId);

    void onAdClose(String ourBlockId);

    void onAdFailed(String ourBlockId, ValretixAdsError error, String message);
}
