/*
 * Adapts the CentrixLink SDK's shared instance to the platform's video interface. preload checks
 * that the SDK class is present, reports an event, and starts the SDK with an inner listener. show
 * plays only when mStatusCode is 2. The listener's callbacks update mStatusCode, send ReportHelper
 * events tagged with NAME and VERSION, and forward ready, start, finish, failure and click events
 * to the VideoEventListener given to preload. mOurBlockId is set by show and read by later
 * callbacks, so a callback before the first show carries the empty default. onDestroy unregisters
 * the listener and clears the SDK reference.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.Map;

/**
 * 直链通视频广告平台
 *
 */

public class CentrixLinkVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_CentrixLinkVideo";
    public static final String NAME = "CentrixLink";
    public static final String VERSION = "2.5.2";
    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";
    
    // 0 init, 1 loading, 2 cached, 3 not playable, 4 failed
    private int mStatusCode = 0;
    
    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private Centrixlink mCentrixlink;
    private CentrixLinkListener mCentrixLinkListener;
    private String mOurBlockId = "";
    private long startTime;
    
    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "CentrixLinkSDK getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockid, String appsecret,
            VideoEventListener videoEventListener) {
        // The SDK class is looked up by name first; if it is absent, Class.forName throws, the
        // exception is caught, and preload returns before any field is set or any event is
        // reported.
        try {
            Class<?> mClass = Class.forName(CLASS_NAME);
            if(mClass == null) {
                LogUtil.e(TAG, "CentrixLinkSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "CentrixLinkSDK preload: " + "activity-->" + activity + " appkey-->" + 
            appkey + " blockid-->" + blockid);

        mVideoEventListener = videoEventListener;
        mActivity = activity;
        // The application context is captured only on the first preload, while mActivity is
        // replaced on every call.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        // Event 03 is reported on every preload, before the first-call check, so each repeated
        // preload sends one.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // The SDK is started and the listener registered only on the first preload (and the first
        // after onDestroy). Later calls only refresh mStatusCode: 2 if an ad is playable, otherwise
        // 1. After the first call the status stays at 0 until centrixLinkAdPlayability reports.
        if (mCentrixlink == null) {
            // startWithAppID receives this call's activity, appkey and appsecret; blockid is only
            // logged and never reaches the SDK.
            mCentrixlink = Centrixlink.sharedInstance();
            mCentrixLinkListener = new CentrixLinkListener();
            mCentrixlink.startWithAppID(mActivity, appkey, appsecret);
            mCentrixlink.addEventListeners(mCentrixLinkListener);
        } else {
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "CentrixLinkSDK show: " + ourBlockId);
        // startTime is read only in centrixLinkVideoADDidShow, where the delay between show and
        // the SDK's did-show callback is logged.
        startTime = System.currentTimeMillis();
        // An empty or null ourBlockId keeps the previous id, so reports and callbacks go on using
        // the last non-empty one.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // At any status other than 2 the call does nothing: no report, no play and no failure
        // callback.
        if (mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mCentrixlink != null) {
                // Plays in the activity passed to show.
                mCentrixlink.playAD(activity);
            } else {
                // Reached when status is still 2 but onDestroy has cleared the SDK reference,
                // because onDestroy leaves mStatusCode unchanged; the listener hears a play
                // failure instead.
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(mOurBlockId);
                }
            }
        }
    }

    /**
     * This lifecycle hook and onPause have no work to do for this platform.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {
        // The shared instance is fetched here instead of using mCentrixlink, so the listener is
        // removed from it even when mCentrixlink is already null; the debug callback is cleared as
        // well.
        Centrixlink centrixlink = Centrixlink.sharedInstance();
        if (mCentrixLinkListener != null) {
            centrixlink.removeEventListeners(mCentrixLinkListener);
        }
        centrixlink.setDebugCallBack(null);
        // Cleared, so a later preload starts the SDK again and registers a new listener.
        this.mCentrixlink = null;
    }

    @Override
    public String[] requiredPermission() {
        // No extra Android permissions are requested for this platform.
        return new String[0];
    }

    /**
     * As an inner class, its callbacks read and write the outer instance's status, block id, start
     * time and event listener directly.
     */
    private class CentrixLinkListener implements CentrixlinkVideoADListener {

        public void centrixLinkAdPlayability(boolean centrixLinkHasPreloadAD) {
            LogUtil.d(TAG, "centrixLinkHasPreloadAD-->" + centrixLinkHasPreloadAD);
            // A playable ad sets status 2, notifies readiness and reports event 04; otherwise
            // status 3 blocks show until this callback, the close callback or a later preload sets
            // 2.
            if (centrixLinkHasPreloadAD) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            } else {
                mStatusCode = 3;
            }
        }

        public void centrixLinkVideoADWillShow(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADWillShow-->");
        }

        public void centrixLinkVideoADDidShow(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADDidShow-->");
            long time = System.currentTimeMillis()-startTime;
            LogUtil.d(TAG,"time------>" + time);
            // Status 3 after display means show will not play again until the close callback or a
            // preload finds another playable ad.
            mStatusCode = 3;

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

        public void centrixLinkVideoADClose(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADClose-->");

            // On close the SDK is asked again whether an ad is playable, so the next show can
            // proceed without a new preload.
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }

            // The reward flag comes from the map's playFinished entry. A finished play adds event
            // 08 before the event 07 that every close reports, and the same flag is passed to
            // onVideoFinished.
            boolean isReward = (Boolean) map.get("playFinished");
            if (isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
        }

        public void centrixLinkVideoADShowFail(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADShowFail-->" + map.get("error"));
            if (mVideoEventListener != null) {
                mStatusCode = 4;
                // The error entry is concatenated with an empty string, so a missing entry becomes
                // the text null.
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "" + map.get("error"));
            }
        }

        public void centrixLinkVideoADAction(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADAction-->");
            // Treated as a click: event 06 is reported, onVideoClick is forwarded, and the status
            // is left unchanged.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }
    }
}
