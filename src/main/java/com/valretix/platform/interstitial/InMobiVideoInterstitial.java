/*
 * Wraps an InMobi SDK interstitial, identified in reports by its own DSP id, behind the platform's
 * interstitial interface. preload validates the numeric placement id, initializes the SDK via
 * InMobiController, creates the SDK ad with an inner listener and starts loading; show then asks
 * the SDK to display it. The listener maps each SDK callback to a status value, a ReportHelper
 * report and a call on the caller's InterstitialAdEventListener. show depends on preload having
 * built the ad object, and the public methods share mStatusCode, mOurBlockId and adEventListener
 * with the callbacks.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.StringUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.thirdparty.InMobiController;

import java.util.Map;

public class InMobiVideoInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_InMobiVideoInterstitial";
    private com.inmobi.ads.InMobiInterstitial interstitialAd;

    private InterstitialAdEventListener adEventListener;

    private InMobiEventListener inMobiEventListener;
    /**
     * Read by getStatusCode. It moves from 0 to 1 when loading starts, 2 on load success, 3 on
     * display or dismissal, and 4 on any validation, load or display failure. It is volatile so
     * that SDK-callback writes are visible to readers on other threads.
     */
    private volatile int mStatusCode = 0;


    /**
     * 我方广告块的ID
     */
    private String mOurBlockId;

    /**
     * Reports tagged "Inmobi-CY" here, while onAdShow below still passes "Inmobi" to the caller.
     * The block id is taken from mOurBlockId at send time, so reports after show use the id show
     * stored.
     */
    private void reportEvent(String eventType){
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setBlockId(mOurBlockId)
                .setDspId("Inmobi-CY")
                .setDspVersion("8.1.1");
        ReportHelper.getInstance().reportInterstitial(builder);
    }

    public InMobiVideoInterstitial(String appkey, String blockId,
                              String berlinParams, int containerType){
        super(appkey, blockId, berlinParams, containerType);
    }

    @Override
    public int getStatusCode(String blockId) {
        // Returns the status of the single ad this instance owns, whatever blockId is passed.
        return mStatusCode;
    }

    @Override
    public void preload(final Activity mainActivity,
            final String platformAppKey,
            final String platformBlockId,
            String berlinParams,
            String ourBlockId,
            final InterstitialAdEventListener adEventListener) {
        LogUtil.i(TAG, "InMobiInterstitial show: AppKey=" + platformAppKey
                + ", blockId=" + platformBlockId);
        // Stored first so that every failure path, synchronous or from the SDK, reports the
        // caller's block id.
        mOurBlockId = ourBlockId;
        this.adEventListener = adEventListener;
        // A placement id such as "987" passes this check; an empty string, "9x7" or "-987" is
        // rejected with INVALID_ARGUMENT and no SDK work is done.
        if (StringUtil.isEmpty(platformBlockId)
                || !TextUtils.isDigitsOnly(platformBlockId)) {
            // BlockId不合法
            mStatusCode = 4;
            if (this.adEventListener != null) {
                this.adEventListener.onAdFailed(ourBlockId,
                        ValretixAdsError.INVALID_ARGUMENT, "The block id is invalid.");
            }
            return;
        }
        long placementId = Long.valueOf(platformBlockId);
        if (placementId < 0) {
            // BlockId不合法
            mStatusCode = 4;
            if (this.adEventListener != null) {
                this.adEventListener.onAdFailed(ourBlockId,
                        ValretixAdsError.INVALID_ARGUMENT, "The block id is invalid 2.");
            }
            return;
        }

        // 1SDK初始化
        InMobiController.getInstance().initialize(mainActivity, platformAppKey, true);

        // 2广告准备，设置监听器，加载
        interstitialAd = new com.inmobi.ads.InMobiInterstitial(
                mainActivity, placementId,
                inMobiEventListener = new InMobiEventListener());
        // Set before load so pollers see 1 until onAdLoadSucceeded sets 2 or onAdLoadFailed sets
        // 4.
        mStatusCode = 1;
        interstitialAd.load();
    }

    @Override
    public void show(final Activity mainActivity, final String platformAppKey,
            String ourBlockId) {
        mOurBlockId = ourBlockId;

        // Display is requested whenever the ad object exists, regardless of mStatusCode. Report
        // "14" is sent immediately, before the SDK confirms or fails the display.
        if (interstitialAd != null) {
            interstitialAd.show();
            reportEvent("14");
        }else {
            // 错误回调
            mStatusCode = 4;
            if (adEventListener != null) {
                adEventListener.onAdFailed(mOurBlockId,
                        ValretixAdsError.SHOW_ERROR, "Display error!");
            }
        }
    }

    /**
     * An inner class, so callbacks see the current outer listener and block id and write the
     * shared status.
     */
    class InMobiEventListener extends
            com.inmobi.ads.listeners.InterstitialAdEventListener {


        @Override
        public void onAdClicked(com.inmobi.ads.InMobiInterstitial inMobiInterstitial,
                Map<Object, Object> map) {
            LogUtil.i(TAG, "#onAdClicked : " + inMobiInterstitial + ", map : " + map);
            reportEvent("06");
            if (adEventListener != null) {
                adEventListener.onAdClick(mOurBlockId);
            }
        }

        @Override
        public void onAdDismissed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "#onAdDismissed : " + inMobiInterstitial);

            // Same status as onAdDisplayed, so a dismissed ad still reads as 3.
            mStatusCode = 3;
            reportEvent("07");
            if (adEventListener != null) {
                adEventListener.onAdClose(mOurBlockId);
            }
        }

        @Override
        public void onAdDisplayFailed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "#onAdDisplayFailed : " + inMobiInterstitial);

            mStatusCode = 4;
            if (adEventListener != null) {
                adEventListener.onAdFailed(mOurBlockId,
                        ValretixAdsError.SHOW_ERROR, "Display error!");
            }
        }

        @Override
        public void onAdDisplayed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "#onAdDisplayed : " + inMobiInterstitial);

            mStatusCode = 3;
            reportEvent("05");
            if (adEventListener != null) {
                adEventListener.onAdShow(mOurBlockId,
                        "Inmobi");
            }
        }

        @Override
        public void onAdLoadFailed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial,
                InMobiAdRequestStatus inMobiAdRequestStatus) {
            LogUtil.i(TAG, "#onAdLoadFailed : " + inMobiInterstitial + ", status : " +
                    inMobiAdRequestStatus);

            // Uses the SDK request status message as the error description passed to the caller.
            mStatusCode = 4;
            if (adEventListener != null) {
                adEventListener.onAdFailed(mOurBlockId,
                        ValretixAdsError.THIRD_PARTY_ERROR, inMobiAdRequestStatus.getMessage());
            }
        }

        @Override
        public void onAdLoadSucceeded(final com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "#onAdLoadSucceeded : " + inMobiInterstitial);

            mStatusCode = 2;

            reportEvent("04");
            if (adEventListener != null) {
                adEventListener.onCacheReady(mOurBlockId);
            }
        }

        /**
         * These last callbacks only log and leave status, reports and the caller's listener
         * untouched.
         */
        @Override
        public void onAdWillDisplay(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "#onAdWillDisplay : " + inMobiInterstitial);
        }

        @Override
        public void onRewardsUnlocked(com.inmobi.ads.InMobiInterstitial inMobiInterstitial,
                Map<Object, Object> map) {
            LogUtil.i(TAG, "#onRewardsUnlocked : " + inMobiInterstitial + ", map : " + map);
        }

        @Override
        public void onUserLeftApplication(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "#onUserLeftApplication : " + inMobiInterstitial);
        }

    }

}
