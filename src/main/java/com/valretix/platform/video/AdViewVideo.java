/*
 * Adapts a third-party rewarded video SDK to the platform's video interface. preload checks its
 * inputs, then builds the SDK manager on the UI thread with an inner listener, and show plays the
 * video. The listener's callbacks move a shared status code through the ready, playing and failed
 * states and forward results to the VideoEventListener that preload stored. show must follow
 * preload, because it needs the manager that preload creates. Each step also sends a numbered
 * report event, tagged with the block id that show records.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.kuaiyou.loader.AdViewVideoManager;
import com.kuaiyou.loader.loaderInterface.AdViewVideoListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.LogMsgConstants;

/**
 *   desc: adview video
 */
public class AdViewVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_" + AdViewVideo.class.getSimpleName();
    public static final String NAME = "Adview";
    public static final String VERSION = "4.0.0";
    private AdViewVideoManager mAdViewVideoManager;
    /**
     * Stays 0 until preload's UI task runs. It becomes 1 when the manager is built, 2 when the
     * video is ready, 3 when playback starts (or at close after ready), and 4 on any input, load
     * or play failure.
     */
    private int mStatusCode = 0;
    /**
     * Replaced on each preload, so show and the SDK callbacks report to whichever listener the
     * latest preload passed.
     */
    private VideoEventListener mVideoEventListener;
    private AdViewListenerImpl mAdViewListener;
    /**
     * Only show assigns this, so before the first show it stays empty: load callbacks get an empty
     * id and reports omit the block id.
     */
    private String mOurBlockId = "";
    /**
     * Set when the SDK reports the video finished, read and cleared at close.
     */
    private boolean isReward = false;


    /**
     * constructor
     */
    public AdViewVideo(String valretixAppkey, String valretixBlockId,  String configJsonStr, int configJsonVersion) {
        super(valretixAppkey, valretixBlockId, configJsonStr, configJsonVersion);
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Checks blockId, then appkey, then activity, and stops at the first one missing with status 4
     * and a load-failed callback. Only when all three pass is "03" reported and the manager
     * created.
     */
    @Override
    public void preload(final Activity activity, final String appkey, final String blockId,String nativeParams, VideoEventListener videoEventListener) {
        LogUtil.i(TAG, "preload adView : [appKey=" + appkey + ",blockId=" + blockId + "]");
        // Stored before validation, so even a failed preload reaches the caller's listener.
        mVideoEventListener = videoEventListener;
        if (TextUtils.isEmpty(blockId)) {
            mStatusCode = 4;
            String message = LogMsgConstants.getParameterEmptyLogger("blockId");
            LogUtil.w(TAG, message);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.CONFIG_ERROR,message);
            return;
        }
        if (TextUtils.isEmpty(appkey)) {
            mStatusCode = 4;
            String message = LogMsgConstants.getParameterEmptyLogger("appKey");
            LogUtil.w(TAG, message);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.CONFIG_ERROR,message);
            return;
        }
        if (activity == null) {
            mStatusCode = 4;
            String message = LogMsgConstants.getParameterEmptyLogger("activity");
            LogUtil.w(TAG, message);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INVALID_ARGUMENT,message);
            return;
        }
        reportEvent("03");
        // Created once and reused across preloads, so callbacks from every manager update this
        // object's shared state.
        if(mAdViewListener == null) {
            mAdViewListener = new AdViewListenerImpl();
        }
        // The manager is built on the UI thread and preload returns before that task runs, so the
        // manager may still be null right after the call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusCode = 1;
                mAdViewVideoManager = new AdViewVideoManager(activity, appkey, blockId, mAdViewListener, false);
                mAdViewVideoManager.setVideoOrientation(7);
            }
        });
    }

    @Override
    public void show(final Activity activity, String thirdPartyBlockId, final String blockId) {
        LogUtil.i(TAG, "AdviewVideo show: " + blockId);
        mOurBlockId = blockId;
        // "14" is reported even when the manager is missing; "05" is sent only once play is
        // actually scheduled.
        reportEvent("14");
        // Null if preload never got past validation or its UI-thread task has not run yet.
        if(mAdViewVideoManager == null) {
            callbackPlayFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INTERNAL_ERROR,"video manager is null");
            return;
        }
        reportEvent("05");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdViewVideoManager.playVideo(activity);
                // onVideoStarted fires right after playVideo is requested, not from the SDK's own
                // start callback.
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(mOurBlockId,NAME);
                }
            }
        });
    }

    private class AdViewListenerImpl implements AdViewVideoListener {

        @Override
        public void onFailedReceivedVideo(String s) {
            LogUtil.w(TAG, "onFailedReceivedVideo : " + s);
            mStatusCode = 4;
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INTERNAL_ERROR,s);
        }

        @Override
        public void onPlayedError(String s) {
            LogUtil.w(TAG, "onPlayedError");
            mStatusCode = 4;
            callbackPlayFailed(mVideoEventListener,mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
        }

        @Override
        public void onReceivedVideo(String s) {
            LogUtil.v(TAG,"OnReceivedVideo");
        }

        @Override
        public void onVideoClosed() {
            LogUtil.i(TAG, "onVideoClosed");
            // Only a ready video moves to 3 here; a failed status of 4 is left as it is.
            if (mStatusCode == 2) {
                mStatusCode = 3;
            }
            // A close counts as rewarded only after the video finished: only then is "08" sent and
            // onVideoFinished given true.
            if (isReward) {
                reportEvent("08");
            }
            reportEvent("07");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            // Cleared so that the next close counts as rewarded only if that video also finishes.
            isReward = false;
        }

        @Override
        public void onVideoFinished() {
            LogUtil.v(TAG, "onVideoFinished");
            // Only records the finish; the reward is reported when the video closes.
            isReward = true;
        }

        @Override
        public void onVideoReady() {
            LogUtil.i(TAG, "onVideoReady");
            mStatusCode = 2;
            // Load success is signalled here, not in onReceivedVideo, which only logs.
            reportEvent("04");
            if(mVideoEventListener != null) {
                mVideoEventListener.onAdLoaded(mOurBlockId);
            }
        }

        @Override
        public void onVideoStartPlayed() {
            LogUtil.i(TAG, "onVideoStartPlayer");
            mStatusCode = 3;
        }
    }

    /**
     * 上报事件
     */
    private void reportEvent(String eventType) {
        // Every report carries the platform name and version. The block id is added only when it
        // is non-empty, so after show("x") reports include "x".
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(eventType).setDspId(NAME).setDspVersion(VERSION);
        if (!TextUtils.isEmpty(mOurBlockId)) {
            builder.setBlockId(mOurBlockId);
        }
        ReportHelper.getInstance().reportVideo(builder);
    }
}
