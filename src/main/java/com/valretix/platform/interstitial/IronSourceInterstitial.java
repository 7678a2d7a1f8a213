/*
 * Adapts the IronSource interstitial SDK to the BasePlatform contract. preload initialises the SDK
 * once and requests ads, show displays one on the UI thread, and getStatusCode exposes a single
 * status integer. The inner listener is registered with the SDK on the first preload. It turns SDK
 * callbacks into mStatusCode changes, ReportHelper interstitial reports and calls on the app's
 * InterstitialAdEventListener. The outer fields are shared with that non-static inner class, so
 * preload must run before show for the listener, block id and SDK init to be in place.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

public class IronSourceInterstitial extends BasePlatform {

    public static final String NAME = "Supersonic";
    public static final String CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    public static final String VERSION = "6.7.3";

    private static final String TAG = "ValretixAds_IronSourceInterstitial";

    private String mAppkey;
    private Context mContext;
    private Activity mActivity;
    private IronSourceInterstitialListener mIronSourceInterstitialListener;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Written by preload (1 or 2) and by the inner listener (2, 3 or 4); 0 remains only until the
     * first preload gets past the class check.
     */
    private int mStatusCode = 0;// 广告状态 0 表示未初始化 , 1 表示=未缓存, 2=已缓存, 3=已播放, 4=播放失败
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
        // If the IronSource SDK class is absent, Class.forName throws. The catch then returns
        // before any field changes, so the status keeps its previous value.
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "IronSourceInterstitial is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "IronSourceInterstitial preload: " + appKey + " " + ourBlockId);

        // Null or empty arguments keep the values from an earlier call, so a later preload may
        // pass only what changed.
        if (interstitialAdEventListener != null) {
            mInterstitialAdEventListener = interstitialAdEventListener;
        }
        // The activity and context are captured on the first call only; later calls with a
        // different activity leave them unchanged.
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);

        // Set to 1 before any request, so a status query made before the SDK answers reports the
        // ad as not cached.
        mStatusCode = 1;
        // The listener field doubles as a first-call flag. User id, init and listener registration
        // run once. Later calls only request a load, and only when no ad is ready; a ready ad
        // puts the status back to 2 (cached).
        if (mIronSourceInterstitialListener == null) {
            mIronSourceInterstitialListener = new IronSourceInterstitialListener();

            String userID = "";
            // If the advertiser id lookup throws, the initial value is passed to setUserId instead
            // and initialisation continues.
            try {
                userID = IronSource.getAdvertiserId(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            IronSource.setUserId(userID);
            // A first call needs a non-empty appKey, since mAppkey has no other value at this
            // point.
            IronSource.init(activity, mAppkey);
            // The listener is registered before loadInterstitial so that the ready or failed
            // callback of this first load reaches it.
            IronSource.setInterstitialListener(mIronSourceInterstitialListener);
            IronSource.loadInterstitial();
        } else {
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
            } else {
                // An ad the SDK already holds is reported as status 2 directly, with no new load
                // and no onCacheReady call.
                mStatusCode = 2;
            }
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "IronSourceInterstitial show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Both the report and showInterstitial run on the activity's UI thread, so show returns
        // before either has happened.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("14")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                IronSource.showInterstitial();
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "IronSourceInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Non-static, so callbacks read and write the outer status, listener and block id directly,
     * using whatever values are current when a callback fires.
     */
    public class IronSourceInterstitialListener implements InterstitialListener {
        @Override
        public void onInterstitialAdReady() {
            LogUtil.d(TAG, "onInterstitialAdReady");
            mStatusCode = 2;
            // This report carries no block id, unlike the show, click and close reports below.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportInterstitial(builder);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            LogUtil.d(TAG, "onInterstitialAdLoadFailed: " + ironSourceError.getErrorCode() + " message:" + ironSourceError.getErrorMessage());
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + ironSourceError.getErrorCode() + "   message:" + ironSourceError.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdOpened() {
            // Opening changes nothing; the show report and onAdShow come from
            // onInterstitialAdShowSucceeded.
            LogUtil.d(TAG, "onInterstitialAdOpened");
        }

        @Override
        public void onInterstitialAdClosed() {
            LogUtil.d(TAG, "onInterstitialAdClosed");
            // Status 3 is written only on close, so while the ad is on screen the status still
            // reads 2.
            mStatusCode = 3;

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            LogUtil.d(TAG, "onInterstitialAdShowSucceeded");

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            LogUtil.d(TAG, "onInterstitialAdShowFailed: " + ironSourceError.getErrorCode() + " message:" + ironSourceError.getErrorMessage());
            // A failed show writes the same status 4 and sends the same INTERNAL_ERROR code as a
            // failed load.
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + ironSourceError.getErrorCode() + " message:" + ironSourceError.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdClicked() {
            LogUtil.d(TAG, "onInterstitialAdClicked");

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }
    }
}
