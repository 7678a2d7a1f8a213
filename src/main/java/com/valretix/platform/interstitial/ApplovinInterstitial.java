/*
 * Wraps the AppLovin SDK as an interstitial platform used in two steps. preload checks that the
 * SDK class can be loaded, then on the UI thread sends a report, stores the app listener, gets the
 * SDK instance, builds the display and click listeners once, and requests the next
 * interstitial-size ad, keeping it when it arrives. show, also on the UI thread, creates a dialog
 * in the given activity, attaches the stored listeners and renders the kept ad, so it needs a
 * successful preload first. A single statusCode field, read by getStatusCode, takes 1 on request,
 * 2 on receipt, 3 on display and 4 on failure, and every callback reads the shared block id and
 * listener fields.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.network.ReportHelper.Builder;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * 插屏广告
 */
public class ApplovinInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_ApplovinInterstitial";

    public static final String NAME = "Applovin";
    public static final String CLASS_NAME = "com.applovin.sdk.AppLovinSdk";
    public static final String VERSION = "7.3.1";

    private Context mContext;

    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Load state for the one ad this object tracks; it starts at 0 and is shared by every block
     * id, since getStatusCode ignores its argument.
     */
    private int statusCode = 0;

    private AppLovinInterstitialAdDialog appLovinInterstitialAdDialog = null;
    // Kept so that show() can set them on the dialog it creates.
    private AppLovinAdDisplayListener mAdDisplayListener = null;
    private AppLovinAdClickListener mAdClickListener = null;
    private AppLovinSdk mAppLovinSdk = null;
    /**
     * Last received ad, set only by adReceived and never cleared here, so show does nothing until
     * a load has succeeded.
     */
    private AppLovinAd mAppLovinAd = null;

    /**
     * Block id attached to every report and listener event; preload and show overwrite it only
     * with a non-empty value, so a null or empty id keeps the previous one, and it stays empty
     * until the first non-empty id arrives.
     */
    private String mOurBlockId = "";

    /**
     * 预加载插屏广告物料
     */
    @Override
    public void preload(final Activity activity, String appId, String unitId, final String appKey, String ourBlockId, final InterstitialAdEventListener listener) {
        // 校验当前是否有接入相关的sdk
        try {
            // Class.forName throws when the SDK is not on the classpath; the catch then returns
            // before any report, listener change or status change, so statusCode keeps its old
            // value.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (null == clazz) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Applovin preload: " + appId + " " + unitId + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // SDK setup, the dialog listeners, the load request and the "03" report all run on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Builder adv = new Builder()
                        .setEventType("03").setDspId("Applovin")
                        .setDspVersion("7.3.1").setBlockId(mOurBlockId).setSdkVersion("3.7.0");
                ReportHelper.getInstance().reportInterstitial(adv);//上报拉取
                // The listener field is replaced on every preload and the dialog listeners read
                // this field when they fire, so events go to the listener of the latest preload
                // even though those dialog listeners are built only once.
                mInterstitialAdEventListener = listener;
                mContext = activity.getApplicationContext();
                if (mAppLovinSdk == null) {
                    mAppLovinSdk = AppLovinSdk.getInstance(mContext);
                }

                // The dialog listeners are created only once, on the first preload; later preloads
                // only request a new ad. show() creates the dialog in its own activity, with these
                // listeners.
                if (mAdDisplayListener == null) {
                    mAdDisplayListener = new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            LogUtil.d(TAG, "adDisplayed");
                            // Nothing in this class resets this value on hide, so after a close
                            // the status stays 3 until the next preload sets 1.
                            statusCode = 3;
                            Builder adv2 = new Builder()
                                    .setEventType("05").setDspId("Applovin")
                                    .setDspVersion("7.3.1").setBlockId(mOurBlockId).setSdkVersion("3.7.0");
                            ReportHelper.getInstance().reportInterstitial(adv2);//上报展示
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdShow(mOurBlockId, "Applovin");
                            }
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            LogUtil.d(TAG, "adHidden");
                            Builder adv = new Builder()
                                    .setEventType("07").setDspId("Applovin")
                                    .setDspVersion("7.3.1").setBlockId(mOurBlockId).setSdkVersion("3.7.0");
                            ReportHelper.getInstance().reportInterstitial(adv);//上报关闭
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClose(mOurBlockId);
                            }
                        }
                    };

                    mAdClickListener = new AppLovinAdClickListener() {

                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            LogUtil.d(TAG, "adClicked");
                            Builder adv = new Builder()
                                    .setEventType("06").setDspId("Applovin")
                                    .setDspVersion("7.3.1").setBlockId(mOurBlockId).setSdkVersion("3.7.0");
                            ReportHelper.getInstance().reportInterstitial(adv);//上报点击
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClick(mOurBlockId);
                            }
                        }
                    };
                }
                // Set before the request so a caller polling getStatusCode sees 1 until one of the
                // two load callbacks runs; an ad kept from an earlier load stays in mAppLovinAd
                // until a new one is received.
                statusCode = 1;
                AppLovinSdk.getInstance(mContext).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        LogUtil.d(TAG, "adReceived");
                        statusCode = 2;
                        mAppLovinAd = appLovinAd;
                        Builder adv = new Builder()
                                .setEventType("04").setDspId("Applovin")
                                .setDspVersion("7.3.1").setBlockId(mOurBlockId).setSdkVersion("3.7.0");
                        ReportHelper.getInstance().reportInterstitial(adv);//上报拉取成功
                        if (mInterstitialAdEventListener != null) {
                            mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        LogUtil.d(TAG, "failedToReceiveAd: " + errorCode);
                        statusCode = 4;
                        if (mInterstitialAdEventListener != null) {
                            // Every failure maps to INTERNAL_ERROR with the numeric code as text,
                            // for example errorCode 7 gives the message "code:7".
                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + errorCode);
                        }
                    }

                });

            }
        });
    }

    /**
     * 展示插屏广告
     */
    @Override
    public void show(final Activity activity, String placementId, String ourBlockId) {
        LogUtil.i(TAG, "Applovin show: " + activity + " " + placementId + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a received ad the whole call does nothing: no report, no dialog and no
                // listener event. A non-null ad also means a preload has already set mAppLovinSdk
                // and built both dialog listeners, which the next lines rely on.
                if (mAppLovinAd != null) {
                    Builder adv = new Builder()
                            .setEventType("14").setDspId("Applovin")
                            .setDspVersion("7.3.1").setBlockId(mOurBlockId).setSdkVersion("3.7.0");
                    ReportHelper.getInstance().reportInterstitial(adv);//上报尝试展示（准备展示）
                    // The dialog shows in the activity it is created with, so it is created here
                    // with the activity given to show.
                    appLovinInterstitialAdDialog = AppLovinInterstitialAd.create(mAppLovinSdk, activity);
                    appLovinInterstitialAdDialog.setAdDisplayListener(mAdDisplayListener);
                    appLovinInterstitialAdDialog.setAdClickListener(mAdClickListener);
                    appLovinInterstitialAdDialog.showAndRender(mAppLovinAd);
                }
            }
        });
    }

    /**
     * 返回当前广告加载的内部状态
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        // Returns the shared status whatever block id is passed: 0 before any preload, then the 1,
        // 2, 3 or 4 last written by the callbacks above.
        LogUtil.i(TAG, "Applovin getStatusCode: " + statusCode);
        return statusCode;
    }
}
