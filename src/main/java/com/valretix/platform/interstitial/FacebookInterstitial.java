/*
 * Wraps the InterstitialAd of the Facebook ads SDK as an interstitial platform. preload checks the
 * SDK class, keeps the application context and block id, sends a report, and then on the UI thread
 * either creates the single ad object with its listener and starts a load, or, when that object
 * exists, reloads only if it holds no loaded ad. show, on the UI thread, reports and shows the ad
 * only when it is loaded. The listener maintains the statusCode read by getStatusCode: 1 while
 * loading, 2 when loaded, 3 when displayed, 4 on error, and 2 or 3 after dismissal.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.network.ReportHelper.Builder;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

public class FacebookInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_FacebookInterstitial";

    public static final String NAME = "Facebook";
    public static final String CLASS_NAME = "com.facebook.ads.InterstitialAd";
    public static final String VERSION = "4.13.2";

    private Context mContext;

    private int statusCode = 0;

    /**
     * Created by the first preload whose UI-thread step runs and reused afterwards, so its
     * placement id and callbacks come from that preload.
     */
    private InterstitialAd mInterstitialAd = null;

    private String mOurBlockId = "";

    /**
     * 预加载插屏广告物料
     */
    @Override
    public void preload(Activity activity, String appId, final String unitId, String appKey, String ourBlockId, final InterstitialAdEventListener listener) {
        // 校验当前是否有接入相关的sdk
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (null == clazz) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Set only once; later preloads keep the first application context.
        if (null == mContext) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, "Facebook preload: " + unitId + " " + ourBlockId);
        // Unlike the load itself, this report is sent on the calling thread, and it is sent even
        // when the UI-thread step starts no load because an ad is already loaded.
        Builder adv = new Builder()
                .setEventType("03").setDspId("Facebook")
                .setDspVersion("4.13.2").setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(adv);//上报拉取
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mInterstitialAd) {
                    mInterstitialAd = new InterstitialAd(mContext, unitId);
                    // These callbacks close over this call's listener parameter, not a field, so a
                    // later preload with another listener does not change who receives these
                    // events.
                    mInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            LogUtil.d(TAG, "onInterstitialDisplayed: " + ad);
                            statusCode = 3;
                            Builder adv = new Builder()
                                    .setEventType("05").setDspId("Facebook")
                                    .setDspVersion("4.13.2").setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(adv);//上报展示
                            if (listener != null) {
                                listener.onAdShow(mOurBlockId, "Facebook");
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            LogUtil.d(TAG, "onInterstitialDismissed: " + ad);
                            // The report is sent before the status changes. For example, after
                            // dismissal with no further ad loaded, isAdLoaded() is false and the
                            // status becomes 3, so the next preload takes the else branch, sets 1
                            // and loads again.
                            Builder adv = new Builder()
                                    .setEventType("07").setDspId("Facebook")
                                    .setDspVersion("4.13.2").setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(adv);//上报关闭
                            // 关闭广告后如果内部有缓存则认为是已加载状态
                            statusCode = mInterstitialAd.isAdLoaded() ? 2 : 3;
                            if (listener != null) {
                                listener.onAdClose(mOurBlockId);
                            }
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            LogUtil.d(TAG, "onError: " + ad.getPlacementId() + " " + adError.getErrorMessage());
                            statusCode = 4;
                            if (listener != null) {
                                // Code and message are joined into one text, for example code 5
                                // with message "timeout" gives "code:5   message:timeout".
                                listener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + adError.getErrorCode() + "   message:" + adError.getErrorMessage());
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            LogUtil.d(TAG, "onAdLoaded: " + ad);
                            statusCode = 2;
                            Builder adv = new Builder()
                                    .setEventType("04").setDspId("Facebook")
                                    .setDspVersion("4.13.2").setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(adv);//上报拉取成功
                            if (listener != null) {
                                listener.onCacheReady(mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            LogUtil.d(TAG, "onAdClicked: " + ad);
                            Builder adv = new Builder()
                                    .setEventType("06").setDspId("Facebook")
                                    .setDspVersion("4.13.2").setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(adv);//上报点击
                            if (listener != null) {
                                listener.onAdClick(mOurBlockId);
                            }
                        }


                    });
                    // Set before loadAd so a caller polling the status sees 1 until onAdLoaded or
                    // onError runs.
                    statusCode = 1;
                    mInterstitialAd.loadAd();
                } else {
                    // Reloads only when nothing is loaded, so a preload while an ad waits keeps
                    // status 2 and starts no new request.
                    if (!mInterstitialAd.isAdLoaded()) {
                        statusCode = 1;
                        mInterstitialAd.loadAd();
                    }
                }
            }
        });
    }

    /**
     * 展示插屏广告
     */
    @Override
    public void show(final Activity activity, String placementId, String ourBlockId) {
        LogUtil.i(TAG, "Facebook show: " + activity + " " + placementId + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a loaded ad is shown; otherwise nothing is reported, and any exception
                    // from these calls is printed and dropped by the catch below.
                    if (null != mInterstitialAd && mInterstitialAd.isAdLoaded()) {
                        Builder adv = new Builder()
                                .setEventType("14").setDspId("Facebook")
                                .setDspVersion("4.13.2").setBlockId(mOurBlockId);
                        ReportHelper.getInstance().reportInterstitial(adv);//上报尝试展示（准备展示）
                        mInterstitialAd.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 返回当前广告加载的内部状态
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        // The block id only decides whether to log; the returned status is shared by all block
        // ids.
        if (null != ourBlockId) {
            LogUtil.i(TAG, "Facebook getStatusCode: " + ourBlockId + " " + statusCode);
        }
        return statusCode;
    }
}
