/*
 * Adapts AppLovin incentivized interstitials to the video listener. preload initializes the SDK
 * and creates the interstitial only once, then preloads an ad on every call, with statusCode 1
 * while loading, 2 on receipt and 4 on failure. show, on the UI thread, plays only when the
 * interstitial says an ad is ready and wires reward, playback, display and click listeners.
 * Playback start sets 3, playback end records whether the video was fully watched, and hiding the
 * ad sets the status from readiness, sends the reward report and calls onVideoFinished, so
 * isReward passes from the playback listener to the display listener.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.Map;

public class ApplovinVideo extends BaseVideoPlatform {

    public static final String NAME = "Applovin";
    public static final String VERSION = "7.3.1";
    public static final String CLASS_NAME = "com.applovin.sdk.AppLovinAd";
    private static final String TAG = "ValretixAds_ApplovinVideo";

    private Context mContext;
    private VideoEventListener mVideoEventListener;
    /**
     * Per instance: 0 before preload, 1 while loading, 2 when an ad was received or is still ready
     * after a hide, 3 while playing or when none is ready after a hide, 4 after a load failure.
     */
    private int statusCode = 0;
    //实例化AppLovinIncentivizedInterstitial
    private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial = null;
    //判断是否播放完成
    public boolean isReward = false;

    /**
     * Only show sets this, so onVideoReady and onVideoFailed from a preload before the first show
     * carry an empty block id.
     */
    private String mOurBlockId = "";


    @Override
    public void preload(final Activity activity, String appkey, String blockId,
                        String appSecret, VideoEventListener videoEventListener) {
        try {
            // This branch only logs and preload goes on; a class that cannot be loaded arrives as
            // an exception, and the catch below then returns.
            if(Class.forName(CLASS_NAME) == null) {
                LogUtil.e(TAG, "Applovin is not exist!");
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Applovin preload: " + activity + " " + appkey + " " + blockId + " " + appSecret);
        if(mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // A null listener keeps the one from an earlier preload.
        if(videoEventListener !=null){
            mVideoEventListener = videoEventListener;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // SDK initialization and interstitial creation happen only when no interstitial exists, so
        // later preloads skip both.
        if(appLovinIncentivizedInterstitial == null) {
            AppLovinSdk.initializeSdk(activity.getApplicationContext());
            appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
        }
        // Set on every preload, even when an ad was already ready, and stays 1 until the load
        // listener answers.
        statusCode = 1;

        appLovinIncentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void failedToReceiveAd(int errorCode) {
                //加载插屏发生错误回调
                LogUtil.d(TAG, "failedToReceiveAd: " + errorCode);
                statusCode = 4;
                if(mVideoEventListener!=null){
                    // The SDK error code goes only into the message; for example an errorCode of 5
                    // gives "code:5" with INTERNAL_ERROR.
                    mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:"+ errorCode);
                }
            }

            @Override
            public void adReceived(AppLovinAd appLovinAd) {

                //加载插屏成功回调
                LogUtil.d(TAG, "adReceived: " + appLovinAd);
                // Readiness here is shown only by statusCode and onVideoReady; show checks the
                // interstitial itself instead.
                statusCode = 2;

                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if(mVideoEventListener!=null){
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {

        LogUtil.i(TAG, "Applovin show: " + activity + " " + ourBlockId);
        // An empty ourBlockId keeps the earlier id for the reports and listener calls of this
        // show.
        if(!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(appLovinIncentivizedInterstitial != null) {

                    // Readiness is asked of the interstitial, not taken from statusCode, so a
                    // status of 2 alone does not make show play.
                    if(appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {

                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("14")
                                .setBlockId(mOurBlockId)
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);

                        // Four listeners are passed in order: reward, playback, display and click.
                        // The reward callbacks are all empty, so the reward depends only on the
                        // playback listener.
                        appLovinIncentivizedInterstitial.show(activity, new AppLovinAdRewardListener() {
                            //广告激励回调接口
                            @Override
                            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

                            }
                            @Override
                            public void userRewardVerified(AppLovinAd appLovinAd, Map response) {

                            }
                            @Override
                            public void userOverQuota(AppLovinAd appLovinAd, Map response) {

                            }
                            @Override
                            public void userRewardRejected(AppLovinAd appLovinAd, Map response) {

                            }
                            @Override
                            public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {

                            }
                        }, new AppLovinAdVideoPlaybackListener() {

                            @Override
                            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                                //视频即将结束时回调，appLovinAd:完成的广告，percentViewed:完成广告的百分比，fullyWatched:是否完全播放
                                LogUtil.d(TAG, "videoPlaybackEnded: " +appLovinAd + "   "+ percentViewed+"   " + fullyWatched);
                                // "07" is sent on every playback end, whether the video was
                                // watched fully or not.
                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                        .setEventType("07")
                                        .setBlockId(mOurBlockId)
                                        .setDspId(NAME)
                                        .setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder);

                                // Only a playback watched to the end counts as rewarded. The
                                // percentage only goes to the log.
                                isReward = fullyWatched;
                            }

                            @Override
                            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                                //视频刚开始播放时回调,开始播放时的回调，第一帧播出时
                                LogUtil.d(TAG, "videoPlaybackBegan: " + appLovinAd);
                                // 3 is set on the first frame, before the listener's
                                // onVideoStarted.
                                statusCode = 3;

                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                        .setEventType("05")
                                        .setBlockId(mOurBlockId)
                                        .setDspId(NAME)
                                        .setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder);
                                if(mVideoEventListener!=null){
                                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                                }
                            }

                        }, new AppLovinAdDisplayListener() {
                            //插屏播放流程监听
                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                //广告隐藏时回调,插屏完全隐藏时的回调，完全关闭之后
                                LogUtil.d(TAG, "adHidden: " + appLovinAd);

                                // After a hide the status follows the interstitial's own
                                // readiness: 2 if another ad is ready, otherwise 3 until a new
                                // preload.
                                if (appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
                                    statusCode = 2;
                                } else {
                                    statusCode = 3;
                                }
                                if(mVideoEventListener!=null){

                                    // The "08" report is sent only when a listener is set, and
                                    // only after a playback was watched to the end.
                                    if(isReward) {
                                        ReportHelper.Builder builder2 = new ReportHelper.Builder()
                                                .setEventType("08")
                                                .setBlockId(mOurBlockId)
                                                .setDspId(NAME)
                                                .setDspVersion(VERSION);
                                        ReportHelper.getInstance().reportVideo(builder2);
                                    }

                                    // For example, a playback that ended with fullyWatched false
                                    // sends "07" but no "08" and gives onVideoFinished(id, false);
                                    // a fully watched one adds "08" and gives true.
                                    mVideoEventListener.onVideoFinished(mOurBlockId, isReward);

                                }

                                // Cleared even when no listener is set, so the next show starts
                                // unrewarded.
                                isReward = false;
                            }
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {
                                //广告显示时回调
                                LogUtil.d(TAG, "adDisplayed: " + appLovinAd);

                            }
                        }, new AppLovinAdClickListener() {
                            @Override
                            public void adClicked(AppLovinAd appLovinAd) {
                                //广告点击回调
                                LogUtil.d(TAG, "adClicked: " + appLovinAd);

                                // A click is reported and passed on, and changes neither the
                                // status nor the reward flag.
                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                        .setEventType("06")
                                        .setBlockId(mOurBlockId)
                                        .setDspId(NAME)
                                        .setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder);
                                if(mVideoEventListener!=null){
                                    mVideoEventListener.onVideoClick(mOurBlockId);
                                }

                            }
                        });

                    } else {
                        //TODO:没有广告就没有回调，无法通知上游
                    }
                }
                //TODO:没有初始化也没有回调，无法通知上游
            }
        });
    }

    @Override
    public int getStatusCode() {
        // Returns this instance's own status, which only preload and the show callbacks change.
        LogUtil.i(TAG, "Applovin getStatusCode: "+ statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        return new String[] {
                "android.permission.INTERNET",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NETWORK_STATE"
        };
    }

    @Override
    public boolean dependOnGoogleService() {
        return true;
    }

}
