/*
 * Forwards the GDT interstitial SDK's callbacks to one app-side InterstitialAdEventListener,
 * tagged with our block id, and writes progress into the owning GDTInterstitial's statusCode field
 * so that object can answer status queries. Load results, open, exposure, click and close each
 * lead to a status write, a ReportHelper interstitial report, a listener call, or several of
 * these. The listener may be null, and is then skipped.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * Each instance is bound to one block id and one GDTInterstitial for its whole life, since every
 * field is set in the constructor and never reassigned.
 */
public class GDTListener implements InterstitialADListener {

    private static final String TAG = "ValretixAds_GDTListener";
    private Context mContext;
    private Activity mActivity;
    private String mOurBlockId;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private GDTInterstitial mGdtInterstitial;

    public GDTListener(Activity activity, String ourBlockId, InterstitialAdEventListener interstitialAdEventListener, GDTInterstitial gdtInterstitial) {
        mActivity = activity;
        // Keeps the application context rather than the activity itself; the activity must be
        // non-null or this line throws.
        mContext = mActivity.getApplicationContext();
        mOurBlockId = ourBlockId;
        mInterstitialAdEventListener = interstitialAdEventListener;
        mGdtInterstitial = gdtInterstitial;

    }

    @Override
    public void onADReceive() {
        // Status 2 is written before the report and the callback run, so a status read from inside
        // onCacheReady already sees the new value.
        mGdtInterstitial.statusCode = 2;
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("04")
                .setDspId("GDT")
                .setDspVersion("4.13.555")
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mOurBlockId);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtil.e(TAG, "GDT errorcode： " + adError.getErrorCode() + "   " + adError.getErrorMsg());
        // The SDK error code and message are folded into one text detail, while the listener gets
        // the generic INTERNAL_ERROR code.
        mGdtInterstitial.statusCode = 4;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + adError.getErrorCode() + "   message:" + adError.getErrorMsg());
        }
    }

    @Override
    public void onADOpened() {
        // Status 3 is written when the ad opens, not when it closes.
        mGdtInterstitial.statusCode = 3;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(mOurBlockId, "GDT");
        }
    }

    @Override
    public void onADExposure() {
        // Exposure is only reported; the app listener gets no call for it, as onAdShow already
        // came from the open callback.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("05")
                .setDspId("GDT")
                .setDspVersion("4.13.555")
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
    }

    @Override
    public void onADClicked() {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("06")
                .setDspId("GDT")
                .setDspVersion("4.13.555")
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mOurBlockId);
        }
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADClosed() {
        // Close leaves statusCode untouched, so it keeps the value written by the open callback.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("07")
                .setDspId("GDT")
                .setDspVersion("4.13.555")
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(mOurBlockId);
        }
    }
}
