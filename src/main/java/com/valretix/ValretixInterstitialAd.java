package com.valretix;

import android.app.Activity;

import com.valretix.ValretixAdsConfig.PlatformConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.BasePlatform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The interstitial blocks of the settings. Each adapter is preloaded at once, and again after its
 * ad closes; a block is shown through its first adapter that is ready.
 */
public class ValretixInterstitialAd {
    private static final String TAG = "ValretixAds_InterstitialAd";
    private static final int STATUS_READY = 2;
    private final Activity mActivity;
    /**
     * Our block id to its adapters, in the order of the settings.
     */
    private final Map<String, List<PlatformSlot>> mBlocks = new LinkedHashMap<>();

    public ValretixInterstitialAd(Activity activity) {
        mActivity = activity;
        for (Map.Entry<String, List<PlatformConfig>> block : ValretixAdsConfig.getBlocks().entrySet()) {
            List<PlatformSlot> slots = new ArrayList<>();
            List<PlatformConfig> configs = block.getValue();
            for (int i = 0; i < configs.size(); i++) {
                BasePlatform platform = configs.get(i).newPlatform(BasePlatform.class, i);
                if (platform != null) {
                    slots.add(new PlatformSlot(block.getKey(), platform, configs.get(i)));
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
                if (slot.mPlatform.getStatusCode(slot.mConfig.blockId) == STATUS_READY) {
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
            LogUtil.w(TAG, "No interstitial is ready for " + ourBlockId);
            return;
        }
        slot.mPlatform.show(activity, slot.mConfig.blockId, ourBlockId);
    }

    /**
     * One adapter of a block and the listener of its events, which preloads it again after its
     * ad closes.
     */
    private class PlatformSlot implements InterstitialAdEventListener {
        private final String mOurBlockId;
        private final BasePlatform mPlatform;
        private final PlatformConfig mConfig;

        PlatformSlot(String ourBlockId, BasePlatform platform, PlatformConfig config) {
            mOurBlockId = ourBlockId;
            mPlatform = platform;
            mConfig = config;
        }

        void preload() {
            mPlatform.preload(mActivity, mConfig.appId, mConfig.blockId, mConfig.appKey, mOurBlockId, this);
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
            preload();
        }

        @Override
        public void onAdFailed(String ourBlockId, ValretixAdsError error, String message) {
            LogUtil.w(TAG, "onAdFailed: " + mOurBlockId + ", " + error + ", " + message);
        }
    }
}
