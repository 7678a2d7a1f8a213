/*
 * Adapts the Centrixlink splash SDK to the splash listener interface. preload only checks and
 * stores the app key, secret, block ids and listener, then sets the status to 2. show later starts
 * the SDK and plays the splash into the given view group on the UI thread, turning SDK callbacks
 * into report events and listener calls for present, failure, close and click. A 5000 ms timer
 * tells the listener the splash was skipped when it has neither shown nor failed by then. show
 * reads the activity and credentials that preload stored, so preload must run first.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.centrixlink.SDK.AD_PlayError;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.SplashADEventListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

import java.util.Map;

public class CentrixLinkSplash extends BaseSplashPlatform{
    public static final String NAME = "CentrixLink";
    public static final String VERSION = "2.5.2";
    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";
    private static final String TAG = "ValretixAds_CentrixLinkSplash";
    private Activity mActivity;
    private Context mContext;
    private SplashAdListener mSplashAdListener;

    /**
     * Stays 0 until a preload passes both credential checks, then becomes 2; nothing else in this
     * class changes it.
     */
    private int mStatusCode = 0;
    /**
     * Both block ids start empty and are only overwritten by non-empty values, so an earlier id
     * survives a later preload that passes an empty one.
     */
    private String mBlockId = "";
    /**
     * Sent as the block id on the report made when the splash shows.
     */
    private String mOurBlockId = "";
    private String mAppkey;
    private String mAppSecret;
    // Set once the ad of the current show is on screen or has failed to show.
    private boolean mShowAnswered;

    @Override
    public void preload(Activity activity, String appKey, String appSecret , String blockId, String ourBlockId,
                        SplashAdListener splashAdListener) {
        LogUtil.i(TAG, "Centrixlink_Splash preload: "+appKey+"   "+blockId+"   " + appSecret);
        // The activity is captured on the first preload only; later preloads keep the first
        // activity and its application context. This runs before the credential checks, so even a
        // failed preload leaves an activity for show.
        if(mActivity == null) {
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        }
        // An empty key is reported through the listener passed to this call, since
        // mSplashAdListener is not assigned yet, and nothing else is stored.
        if (TextUtils.isEmpty(appKey)) {
            if (splashAdListener != null) {
                splashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Centrixlink appkey is empty");
            }
            return;
        }
        mAppkey = appKey;
        // By this point the key has been stored, so a preload that fails here keeps the new key
        // but the previous secret, listener and status.
        if (TextUtils.isEmpty(appSecret)) {
            if (splashAdListener != null) {
                splashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Centrixlink AppSecret is empty");
            }

            return;
        }
        mAppSecret = appSecret;
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The listener is kept only after both credentials pass, so a failed preload leaves any
        // earlier listener in place.
        mSplashAdListener = splashAdListener;
        mStatusCode = 2;

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void show(final ViewGroup viewGroup, String blockId, String ourBlockId) {
        // Without a stored activity, that is before any preload, show does nothing and no listener
        // call is made.
        if(mActivity != null){
            // Everything below runs on the UI thread, which also gives the Handler created further
            // down that thread's looper to run the fallback on.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // Cleared before each play so the fallback timer judges this show only, not an
                    // earlier one that already answered.
                    mShowAnswered = false;
                    Centrixlink centrixlink = Centrixlink.sharedInstance();
                    // The SDK is started with the stored key and secret on every show, right
                    // before the splash is played.
                    centrixlink.startWithAppID(mActivity,mAppkey, mAppSecret);
                    centrixlink.playSplashAD(mActivity, viewGroup, new SplashADEventListener() {
                        public void centrixlinkSplashADDidShow(Map map) {
                            LogUtil.d(TAG,"onShowSplashPresentView");
                            // Set before the listener is called, so the delayed runnable will not
                            // also send a SKIPPED dismissal for a splash that appeared.
                            mShowAnswered = true;
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setDspId(NAME)
                                    .setBlockId(mOurBlockId)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsPresent(null);
                            }
                        }
                        public void centrixlinkSplashADShowFail(AD_PlayError playError) {
                            LogUtil.d(TAG,"onShowSplashError: 16908299");
                            // Marking a failure as answered keeps the fallback from following
                            // onAdsFailure with a dismissal.
                            mShowAnswered = true;
                            if (mSplashAdListener != null) {
                                // A null playError gives an empty message rather than a
                                // description.
                                mSplashAdListener.onAdsFailure(null,
                                        ValretixAdsError.INTERNAL_ERROR, playError == null ? "" : playError.getDesc());
                            }
                        }
                        // A close always reaches the listener as COMPLETED, whether the user
                        // waited or skipped.
                        public void centrixlinkSplashADClosed(Map pMap) {
                            LogUtil.d(TAG,"onSplashADClosed");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                            }
                        }
                        // Skipping only logs. Dismissal reaches the listener through the closed
                        // callback, or the delayed runnable below if the ad never showed.
                        public void centrixlinkSplashADSkip(Map pMap) {
                            LogUtil.d(TAG,"centrixlinkSplashADSkip");
                        }
                        // A click is reported and passed on, but does not end the splash or touch
                        // mShowAnswered.
                        public void centrixlinkSplashADAction(Map pMap) {
                            LogUtil.d(TAG,"onSplashADClicked");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsClick(null);
                            }
                        }
                    });
                    // Created inside the UI-thread runnable, so the runnable below runs on that
                    // same thread.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A listener that is null at the time the delay ends gets no
                            // dismissal.
                            if (mSplashAdListener != null && !mShowAnswered) {
                                mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
                            }
                        }
                    };
                    // onAdsDismissed with SKIPPED runs 5000 ms after playSplashAD is called, only if
                    // the ad has neither shown nor failed by then.
                    handler.postDelayed(runnable, 5000);
                }
            });
        }
    }

    /**
     * The lifecycle hooks below do nothing; the Centrixlink instance is fetched anew on each show.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }



    @Override
    public void onDestroy() {

    }
}
