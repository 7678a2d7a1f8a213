/*
 * Manages the rewarded video blocks of the settings. The constructor creates one slot per video
 * adapter, registers each adapter with ValretixAds for lifecycle calls, and preloads it. Each slot
 * turns its adapter's events into IValretixAdsListener calls under our block id. The slot preloads
 * its adapter again once a video finishes. show picks the first ready slot of a block, or reports
 * SHOW_ERROR when there is none.
 */
package com.valretix;

import android.app.Activity;

import com.valretix.ValretixAdsConfig.PlatformConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;

/**
 * The rewarded video blocks of the settings. Each adapter is preloaded at once, and again after
 * its video closes; a block is shown through its first adapter that is ready. Events reach the
 * listener under our block id, whatever id the adapter passes.
 */
public class ValretixVideoAd extends AdBlocks<BaseVideoPlatform, ValretixVideoAd.PlatformSlot> {
    private static final String TAG = "ValretixAds_VideoAd";
    private final Activity mActivity;
    private final IValretixAdsListener mListener;

    public ValretixVideoAd(Activity activity, IValretixAdsListener listener) {
        // Both fields must be set before createSlots, because preload passes mActivity to the
        // adapter and the adapter's events are sent on to mListener.
        mActivity = activity;
        mListener = listener;
        createSlots(BaseVideoPlatform.class);
    }

    @Override
    PlatformSlot newSlot(String ourBlockId, BaseVideoPlatform platform, PlatformConfig config) {
        // Runs once for each adapter this instance creates. Every adapter of every ValretixVideoAd
        // made therefore receives ValretixAds.onResume, onPause and onDestroy.
        ValretixAds.addPlatform(platform);
        return new PlatformSlot(ourBlockId, platform, config);
    }

    /**
     * For example, if the block "reward" has no adapter with status 2, the listener gets
     * onAdsFailure("reward", SHOW_ERROR, "No video is ready.") and nothing is shown.
     */
    public void show(Activity activity, String ourBlockId) {
        PlatformSlot slot = getReadySlot(ourBlockId);
        if (slot == null) {
            LogUtil.w(TAG, "No video is ready for " + ourBlockId);
            if (mListener != null) {
                mListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "No video is ready.");
            }
            return;
        }
        slot.mPlatform.show(activity, slot.mConfig.blockId, ourBlockId);
    }

    /**
     * Passes one adapter's events on under our block id and preloads it again after its video
     * closes.
     */
    class PlatformSlot extends AdBlocks.Slot<BaseVideoPlatform> implements VideoEventListener {

        PlatformSlot(String ourBlockId, BaseVideoPlatform platform, PlatformConfig config) {
            super(ourBlockId, platform, config);
        }

        @Override
        void preload() {
            // This preload takes no block id of ours. The slot itself maps every event to
            // mOurBlockId, so ids passed by the adapter are ignored.
            mPlatform.preload(mActivity, mConfig.appId, mConfig.blockId, mConfig.appKey, this);
        }

        @Override
        int getStatusCode() {
            // Unlike the interstitial slot, the status is read for the adapter as a whole, without
            // a block id.
            return mPlatform.getStatusCode();
        }

        @Override
        public void onAdLoaded(String blockId) {
            // Both load events lead to onAdsReady, so an adapter that sends both produces two
            // ready calls.
            onVideoReady(blockId);
        }

        @Override
        public void onVideoReady(String blockId) {
            if (mListener != null) {
                mListener.onAdsReady(mOurBlockId);
            }
        }

        @Override
        public void onAdLoadFailed(String blockId, ValretixAdsError error, String message) {
            // A load failure is passed on with the adapter's own error kind and message.
            onVideoFailed(blockId, error, message);
        }

        @Override
        public void onVideoFailed(String blockId, ValretixAdsError error, String message) {
            if (mListener != null) {
                mListener.onAdsFailure(mOurBlockId, error, message);
            }
        }

        @Override
        public void onPlayFailed(String blockId) {
            // A play failure has no error of its own, so it is reported as SHOW_ERROR with a fixed
            // message.
            onVideoFailed(blockId, ValretixAdsError.SHOW_ERROR, "Play failed.");
        }

        @Override
        public void onVideoStarted(String blockId, String platformName) {
            if (mListener != null) {
                mListener.onAdsPresent(mOurBlockId);
            }
        }

        @Override
        public void onVideoClick(String blockId) {
            if (mListener != null) {
                mListener.onAdsClick(mOurBlockId);
            }
        }

        @Override
        public void onVideoClicked(String blockId) {
            // Same as onVideoClick: one onAdsClick per event.
            onVideoClick(blockId);
        }

        @Override
        public void onVideoFinished(String blockId, boolean isReward) {
            if (mListener != null) {
                // isReward true gives COMPLETED and false gives SKIPPED. For example, a video
                // closed early with isReward false is reported as SKIPPED.
                mListener.onAdsDismissed(mOurBlockId,
                        isReward ? ValretixAds.FinishState.COMPLETED : ValretixAds.FinishState.SKIPPED);
            }
            // Preloading after every finish, rewarded or not, lets the block become ready again.
            preload();
        }

        @Override
        public void onUnlockPlatform(int reason) {
            // Only logged; the reason codes change nothing here.
            LogUtil.d(TAG, "onUnlockPlatform: " + mOurBlockId + ", " + reason);
        }
    }
}
