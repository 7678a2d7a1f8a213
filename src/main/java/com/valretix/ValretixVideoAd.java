package com.valretix;

import android.app.Activity;

import com.valretix.ValretixAdsConfig.PlatformConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rewarded video blocks of the settings. Each adapter is preloaded at once, and again after
 * its video closes; a block is shown through its first adapter that is ready. Events reach the
 * listener under our block id, whatever id the adapter passes.
 */
public class ValretixVideoAd {
    private static final String TAG = "ValretixAds_VideoAd";
    private static final int STATUS_READY = 2;
    private final Activity mActivity;
    private final IValretixAdsListener mListener;
    /**
     * Our block id to its adapters, in the order of the settings.
     */
    private final Map<String, List<PlatformSlot>> mBlocks = new LinkedHashMap<>();

    public ValretixVideoAd(Activity activity, IValretixAdsListener listener) {
        mActivity = activity;
        mListener = listener;
        for (Map.Entry<String, List<PlatformConfig>> block : ValretixAdsConfig.getBlocks().entrySet()) {
            List<PlatformSlot> slots = new ArrayList<>();
            List<PlatformConfig> configs = block.getValue();
            for (int i = 0; i < configs.size(); i++) {
                BaseVideoPlatform platform = configs.get(i).newPlatform(BaseVideoPlatform.class, i);
                if (platform != null) {
                    slots.add(new PlatformSlot(block.getKey(), platform, configs.get(i)));
                    ValretixAds.addPlatform(platform);
                }
            }
            if (!slots.isEmpty()) {
                mBlocks.put(block.getKey(), slots);
                for (PlatformSlot slot : slots) {
                    slot.preload();
                }
            }
        }
    }

    private PlatformSlot getReadySlot(String ourBlockId) {
        List<PlatformSlot> slots = mBlocks.get(ourBlockId);
        if (slots != null) {
            for (PlatformSlot slot : slots) {
                if (slot.mPlatform.getStatusCode() == STATUS_READY) {
                    return slot;
                }
            }
        }
        return null;
    }

    public boolean isReady(String ourBlockId) {
        return getReadySlot(ourBlockId) != null;
    }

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
     * One adapter of a block and the listener of its events, which preloads it again after its
     * video closes.
     */
    private class PlatformSlot implements VideoEventListener {
        private final String mOurBlockId;
        private final BaseVideoPlatform mPlatform;
        private final PlatformConfig mConfig;

        PlatformSlot(String ourBlockId, BaseVideoPlatform platform, PlatformConfig config) {
            mOurBlockId = ourBlockId;
            mPlatform = platform;
            mConfig = config;
        }

        void preload() {
            mPlatform.preload(mActivity, mConfig.appId, mConfig.blockId, mConfig.appKey, this);
        }

        @Override
        public void onAdLoaded(String blockId) {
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
            onVideoClick(blockId);
        }

        @Override
        public void onVideoFinished(String blockId, boolean isReward) {
            if (mListener != null) {
                mListener.onAdsDismissed(mOurBlockId,
                        isReward ? ValretixAds.FinishState.COMPLETED : ValretixAds.FinishState.SKIPPED);
            }
            preload();
        }

        @Override
        public void onUnlockPlatform(int reason) {
            LogUtil.d(TAG, "onUnlockPlatform: " + mOurBlockId + ", " + reason);
        }
    }
}
