/*
 * Wraps the AdColony SDK as one interstitial platform. preload records the caller's block id and
 * listener, initializes the SDK through the shared controller and requests an ad. The anonymous
 * listener then drives the status code and forwards each SDK callback to both the report helper
 * and the caller's listener. show only displays the ad cached by onRequestFilled while it is
 * unexpired, so a fill must have arrived first. Status moves to 1 on request, 2 on fill, 3 on
 * close, and 4 on expiry, no fill or a failed show.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.thirdparty.AdColonyController;

/**
 * AdColony interstitial
 */
public class AdColonyInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_AdColonyInterstitial";
    private InterstitialAdEventListener adEventListener;
    /**
     * Set only by onRequestFilled and never cleared in this class, so it stays null until a fill
     * arrives and keeps the last filled ad after close.
     */
    private com.adcolony.sdk.AdColonyInterstitial mAdColonyInterstitial;
    /**
     * volatile makes writes from the listener callbacks visible to any thread calling
     * getStatusCode.
     */
    private volatile int mStatusCode = 0;
    private String mOurBlockId;

    public AdColonyInterstitial(String appId, String blockId, String appKey, int priority) {
        super(appId, blockId, appKey, priority);
    }

    /**
     * Report event
     */
    private void reportEvent(String eventType) {
        // Each report carries the fixed DSP id and version string plus the block id stored by the
        // latest preload, read at send time.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId("Adcolony")
                .setBlockId(mOurBlockId)
                .setDspVersion("3.3.10");
        ReportHelper.getInstance().reportInterstitial(builder);
    }

    @Override
    public int getStatusCode(String sdkId) {
        // The sdkId argument is ignored because one instance tracks a single status.
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appId, String sdkBlockId, String appKey, String ourBlockId, InterstitialAdEventListener l) {
        LogUtil.i(TAG, "preload AdColony : [appKey=" + appId + ",hashcode=+" + hashCode() + "]");

        // Both fields are stored before the checks so the helpers receive this listener and block
        // id.
        mOurBlockId = ourBlockId;
        adEventListener = l;

        if (checkStringEmpty(adEventListener, mOurBlockId, 1, appId)
                || isActivityNull(adEventListener, mOurBlockId, activity)) {
            return;
        }

        // Status and the request report change only once both checks pass; an early return leaves
        // the previous status untouched.
        mStatusCode = 1;
        reportEvent("03");

        // The SDK is initialized before the request, and the same sdkBlockId is used as the zone
        // id for both.
        AdColonyController.getInstance().initializeSdk(activity, appId, sdkBlockId);
        AdColony.requestInterstitial(sdkBlockId, adLoadListener);
    }

    @Override
    public void show(Activity activity, String sdkBlockId, String blockId) {
        // An expired ad is treated like a missing one: status becomes 4 and the caller gets
        // SHOW_ERROR instead of a show.
        if (mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired()) {
            mAdColonyInterstitial.show();
            reportEvent("14");
        } else {
            mStatusCode = 4;
            if (adEventListener != null) {
                adEventListener.onAdFailed(mOurBlockId, ValretixAdsError.SHOW_ERROR, "Third-party ad instance is null.");
            }
        }
    }

    /**
     * A single listener serves every request from this instance, and its callbacks read the fields
     * set by the latest preload.
     */
    private AdColonyInterstitialListener adLoadListener = new AdColonyInterstitialListener() {

        @Override
        public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
            LogUtil.i(TAG, "#onClicked : " + ad);
            reportEvent("06");
            if (adEventListener != null) {
                adEventListener.onAdClick(mOurBlockId);
            }
        }

        @Override
        public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
            LogUtil.i(TAG, "#onClosed : " + ad);
            mStatusCode = 3;
            reportEvent("07");
            if (adEventListener != null) {
                adEventListener.onAdClose(mOurBlockId);
            }
        }

        @Override
        public void onExpiring(com.adcolony.sdk.AdColonyInterstitial ad) {
            LogUtil.i(TAG, "#onExpiring : " + ad);
            // Expiry only marks status 4; the caller's listener is not notified.
            mStatusCode = 4;
        }

        @Override
        public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
            LogUtil.i(TAG, "#onOpened : " + ad);
            reportEvent("05");
            if (adEventListener != null) {
                adEventListener.onAdShow(mOurBlockId, "Adcolony");
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            LogUtil.i(TAG, "#onRequestNotFilled : " + zone);
            mStatusCode = 4;
            if (adEventListener != null) {
                adEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "No ad filled: ");
            }
        }

        @Override
        public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
            LogUtil.i(TAG, "#onRequestFilled : " + ad);
            // Caching the ad here is what lets show succeed, and it replaces any earlier ad.
            mAdColonyInterstitial = ad;
            mStatusCode = 2;
            reportEvent("04");
            if (adEventListener != null) {
                adEventListener.onCacheReady(mOurBlockId);
            }
        }

    };

}
