/*
 * Wraps the AdView interstitial SDK as one platform. preload validates its inputs, records the
 * listener and block id, then builds the SDK manager and its listener on the UI thread; show asks
 * that manager to display the ad, also on the UI thread. The inner listener turns SDK callbacks
 * into report events, status changes and calls on the caller's listener. All failures route
 * through onCallbackFailed so they share status 4. Status moves to 1 on preload, 2 when the ad is
 * ready and 3 on close. show depends on preload having created the manager, and otherwise reports
 * SHOW_ERROR.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.kuaiyou.loader.AdViewInstlManager;
import com.kuaiyou.loader.loaderInterface.AdViewInstlListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * AdView插屏
 */

public class AdViewInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_" + AdViewInterstitial.class.getSimpleName();

    private AdViewInstlManager mAdViewInstlManager;

    /**
     * Created in preload on the UI thread and attached to the manager there.
     */
    private AdListener mAdViewListener;

    //平台状态
    private int mStatusCode = 0;

    //回调接口
    private InterstitialAdEventListener mListener;

    //我们的blockId
    private String mOurBlockId = "";

    public AdViewInterstitial(String appId, String blockId, String appKey, int priority) {
        super(appId, blockId, appKey, priority);
    }

    /**
     * Returns the block id from the latest preload or show call, or an empty string before either.
     */
    public String getOurBlockId() {
        return mOurBlockId;
    }

    @Override
    public int getStatusCode(String appId) {
        // appId is ignored; the single status field is returned.
        return mStatusCode;
    }

    /**
     * Every callback reads mListener and mOurBlockId at call time, so they reflect the latest
     * preload or show.
     */
    private class AdListener implements AdViewInstlListener {

        @Override
        public void onAdClicked() {
            LogUtil.i(TAG, "onAdClicked");
            reportEvent("06");
            if (null != mListener) {
                mListener.onAdClick(mOurBlockId);
            }
        }

        @Override
        public void onAdClosed() {
            LogUtil.i(TAG, "onAdClose");
            mStatusCode = 3;
            reportEvent("07");
            if (null != mListener) {
                mListener.onAdClose(mOurBlockId);
            }
        }

        @Override
        public void onAdDisplayed() {
            LogUtil.i(TAG, "onAdDisplayed");
            reportEvent("05");
            if (null != mListener) {
                mListener.onAdShow(mOurBlockId, "Adview");
            }
        }

        @Override
        public void onAdFailedReceived(String s) {
            LogUtil.w(TAG, "onAdFailedReceived : " + s);
            // Failures skip reportEvent and go through onCallbackFailed, which sets status 4
            // before notifying the listener.
            onCallbackFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
        }

        @Override
        public void onAdReady() {
            LogUtil.i(TAG, "onAdReady");
            reportEvent("04");
            // Status 2 is reached only here, after the ready event has been reported.
            mStatusCode = 2;
            if (null != mListener) {
                mListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onAdReceived() {
            // Receipt alone changes nothing; only onAdReady marks the ad as ready.
            LogUtil.v(TAG, "onAdReceived");
        }
    }

    /**
     * Shared failure path for the SDK callback and both show checks, so every failure sets status
     * 4 even when no listener is registered.
     */
    private void onCallbackFailed(String ourBlockId, ValretixAdsError error, String message) {
        mStatusCode = 4;
        if (null != mListener) {
            mListener.onAdFailed(ourBlockId, error, message);
        }
    }

    @Override
    public void preload(final Activity activity, final String appId, final String blockId,
                        String appKey, final String ourBlockId, InterstitialAdEventListener listener) {
        LogUtil.i(TAG, "preload adview : [appKey=" + appId + ",hashcode=+" + hashCode() + "]");
        // Both fields are set before the checks, so the helpers can notify this listener about
        // this block id.
        this.mListener = listener;
        this.mOurBlockId = ourBlockId;

        if (checkStringEmpty(mListener, mOurBlockId, 1, appId)
                || isActivityNull(mListener, mOurBlockId, activity)) {
            return;
        }

        // Status 1 and the request report happen on the calling thread, before the UI work is
        // posted.
        mStatusCode = 1;
        reportEvent("03");
        // The manager is created inside a UI-thread runnable, so getStatusCode can already return
        // 1 while the manager is still null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdViewListener = new AdListener();
                mAdViewInstlManager = new AdViewInstlManager(activity, appId, true);
                mAdViewInstlManager.setOnAdViewListener(mAdViewListener);
            }
        });
    }

    private void reportEvent(String eventType) {
        // Each report uses a fixed DSP id and version, with the block id read at send time.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId("Adview")
                .setBlockId(mOurBlockId)
                .setDspVersion("4.0.0");
        ReportHelper.getInstance().reportInterstitial(builder);
    }

    @Override
    public void show(final Activity activity, String appId, String ourBlockId) {
        LogUtil.i(TAG, "AdView show [ourBlockId=" + ourBlockId + "]");
        // The show event is reported before either check, so it is sent even when the show then
        // fails.
        reportEvent("14");
        // Overwrites the preload block id, so later callbacks and failures use the id passed to
        // show.
        mOurBlockId = ourBlockId;
        if (null == activity) {
            onCallbackFailed(mOurBlockId, ValretixAdsError.SHOW_ERROR, "Activity is null");
            return;
        }
        if (null == mAdViewListener) {
            mAdViewListener = new AdListener();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null manager, as when preload returned early, becomes SHOW_ERROR through the
                // shared failure path.
                if (null != mAdViewInstlManager) {
                    mAdViewInstlManager.showInstl(activity);
                } else {
                    onCallbackFailed(mOurBlockId, ValretixAdsError.SHOW_ERROR, "adview manager null");
                }
            }
        });
    }

}
