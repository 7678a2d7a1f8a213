/*
 * Adapts AdColony rewarded interstitials to the video listener. preload checks that the SDK class
 * loads, stores the activity and listener, and then on the UI thread configures AdColony, installs
 * a reward listener and requests an interstitial for the zone. The fill, no-fill, open and expiry
 * callbacks move the shared static statusCode and notify the listener. show plays the held ad only
 * when statusCode is 2 and otherwise calls onPlayFailed; the reward listener closes the flow,
 * reporting and calling onVideoFinished when the rewarded zone matches mBlockId.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

public class AdcolonyVideo extends BaseVideoPlatform {

    public static final String NAME = "Adcolony";
    public static final String VERSION = "3.2.0";
    public static final String CLASS_NAME = "com.adcolony.sdk.AdColony";
    private static final String TAG = "ValretixAds_AdcolonyVideo";

    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    /**
     * Set by preload and again by show, and compared with the zone of each reward to decide
     * whether it counts.
     */
    private String mBlockId;
    /**
     * Only show sets this, so callbacks that fire after preload but before the first show, such as
     * onVideoReady or a no-fill, carry an empty block id.
     */
    private String mOurBlockId = "";
    /**
     * Static, so every instance and outside code share one value. It is 0 until preload, 1 after
     * configure or once the held ad expires, 2 when a request fills, and 3 on no-fill or once an
     * ad opens. show only plays on 2.
     */
    public static int statusCode = 0;


    // 实例化AdColonyInterstitial对象
    private AdColonyInterstitial mAd;
    // 广告页面的可选配置项
    private AdColonyAdOptions adOptions;
    //判断是否播放完成
    public boolean isReward = false;

    @Override
    public void preload(final Activity activity, final String appkey, final String blockId, String appSecret,
                        VideoEventListener videoEventListener) {
        try {
            // A class that cannot be loaded arrives as an exception rather than null, and the
            // catch below then ends preload before anything is stored.
            if(Class.forName(CLASS_NAME) == null) {
                LogUtil.e(TAG, "Adcolony is not exist!");
                return;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        // A null listener keeps the one from an earlier preload.
        if(videoEventListener !=null){
            mVideoEventListener = videoEventListener;
        }
        // The activity is replaced on every call, while the application context is taken from the
        // first one only.
        mActivity = activity;
        if(mContext == null) {
            mContext = mActivity.getApplicationContext();
        }

        if(!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        // Configuration, listener setup and the ad request all run on the UI thread, after preload
        // itself has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LogUtil.i(TAG, "AdColony preload: " + appkey + " blockId-->" + blockId);
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("03")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);


                // The device id from ContextUtil is passed to AdColony as the user id.
                AdColonyAppOptions appOptions = new AdColonyAppOptions().setUserID(ContextUtil.getDeviceId(mActivity.getApplicationContext()));

                // The blockId is passed to configure as the zone id, the same zone that is
                // requested below.
                AdColony.configure(mActivity, appOptions, appkey, blockId);

                // 1 means configured and waiting for a fill; a no-fill or fill will follow from
                // the request below.
                statusCode = 1;

                // gets reward data from AdColony servers
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    @Override
                    public void onReward(AdColonyReward adColonyReward) {

                        // A null reward or null mBlockId leaves isReward false from its reset. For
                        // example, a reward for zone A while mBlockId is B gives false, so only
                        // the "07" report is sent.
                        if(adColonyReward !=null && mBlockId!=null) {
                            isReward = mBlockId.equals(adColonyReward.getZoneID());
                        }

                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("07")
                                .setBlockId(mOurBlockId)
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);

                        // onVideoFinished is only called from inside this branch, so it always
                        // receives true; an unmatched reward reaches the listener as no call at
                        // all.
                        if(isReward) {
                            ReportHelper.Builder builder2 = new ReportHelper.Builder()
                                    .setEventType("08")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder2);

                            if(mVideoEventListener!=null){
                                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                            }
                        }

                        isReward = false;
                    }
                });

                //创建广告展示的配置项对象
                adOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);

                // 开始请求blockId对应的广告位的广告
                AdColony.requestInterstitial(blockId, new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial ad) {
                        LogUtil.d(TAG, "onRequestFilled");

                        // Storing the ad and setting 2 together are what let show play it.
                        mAd = ad;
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
                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        //请求没有被成功响应 ,没有填充的回调
                        LogUtil.d(TAG, "onRequestNotFilled");
                        // A no-fill sets 3 and reaches the listener as a load failure.
                        statusCode = 3;
                        callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "No ad filled.");

                    }
                    @Override
                    public void onOpened(AdColonyInterstitial ad) {
                        LogUtil.d(TAG, "onOpened");
                        // Setting 3 on open means a second show fails with onPlayFailed until a
                        // new fill arrives; only an expiry requests a new ad here.
                        statusCode = 3;
                        ReportHelper.Builder builder2 = new ReportHelper.Builder()
                                .setEventType("05")
                                .setBlockId(mOurBlockId)
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder2);
                        if(mVideoEventListener!=null){
                            mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                        }
                    }
                    @Override
                    public void onExpiring(AdColonyInterstitial ad) {
                        //插屏广告过期时的回调，可以再次请求去预缓存下一个插屏广告
                        // The expired ad is no longer shown: loading until the new fill.
                        statusCode = 1;
                        // Passing this listener again means the new fill or no-fill is handled by
                        // these same callbacks.
                        AdColony.requestInterstitial(mBlockId, this, adOptions);
                    }
                }, adOptions);
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "AdColony show: " + blockId + " " + ourBlockId + "   " + mBlockId);

        // The ids are updated before the status check, so even a failed show changes the ids later
        // reward matching and reports use.
        if(!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if(!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        // Both checks are needed: the status is static and shared, while mAd belongs to this
        // instance.
        if(statusCode == 2 && mAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An exception from mAd.show is only printed, the listener is not told, and
                    // the "14" report is skipped because it comes after the show call.
                    try{
                        mAd.show();
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("14")
                                .setBlockId(mOurBlockId)
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                    }catch(Exception e){
                        e.printStackTrace();
                    }


                }
            });
        } else {
            // The failure is reported at once on the caller's thread, not on the UI thread.
            LogUtil.i(TAG, "AdColony not cache ready!");
            if(mVideoEventListener!=null){
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[] {
                "android.permission.INTERNET",
                "android.permission.VIBRATE",
                "android.permission.ACCESS_NETWORK_STATE"
        };
    }

    @Override
    public boolean dependOnGoogleService() {
        return true;
    }

    @Override
    public int getStatusCode() {
        // Reads the static field, so every instance reports the same value.
        LogUtil.i(TAG, "Adcolony getStatusCode: "+statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

}
