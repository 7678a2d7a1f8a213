/*
 * Adapts the Youlan rewarded-video SDK to the platform's video interface. preload() checks that
 * the SDK class loads, records the activity, block id and listener, and posts two UI-thread tasks:
 * SDK setup first, then a fresh RewardedVideo that starts downloading. The inner VideoListener
 * receives SDK callbacks, updates mStatusCode, sends reports and notifies the VideoEventListener.
 * show() plays only after onAdReady has set the status to 2. closed() destroys the video, so each
 * show needs a new preload.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.youlan.youlansdk.AdManager;
import com.youlan.youlansdk.listeners.AdManagerListener;
import com.youlan.youlansdk.listeners.RewardedVideoListener;
import com.youlan.youlansdk.views.ad.RewardedVideo;

/**
 * Description : 有懒移动广告视频适配类
 */
public class YoulanVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_YoulanVideo";
    public static final String NAME = "Youlan";
    public static final String VERSION = "1.0.6";
    public static final String CLASS_NAME = "com.youlan.youlansdk.views.ad.RewardedVideo";

    /**
     * Set to 1 when preload starts, 2 on onAdReady, 3 on closed, and 4 for a null activity or a
     * failed load; show() accepts only 2.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private RewardedVideo mRewardedVideo;
    private String mBlockId;
    /**
     * Filled by show() and used as the block id in every later callback, so onVideoReady before
     * any show receives "".
     */
    private String mOurBlockId = "";
    private VideoEventListener mVideoEventListener;
    private boolean isReward = false; // 是否满足奖励条件
    private boolean isInit = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "YoulanVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * 有懒视频缓存
     */
    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, VideoEventListener videoEventListener) {
        try {
            // If the SDK class cannot be loaded, the exception path returns with mStatusCode
            // unchanged, so callers still see the old status.
            Class aClass = Class.forName(CLASS_NAME);
            if (aClass == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (activity == null) {
            mStatusCode = 4;
            return;
        }
        mActivity = activity;

        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }

        LogUtil.i(TAG, "YoulanVideo preload: " + mBlockId);
        // Status moves to 1 before the async load begins; it becomes 2 or 4 only when
        // VideoListener reports back.
        mStatusCode = 1;

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Both tasks are queued on the same UI thread in posting order, so the SDK client id and
        // init run before the RewardedVideo is built.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isInit) {
                    AdManager adManager = AdManager.getInstance();
                    // appkey is captured by the anonymous Runnable, which Java allows because the
                    // parameter is never reassigned.
                    AdManager.setClientId(appkey);

                    AdManager.setManagerListener(new AdManagerListener() {
                        @Override
                        public void initSuccess() {
                            LogUtil.d(TAG, "initSuccess");
                        }

                        @Override
                        public void initFailed() {
                            LogUtil.d(TAG, "initFailed");
                        }
                    });
                    adManager.init(mActivity);
                }
            }
        });

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A repeated preload destroys the previous video before replacing it, so only one
                // RewardedVideo is held at a time.
                if (mRewardedVideo != null) {
                    mRewardedVideo.onDestroy();
                    mRewardedVideo = null;
                }
                VideoListener listener = new VideoListener();
                mRewardedVideo = new RewardedVideo(mActivity); // 创建视频并传入上下文参数
                mRewardedVideo.setSize(1280, 720); // 要下载视频的宽高
                mRewardedVideo.setMnd(15);
                mRewardedVideo.setMxd(30);
                // mBlockId is read when this task runs, not when preload was called.
                mRewardedVideo.setAdSpaceId(mBlockId); // 媒体广告位
                mRewardedVideo.setListener(listener); // 设置视频广告监听
                mRewardedVideo.start(); // 开始下载
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "YoulanVideo show: " + blockId + "   " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // All three conditions are required: a created video, a ready callback (status 2) and the
        // SDK's own hasAd(); otherwise the call is a silent no-op.
        if (mRewardedVideo == null || mStatusCode != 2 || !mRewardedVideo.hasAd()) {
            return;
        }

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Playback is posted to the given activity's UI thread, and the show report has already
        // been sent by then.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mRewardedVideo.showAdActivity();
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * These lifecycle forwards do nothing until preload has created a video.
     */
    public void onResume() {
        if (mRewardedVideo != null) {
            mRewardedVideo.onResume();
        }
    }

    public void onPause() {
        if (mRewardedVideo != null) {
            mRewardedVideo.onPause();
        }
    }

    public void onDestroy() {
        if (mRewardedVideo != null) {
            mRewardedVideo.onDestroy();
        }
    }

    /**
     * These SDK callbacks drive mStatusCode and the reports. isReward is set in finished() and
     * read and reset in closed().
     */
    private class VideoListener implements RewardedVideoListener {

        @Override
        public void finished() { // 视频播放完成的回调
            LogUtil.d(TAG, "finished");
            // Only marks eligibility; the reward is reported and passed on in closed().
            isReward = true;
        }

        @Override
        public void wasSuccessfulView() {
            LogUtil.d(TAG, "wasSuccessfulView");
        }

        @Override
        public void onPlayStarted(int dType, boolean replay) {
            LogUtil.d(TAG, "onPlayStarted: " + dType + "   " + replay);

            // A replay repeats neither the start report nor onVideoStarted, so each shown ad
            // produces one start event.
            if (!replay) { // 仅首次播放时上报

                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
            }
        }

        @Override
        public void onAdReady() { // 视频缓存成功的回调
            LogUtil.d(TAG, "onAdReady");
            // This is the only place status becomes 2, which is what show() checks.
            mStatusCode = 2;

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void failed(String s) { // 视频缓存失败的回调
            LogUtil.d(TAG, "failed: " + s);

            mStatusCode = 4;
            if (mVideoEventListener != null) {
                // Every SDK load failure is mapped to INTERNAL_ERROR, with the SDK's message
                // passed through as the detail.
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
            }
        }

        @Override
        public void closed() { // 关闭视频广告的回调
            LogUtil.d(TAG, "closed");

            // Completion is handled here, whether or not a landing page was opened. Status becomes
            // 3 and the video is destroyed and nulled, so show() refuses until the next preload.
            mStatusCode = 3;

            if (mRewardedVideo != null) {
                mRewardedVideo.onDestroy();
                mRewardedVideo = null;
            }

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            // The reward report is sent only after the close report, and only if finished() ran
            // during this showing.
            if (isReward) {
                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder1);
            }

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            // Reset after notifying the listener, so the next showing starts unrewarded.
            isReward = false;
        }

        @Override
        public void browserClosed() { // 用户点击end-card后关闭落地页之后的回调
            LogUtil.d(TAG, "browserClosed");
        }
    }
}
