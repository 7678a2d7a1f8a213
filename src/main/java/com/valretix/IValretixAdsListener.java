package com.valretix;

/**
 * Events of a rewarded video block, each with our block id.
 */
public interface IValretixAdsListener {
    void onAdsReady(String blockId);

    void onAdsPresent(String blockId);

    void onAdsDismissed(String blockId, ValretixAds.FinishState finishState);

    void onAdsFailure(String blockId, ValretixAdsError error, String message);

    void onAdsClick(String blockId);
}
