/*
 * Loads a Facebook ads SDK banner once the shared controller reports initialization, wraps it in a
 * BAVContainer with a close button, and on show() moves that container into the caller's view.
 * load() validates the block id and initializes. On success it calls loadAd, which swaps in a
 * fresh AdView whose adListener drives the lifecycle status. show() proceeds only at status 11,
 * which onAdLoaded sets. The show path, the close button, window detach and onDestroy share
 * inShowingProcess so that closeBannerAd runs once per shown banner.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.valretix.common.utils.LogUtil;
import com.valretix.platform.core.InitCallback;
import com.valretix.platform.thirdparty.FacebookController;

public class FacebookBanner extends BaseBannerPlatform {

    private static final String TAG = "ValretixAds_FacebookBanner";
    /**
     * Replaced on each loadAd and destroyed and nulled by closeBannerAd, so it is null from a
     * close until the next load.
     */
    private AdView mFbBannerView;
    /**
     * Built on the first loadAd and reused by later loads; its close and detach listeners are
     * registered only at that first creation.
     */
    private BAVContainer mAdContainer;
    /**
     * show() posts its view changes here so they run on the main thread whatever thread calls
     * show().
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * True only while the container sits in a caller's view after show(); volatile so a write from
     * one thread is seen by the others.
     */
    private volatile boolean inShowingProcess = false;

    public FacebookBanner(String appKey, String thirdAppKey, String thirdBlockId) {
        super(appKey, thirdAppKey, thirdBlockId);
    }

    @Override
    public String getDspName() {
        return "Facebook";
    }

    @Override
    public String getDspVersion() {
        return "5.3.1";
    }

    @Override
    public void load(@NonNull Activity activity) {
        // An empty or null block id fails at once with status 12 and the SDK is never initialized.
        if (TextUtils.isEmpty(getThirdBlockId())) {
            String msg = "NullParams : [thirdBlockId=" + getThirdBlockId() + "]";
            LogUtil.w(msg);
            refreshLifeCycle(12, msg);
            return;
        }

        // The AdView is created only in success(), so a failed initialization leaves no view and
        // status 12.
        FacebookController.getInstance().initialize(activity, new InitCallback() {

            @Override
            public void fail(Throwable e) {
                LogUtil.i(TAG, "#fail : " + e);
                refreshLifeCycle(12);
            }

            @Override
            public void success() {
                reportEvent("03");
                refreshLifeCycle(10);
                loadAd(activity);
            }
        });
    }

    @Override
    public void show(@NonNull final ViewGroup containerView, @NonNull Activity activity) {
        // Status 11 comes only from onAdLoaded; after an impression (13) or a close (16) this
        // reports 14 and returns.
        if (getStatus() != 11) {
            LogUtil.w(TAG, "AD is no ready, but call show()");
            refreshLifeCycle(14, "AD is no ready, but call show()");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Still null when loadAd never ran, for example after initialization failed.
                if (mAdContainer != null) {
                    // A View that already has a parent cannot be added to another, so the
                    // container is first detached from any earlier host. The flag is raised only
                    // afterwards, so the detach this causes does not close the ad being shown.
                    inShowingProcess = false;
                    if (mAdContainer.getParent() != null) {
                        ((ViewGroup) mAdContainer.getParent()).removeView(mAdContainer);
                    }
                    inShowingProcess = true;
                    containerView.setVisibility(View.VISIBLE);
                    // Whatever the caller's view held is cleared, so the banner replaces it.
                    containerView.removeAllViews();
                    containerView.addView(mAdContainer);
                    mAdContainer.setVisibility(View.VISIBLE);
                    reportEvent("14");
                } else {
                    LogUtil.w(TAG, "Ad container is null, but call show()");
                    refreshLifeCycle(14, "Ad container is null, but call show()");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cleared first, as the close button does, so the detach that closing causes does not
        // close a second time.
        inShowingProcess = false;
        closeBannerAd();
    }

    private void loadAd(@NonNull Activity activity) {
        // Reset so no later detach counts as the end of a show until show() raises the flag again.
        inShowingProcess = false;
        // The previous AdView is detached and destroyed before its replacement is created, so a
        // reload never keeps two SDK views.
        if (mFbBannerView != null) {
            if (mFbBannerView.getParent() != null) {
                ((ViewGroup) mFbBannerView.getParent()).removeView(mFbBannerView);
            }
            mFbBannerView.destroy();
            mFbBannerView = null;
        }

        mFbBannerView = new AdView(activity, getThirdBlockId(), AdSize.BANNER_HEIGHT_50);
        mFbBannerView.setAdListener(adListener);
        // The load starts before the view is placed in the container; its outcome arrives through
        // adListener.
        mFbBannerView.loadAd();

        if (mAdContainer == null) {
            mAdContainer = new BAVContainer(activity);
            mAdContainer.setShowCloseBtn(true);
            // Kept invisible until show() makes it visible.
            mAdContainer.setVisibility(View.INVISIBLE);

            mAdContainer.setOnCloseListener(new ICloseListener() {
                @Override
                public void onClosed() {
                    inShowingProcess = false;
                    closeBannerAd();
                }
            });
            mAdContainer.setWindowStatusListener(new IWindowStatusListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                }

                @Override
                public void onAttachToWindow() {
                }

                @Override
                public void onDetachFromWindow() {
                    // Closes only when the detach ends an active show; show(), onDestroy and the
                    // close button clear the flag before their own detaches, so closeBannerAd runs
                    // once per show.
                    if (inShowingProcess) {
                        inShowingProcess = false;
                        closeBannerAd();
                    }
                }
            });
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The container holds exactly one child, the current AdView, centred and filling it.
        mAdContainer.removeAllViews();
        mAdContainer.addView(mFbBannerView, params);
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            LogUtil.i(TAG, "#onError : " + ad + ", ErrorCode=" + adError.getErrorCode()
                    + ", ErrorMessage=" + adError.getErrorMessage());
            refreshLifeCycle(12);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.i(TAG, "#onAdLoaded : " + ad);
            refreshLifeCycle(11);
            reportEvent("04");
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.i(TAG, "#onAdClicked : " + ad);
            reportEvent("06");
            reportClick();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LogUtil.i(TAG, "#onLoggingImpression : " + ad);
            reportEvent("05");
            // Moving to status 13 here means a second show() of the same load is refused.
            refreshLifeCycle(13);
        }
    };

    /**
     * Always reports 07 and sets status 16, even when nothing was loaded; the container keeps its
     * listeners and is refilled by the next loadAd.
     */
    private void closeBannerAd() {
        if (mAdContainer != null) {
            if (mAdContainer.getParent() != null) {
                ((ViewGroup) mAdContainer.getParent()).removeView(mAdContainer);
            }
            mAdContainer.removeAllViews();
        }

        if (mFbBannerView != null) {
            mFbBannerView.destroy();
            mFbBannerView = null;
        }
        reportEvent("07");
        refreshLifeCycle(16);
    }
}
