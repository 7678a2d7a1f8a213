package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of a rewarded video adapter. The block id is whatever the adapter passes, often "" or an
 * id of its own.
 */
public interface VideoEventListener {
    void onAdLoaded(String blockId);

    void onVideoReady(String blockId);

    void onAdLoadFailed(String blockId, ValretixAdsError error, String message);

    void onVideoFailed(String blockId, ValretixAdsError error, String message);

    void onPlayFailed(String blockId);

    void onVideoStarted(String blockId, String platformName);

    void onVideoClick(String blockId);

    void onVideoClicked(String blockId);

    void onVideoFinished(String blockId, boolean isReward);

    /**
     * The adapter is free again: 1 after its video closed, 2 after a show that failed.
     */
    void onUnlockPlatform(int reason);
}
