package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * Supersonic 激励视频
 */
public class IronSourceVideo extends BaseVideoPlatform {

    /**
     * NAME is sent as the DSP id on every report and passed to onVideoStarted. VERSION goes with
     * it as the DSP version.
     */
    public static final String NAME = "Supersonic";
    public static final String VERSION = "6.7.3";
    public static final String CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    private static final String TAG = "ValretixAds_IronSourceVideo";

    private IronSourceVideoListener mIronSourceVideoListener;
    private VideoEventListener mVideoEventListener;
    private Activity mActivity;
    private Context mContext;
    /**
     * Preload sets this to 1. It becomes 2 when the SDK reports a video available or already holds
     * one at setup (1 again when a ready video stops being available), 3 when an ad opens and 4
     * when showing fails. getStatusCode returns it unchanged.
     */
    private int mStatusCode = 0;
    private String mOurBlockId = "";
    /**
     * The reward callback sets this, and the close callback reads and then clears it, so a reward
     * from one showing never carries into the next.
     */
    private boolean isReward = false;
    /**
     * "userId" marks that no advertiser id has been fetched yet. Preload starts the lookup only
     * while this value is still held.
     */
    private volatile String adId = "userId";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "IronSourceVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret,
            VideoEventListener listener) {
        try {
            // Class.forName throws when the SDK is not on the classpath. The catch then returns,
            // so preload does nothing and no event is reported.
            Class<?> forName = Class.forName(CLASS_NAME);
            if (forName == null) {
                LogUtil.e(TAG, "IronSourceVideo is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "IronSourceVideo preload: activity-->" + activity + " appkey-->" + appkey);
        // A null listener keeps the one from an earlier preload.
        if (listener != null) {
            mVideoEventListener = listener;
        }
        mActivity = activity;
        // Only the first activity's application context is kept.
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
        // 事件上报
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // 初始化Supersonic视频播放
        mStatusCode = 1;
        // The user id and listener are registered before init, all on the UI thread.
        final Runnable setup = new Runnable() {
            @Override
            public void run() {
                // SDK setup happens once per instance. Later preloads only update the activity and
                // listener, and a different appkey never reaches init.
                if (mIronSourceVideoListener == null) {
                    mIronSourceVideoListener = new IronSourceVideoListener();
                    // 设置userId
                    IronSource.setUserId(adId);
                    IronSource.setRewardedVideoListener(mIronSourceVideoListener);
                    // 初始化
                    IronSource.init(mActivity, appkey);
                    // A video the SDK already holds is ready at once: an SDK started earlier (by
                    // the interstitial adapter) reported it before this listener was set and
                    // ignores this init.
                    if (IronSource.isRewardedVideoAvailable()) {
                        mStatusCode = 2;
                    }
                }
            }
        };
        if ("userId".equals(adId)) {
            // The advertiser id lookup runs on a worker thread, which then posts the setup, so
            // setUserId gets the fetched id ("userId" only when the lookup fails).
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adId = IronSource.getAdvertiserId(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(setup);
                }
            }).start();
        } else {
            activity.runOnUiThread(setup);
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "IronSourceVideo show: " + activity + " " + ourBlockId);

        if (activity != null) {
            mActivity = activity;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // If no video is available, show returns silently without reporting or calling the
        // listener.
        if (IronSource.isRewardedVideoAvailable()) {
            // 事件上报
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            IronSource.showRewardedVideo();
        }
    }

    /**
     * These forward the host lifecycle using the activity from the latest preload or show.
     */
    public void onResume() {
        IronSource.onResume(mActivity);
    }

    public void onPause() {
        IronSource.onPause(mActivity);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }


    /**
     * This listener maps the SDK's rewarded-video callbacks to report events and
     * VideoEventListener calls. All of them are tagged with the last non-empty ourBlockId passed
     * to show.
     */
    private class IronSourceVideoListener implements RewardedVideoListener {
        @Override
        //Invoked when the RewardedVideo ad view has opened.
        public void onRewardedVideoAdOpened() {
            LogUtil.d(TAG, "onRewardedVideoAdOpened");
            mStatusCode = 3;
            // 事件上报
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        //Invoked when the RewardedVideo ad view is about to be closed.
        public void onRewardedVideoAdClosed() {
            LogUtil.d(TAG, "onRewardedVideoAdClosed");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            // The 08 event is sent only when the reward callback fired before close. isReward is
            // then cleared so the next showing starts without a reward.
            if (isReward) {
                ReportHelper.Builder builder2 = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder2);
            }
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        //Invoked when there is a change in the ad availability status.
        //@param - available - true when rewarded videos are available.
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            LogUtil.d(TAG, "onRewardedVideoAvailabilityChanged: " + available);
            // Losing availability takes a ready status back to 1 until the SDK has a video again.
            if (available) {
                mStatusCode = 2;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (null != mVideoEventListener) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            } else if (mStatusCode == 2) {
                mStatusCode = 1;
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            LogUtil.d(TAG, "onRewardedVideoAdStarted");
        }

        @Override
        public void onRewardedVideoAdEnded() {
            LogUtil.d(TAG, "onRewardedVideoAdEnded");
        }

        @Override
        // Invoked when the user completed the video and should be rewarded.
        public void onRewardedVideoAdRewarded(Placement placement) {
            LogUtil.d(TAG, "onRewardedVideoAdRewarded: " + placement);
            // This only records the reward. The event and onVideoFinished wait for the close
            // callback.
            isReward = true;
        }

        @Override
        //Invoked when the video ad fails to show.
        //@param IronSourceError - An object which represents the reason of
        // showRewardedVideo failure.
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            LogUtil.d(TAG, "onRewardedVideoAdShowFailed: " + ironSourceError.getErrorCode() + " message:" +
                    ironSourceError.getErrorMessage());
            // A show failure reaches the listener as INTERNAL_ERROR, with the SDK error code and
            // message folded into the text.
            mStatusCode = 4;
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "code:" + ironSourceError.getErrorCode() + "   message:" + ironSourceError.getErrorMessage());
            }
        }

        @Override
        //Invoked when the rewarded video ad is clicked.
        public void onRewardedVideoAdClicked(Placement placement) {
            LogUtil.d(TAG, "onRewardedVideoAdClicked: " + placement);
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

    }
}
