/*
 * Wraps the Yezi video SDK (ADSDK) as a BaseVideoPlatform. preload must run first: it stores the
 * activity and listener, sets up the SDK once, and either finds a ready ad or asks for one. show
 * plays only after the status reaches 2. The inner listener turns SDK callbacks into status codes,
 * ReportHelper events and VideoEventListener calls, sharing mStatusCode, mOurBlockId and isReward
 * with show. isReward carries a completed view from the completion callback to the close callback,
 * which reports it and then clears it.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.afk.client.ads.ADSDK;
import com.afk.client.ads.AYAdParams;
import com.afk.client.ads.AdEventListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

public class YeziVideo extends BaseVideoPlatform {
    public static final String NAME = "Yezi";
    public static final String VERSION = "3.4.6";
    public static final String CLASS_NAME = "com.afk.client.ads.ADSDK";
    private static final String TAG = "ValretixAds_YeziVideo";
    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private YeziAdEventListener mListener;
    private String mBlockId;
    /**
     * Starts at 0. preload sets 1, an ad found ready or cached sets 2, a started video sets 3, and
     * request, cache or playback errors set 4; show plays only at 2.
     */
    private int mStatusCode = 0;
    /**
     * Block id passed to show and attached to reports and listener calls; it stays "" until show
     * gets a non-empty one.
     */
    private String mOurBlockId = "";
    /**
     * Set when a video completes without look-back, read when the ad closes, then cleared.
     */
    private boolean isReward = false;

    /**
     * These lifecycle calls pass the activity from the last preload, so they rely on preload
     * having run.
     */
    public void onResume() {
        ADSDK.getInstance().onResume(mActivity);
    }

    public void onPause() {
        ADSDK.getInstance().onPause(mActivity);
    }

    public void onDestroy() {
        ADSDK.getInstance().release(mActivity);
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
    public void preload(Activity activity, String appkey, String blockId, String appSecret,
            VideoEventListener videoEventListener) {
        // If the SDK class is absent, Class.forName throws and preload returns before any field is
        // set, so on a first preload the status stays 0 and show never plays.
        try {
            Class<?> forName = Class.forName(CLASS_NAME);
            if (forName == null) {
                throw new RuntimeException("Yezi is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Yezi preload: " + activity + " " + appkey + " " + blockId);

        mVideoEventListener = videoEventListener;
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mBlockId = blockId;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status and SDK setup run on the UI thread, so a caller off that thread may still
                // read the old status right after preload returns.
                mStatusCode = 1;
                // mListener doubles as an init-once flag: a second preload skips init and keeps
                // the first app id, block id and listener, but still checks status and loads.
                if (mListener == null) {
                    ADSDK.getInstance().setDebug(false).setLogSwitch(true);
                    mListener = new YeziAdEventListener();
                    AYAdParams params = new AYAdParams();
                    params.setLogSwitch(true).setCloseShow(false).setmAppId(appkey).setmAdSlotId(blockId)
                            .setAdEventListener(mListener);
                    ADSDK.getInstance().init(mActivity, params);
                }
                // An ad the SDK already holds makes the status 2 at once without loading;
                // otherwise load is called and readiness comes later through onVideoCached.
                if (ADSDK.getInstance().getAdStatus(mActivity) == 2) {
                    mStatusCode = 2;
                } else {
                    ADSDK.getInstance().load(mActivity);
                }
            }
        });

    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.d(TAG, "Yezi show-->" + ourBlockId);

        // An empty ourBlockId keeps the id from the previous show.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // At any status other than 2 the call does nothing and no callback reports it.
        if (mStatusCode == 2) {
            // 事件上报
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ADSDK.getInstance().showAdVideo(activity);
                }
            });
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class YeziAdEventListener implements AdEventListener {

        public void onNetRequestError(String s) {
            LogUtil.d(TAG, "Yezi onNetRequestError-->" + s);
            mStatusCode = 4;
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
            }
        }

        public void onAdExist(boolean isAdExist, long code) {
            LogUtil.d(TAG, "Yezi onAdExist isAdExist-->" + isAdExist + " code-->" + code);
            // 事件上报
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        public void onVideoCached(boolean isCached) {
            if (isCached) {
                LogUtil.d(TAG, "Yezi video cache sucess");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (null != mVideoEventListener) {
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            } else {
                // A failed cache puts the status at 4, so show does nothing until a later preload
                // moves it on.
                mStatusCode = 4;
            }
        }

        public void onVideoError(String s) {
            LogUtil.d(TAG, "Yezi onVideoError-->" + s);
            mStatusCode = 4;

            if (null != mVideoEventListener) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        public void onVideoStart() {
            LogUtil.d(TAG, "Yezi onVideoStart-->");
            // Skipped once a completed video has set isReward, so a start callback arriving after
            // completion and before close reports neither 05 nor onVideoStarted; the first start
            // of a fresh show has isReward false and reports both.
            if (!isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (null != mVideoEventListener) {
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
            }
        }

        public void onDownloadStart() {
            LogUtil.d(TAG, "Yezi onDownloadStart");
        }

        public void onLandingPageClose(boolean b) {
            LogUtil.d(TAG, "Yezi onLandingPageClose-->" + b);
            // With isReward true, close reports 08 and then onVideoFinished(block, true); a video
            // closed before completion gets only onVideoFinished(block, false).
            if (isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            // Clearing here keeps the next show from inheriting a reward.
            isReward = false;
        }

        public void onVideoCompletion(boolean isLookBack) {
            LogUtil.d(TAG, "Yezi onVideoCompletion-->" + isLookBack);
            // A look-back completion (isLookBack true) leaves isReward as it was, while event 07
            // is reported either way.
            if (!isLookBack) {
                isReward = true;
            }
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        public void onVideoClose(int i) {
            LogUtil.d(TAG, "Yezi onVideoClose-->" + i);
            // isReward is kept, so a completed video closed here is reported rewarded, with 08.
            onLandingPageClose(false);
        }
    }
}
