/*
 * Wraps a Facebook rewarded video ad behind the platform's video interface. preload initializes
 * the Facebook SDK through the shared controller and, on success, creates and loads a new ad whose
 * inner listener forwards load, click, impression, error and close events to the stored
 * VideoEventListener and to the report helper. show works only after a load has succeeded;
 * otherwise it reports a show failure. mStatusCode becomes 1 after init, 2 on load, 3 on close and
 * 4 on any failure, and getStatusCode returns it.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.StringUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUIDestroy;
import com.valretix.platform.core.InitCallback;
import com.valretix.platform.thirdparty.FacebookController;

/**
 * 投放平台：FaceBook
 */

public class FacebookVideo extends BaseVideoPlatform implements IUIDestroy {

    private static final String TAG = "ValretixAds_FacebookVideo";
    /**
     * rewardedVideoAd is the one live ad; loadAd and onDestroy destroy it before replacing or
     * dropping it.
     */
    private RewardedVideoAd rewardedVideoAd, lastRewardedVideoAd;
    private VideoAdListener videoAdListener;
    /**
     * Volatile so a value written inside an SDK callback is seen by a caller of getStatusCode on
     * another thread.
     */
    private volatile int mStatusCode = 0;
    /**
     * Reset to false by show, set only by onRewardedVideoCompleted, and read at close to decide
     * the reward.
     */
    private volatile boolean canReward = false;
    /**
     * Set only in show, so reports sent before the first show carry no block id.
     */
    private String mOurBlockId;
    private VideoEventListener adEventListener;

    public FacebookVideo(String id, String secret, String ourBlockId, int orientation) {
        super(id, secret, ourBlockId, orientation);
    }

    @Override
    public String getPlatformName() {
        return "Facebook";
    }

    @Override
    public void preload(final Activity activity, String ourAppId, final String ourBlockId, String thirdPartyBlockId, VideoEventListener adEventListener) {
        LogUtil.i(TAG, "FacebookVideo show: AppKey=" + ourAppId
                + ", blockId=" + ourBlockId);
        // Stored before initialization so that both the init failure path and the later ad
        // callbacks can reach it.
        this.adEventListener = adEventListener;
        FacebookController.getInstance().initialize(activity, new InitCallback() {
            @Override
            public void success() {
                LogUtil.d(TAG, "FB sdk initialize successfully, start to load AD.");
                mStatusCode = 1;
                reportEvent("03");
                // Loading is started only from the init success path, so a failed init never
                // creates an ad.
                loadAd(activity, ourBlockId);
            }

            @Override
            public void fail(Throwable error) {
                LogUtil.w(TAG, "FB sdk initialize failed.");
                mStatusCode = 4;
                if (FacebookVideo.this.adEventListener != null) {
                    FacebookVideo.this.adEventListener.onAdLoadFailed("",
                            ValretixAdsError.THIRD_PARTY_ERROR,
                            "FB sdk initialize failed.");
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String ourAppId, String ourBlockId) {
        // activity 参数没用
        this.mOurBlockId = ourBlockId;
        // The ad is unusable if it was never created or was destroyed (null), has not finished
        // loading, or has been invalidated by the SDK.
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded() || rewardedVideoAd.isAdInvalidated()) {
            mStatusCode = 4;
            if (adEventListener != null) {
                adEventListener.onAdLoadFailed(mOurBlockId, ValretixAdsError.SHOW_ERROR,
                        "FB ad instance is null or invalidated.");
                adEventListener.onUnlockPlatform(2);
            }
        } else {
            // Cleared before showing so that a completion from an earlier view does not grant a
            // reward for this one.
            canReward = false;
            rewardedVideoAd.show();
            reportEvent("14");
        }
    }

    @Override
    public int getStatusCode() {
        return this.mStatusCode;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    private void loadAd(Activity activity, String placementId) {
        // The previous ad is destroyed first so that a repeated preload leaves only one ad and one
        // listener alive.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        rewardedVideoAd = new RewardedVideoAd(activity, placementId);
        rewardedVideoAd.setAdListener(videoAdListener = new VideoAdListener());
        rewardedVideoAd.loadAd();
    }

    private void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId("Facebook")
                .setDspVersion("5.3.1");
        // The block id is added only once show has stored a non-empty one.
        if (!StringUtil.isEmpty(mOurBlockId)) {
            builder.setBlockId(mOurBlockId);
        }
        ReportHelper.getInstance().reportVideo(builder);
    }

    private class VideoAdListener implements RewardedVideoAdListener {

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.i(TAG, "#onAdLoaded : " + ad);
            mStatusCode = 2;
            reportEvent("04");
            if (adEventListener != null) {
                adEventListener.onAdLoaded("");
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.i(TAG, "#onAdClicked : " + ad);
            reportEvent("06");
            if (adEventListener != null) {
                adEventListener.onVideoClicked(mOurBlockId);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            LogUtil.i(TAG, "#onError : " + ad
                    + ", ErrorCode=" + error.getErrorCode()
                    + ", ErrorMessage=" + error.getErrorMessage());
            mStatusCode = 4;
            if (adEventListener != null) {
                adEventListener.onAdLoadFailed(
                        mOurBlockId,
                        ValretixAdsError.THIRD_PARTY_ERROR,
                        error.getErrorMessage());
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LogUtil.i(TAG, "#onLoggingImpression : " + ad);
            reportEvent("05");
            if (adEventListener != null) {
                adEventListener.onVideoStarted(mOurBlockId, "Facebook");
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            LogUtil.i(TAG, "#onRewardedVideoCompleted : ");
            // Only records completion; the reward is decided later, when the ad is closed.
            canReward = true;
        }

        @Override
        public void onRewardedVideoClosed() {
            LogUtil.i(TAG, "#onRewardedVideoClosed : ");
            mStatusCode = 3;
            reportEvent("07");
            // The extra report and the reward flag depend on the order of events: if the user
            // closes before completion, canReward stays false, only the close event is reported,
            // and onVideoFinished receives false.
            if (canReward) {
                reportEvent("08");
            }
            if (adEventListener != null) {
                adEventListener.onVideoFinished(mOurBlockId, canReward);
                adEventListener.onUnlockPlatform(1);
            }
        }
    }
}
