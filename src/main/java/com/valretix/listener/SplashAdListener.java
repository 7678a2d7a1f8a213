/*
 * Events of a splash ad under a block id. A dismissal tells whether it completed or was skipped.
 */
package com.valretix.listener;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

public interface SplashAdListener {
    void onAdsPresent(String blockId);

    void onAdsClick(String blockId);

    void onAdsDismissed(String blockId, ValretixAds.FinishState finishState);

    void onAdsFailure(String blockId, ValretixAdsError error, String message);
}
