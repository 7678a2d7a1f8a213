/*
 * Manages the interstitial blocks of the settings. The constructor creates one slot per
 * interstitial adapter and preloads each. Each slot listens to its own adapter and preloads it
 * again when its ad closes. show picks the first ready slot of a block through
 * AdBlocks.getReadySlot. Adapter events are only logged; no listener outside this class receives
 * them.
 */
package com.valretix;

import android.app.Activity;

import com.valretix.ValretixAdsConfig.PlatformConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.BasePlatform;

/**
 * The interstitial blocks of the settings. Each adapter is preloaded at once, and again after its
 * ad closes; a block is shown through its first adapter that is ready.
 */
public class ValretixInterstitialAd extends AdBlocks<BasePlatform, ValretixInterstitialAd.PlatformSlot> {
    private static final String TAG = "ValretixAds_InterstitialAd";
    private final Activity mActivity;

    public ValretixInterstitialAd(Activity activity) {
        mActivity = activity;
        // mActivity must already be set here, because createSlots calls preload on each slot and
        // preload passes mActivity to the adapter.
        createSlots(BasePlatform.class);
    }

    @Override
    PlatformSlot newSlot(String ourBlockId, BasePlatform platform, PlatformConfig config) {
        return new PlatformSlot(ourBlockId, platform, config);
    }

    /**
     * With no ready adapter this only logs a warning; no failure event is sent, unlike
     * ValretixVideoAd.show.
     */
    public void show(Activity activity, String ourBlockId) {
        PlatformSlot slot = getReadySlot(ourBlockId);
        if (slot == null) {
            LogUtil.w(TAG, "No interstitial is ready for " + ourBlockId);
            return;
        }
        // The adapter gets both ids: its own third-party block id from the settings, and our block
        // id to report back with.
        slot.mPlatform.show(activity, slot.mConfig.blockId, ourBlockId);
    }

    /**
     * Listens to one adapter and preloads it again after its ad closes.
     */
    class PlatformSlot extends AdBlocks.Slot<BasePlatform> implements InterstitialAdEventListener {

        PlatformSlot(String ourBlockId, BasePlatform platform, PlatformConfig config) {
            super(ourBlockId, platform, config);
        }

        @Override
        void preload() {
            // The slot passes itself as the listener, so the adapter's events come back to this
            // slot.
            mPlatform.preload(mActivity, mConfig.appId, mConfig.blockId, mConfig.appKey, mOurBlockId, this);
        }

        @Override
        int getStatusCode() {
            // The adapter is asked about one third-party block id, so each slot reads the status
            // of its own block.
            return mPlatform.getStatusCode(mConfig.blockId);
        }

        @Override
        public void onCacheReady(String ourBlockId) {
            LogUtil.i(TAG, "onCacheReady: " + mOurBlockId);
        }

        @Override
        public void onAdShow(String ourBlockId, String platformName) {
            LogUtil.i(TAG, "onAdShow: " + mOurBlockId + ", " + platformName);
        }

        @Override
        public void onAdClick(String ourBlockId) {
            LogUtil.i(TAG, "onAdClick: " + mOurBlockId);
        }

        @Override
        public void onAdClose(String ourBlockId) {
            LogUtil.i(TAG, "onAdClose: " + mOurBlockId);
            // Reloading after close lets the block become ready again for the next show.
            preload();
        }

        @Override
        public void onAdFailed(String ourBlockId, ValretixAdsError error, String message) {
            LogUtil.w(TAG, "onAdFailed: " + mOurBlockId + ", " + error + ", " + message);
        }
    }
}
