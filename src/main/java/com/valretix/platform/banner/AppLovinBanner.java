/*
 * Shows an AppLovin banner through the shared banner lifecycle. load() needs only the app key. It
 * reports a request, starts the SDK if the controller says it is not initialized, and posts
 * loadAd() to the main thread. loadAd() reuses or builds a hidden BAVContainer and an
 * AppLovinAdView and asks for the next ad. The view's load, display and click listeners turn SDK
 * callbacks into events and statuses, and show() needs the ready status 11 before moving the
 * container into the caller's view. inShowingProcess and isDisplayInvoked are shared by the
 * listeners, show() and the container callbacks, and they decide who reports the exposure and
 * whether a detach closes the ad.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.valretix.common.utils.LogUtil;
import com.valretix.platform.thirdparty.AppLovinController;

/**
 * AppLovin
 */
public class AppLovinBanner extends BaseBannerPlatform {

    private static final String TAG = "ValretixAds_AppLovinBanner";

    private BAVContainer mAdContainer;
    private AppLovinAdView bannerAdView;
    private Handler mMainHandler;
    private volatile boolean inShowingProcess = false;
    private volatile boolean isDisplayInvoked = false;

    public AppLovinBanner(String appKey, String thirdAppKey, String thirdBlockId) {
        super(appKey, thirdAppKey, thirdBlockId);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getDspName() {
        return "Applovin";
    }

    @Override
    public String getDspVersion() {
        return "9.7.1";
    }

    @Override
    public void load(@NonNull final Activity activity) {
        // Only the app key is checked, because getThirdBlockId() is never read in this class.
        if (TextUtils.isEmpty(getThirdAppKey())) {
            String msg = "NullParams : [appKey=" + getThirdAppKey() + "]";
            LogUtil.w(msg);
            refreshLifeCycle(12, msg); // 广告加载失败
            return;
        }
        reportEvent("03"); // 请求
        refreshLifeCycle(10); // SDK 初始化完成
        if (!AppLovinController.getInstance().isSDKInitialized()) {
            AppLovinController.getInstance().initializeSdk(activity);
        }
        // Cleared so that a display recorded for an earlier ad does not make show() report an
        // exposure for the new one.
        isDisplayInvoked = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAd(activity);
            }
        });
    }

    /**
     * Runs on the main thread, posted by load(). The container is created once, and the AdView
     * only when it is missing, so each AdView gets its listeners once. Every call empties the
     * container, adds the same view back and requests the next ad.
     */
    private void loadAd(@NonNull final Activity activity) {
        if (mAdContainer == null) {
            mAdContainer = new BAVContainer(activity);
            mAdContainer.setShowCloseBtn(true);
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
                    if (inShowingProcess) {
                        inShowingProcess = false;
                        closeBannerAd();
                    }
                }
            });
        }
        mAdContainer.removeAllViews();
        if (bannerAdView == null) {
            // Full width, with the banner height converted from dp to pixels for this activity.
            // For example, a 50 dp height becomes 100 px on a screen with density 2.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    AppLovinSdkUtils.dpToPx(activity, AppLovinAdSize.BANNER.getHeight()));
            lp.gravity = Gravity.CENTER;
            bannerAdView = new AppLovinAdView(AppLovinAdSize.BANNER, activity);
            bannerAdView.setLayoutParams(lp);
            bannerAdView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    LogUtil.i(TAG, "#adReceived : " + appLovinAd);
                    refreshLifeCycle(11); // 广告就绪
                    reportEvent("04"); // 填充
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    LogUtil.i(TAG, "#failedToReceiveAd : " + errorCode);
                    refreshLifeCycle(12); // 广告加载失败
                }
            });
            bannerAdView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    LogUtil.i(TAG, "#adDisplayed : " + inShowingProcess);
                    // Recorded even before show(); show() then reports the exposure (and status 13)
                    // this callback skipped.
                    isDisplayInvoked = true;
                    if (inShowingProcess) {
                        LogUtil.i(TAG, "#adDisplayed : " + appLovinAd);
                        reportEvent("05"); // 曝光
                        refreshLifeCycle(13); // 广告加载成功
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    LogUtil.i(TAG, "#adHidden : " + appLovinAd);
                }
            });
            bannerAdView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    LogUtil.i(TAG, "#adClicked : " + appLovinAd);
                    reportEvent("06"); // 点击
                    reportClick();
                }
            });
        }
        // Passing the view's own layout params keeps its width and fixed height when it is added
        // back after removeAllViews().
        mAdContainer.addView(bannerAdView, bannerAdView.getLayoutParams());
        bannerAdView.loadNextAd();
    }


    @Override
    public void show(@NonNull final ViewGroup containerView, @NonNull final Activity activity) {
        // Requires status 11, the status adReceived sets. After a failure (12) or a close (16),
        // show() reports status 14 instead.
        if (getStatus() != 11) {
            LogUtil.w(TAG, "AD is no ready, but call show()");
            refreshLifeCycle(14, // 广告展示失败
                    "AD is no ready, but call show()");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdContainer != null) {
                    // A view can have only one parent, so the container is detached from any
                    // earlier host before being added here. The flag is raised only afterwards,
                    // so the detach this causes does not close the ad being shown.
                    inShowingProcess = false;
                    if (null != mAdContainer.getParent()) {
                        ((ViewGroup) mAdContainer.getParent()).removeView(mAdContainer);
                    }
                    inShowingProcess = true;
                    containerView.setVisibility(View.VISIBLE);
                    containerView.removeAllViews();
                    containerView.addView(mAdContainer);
                    mAdContainer.setVisibility(View.VISIBLE);
                    reportEvent("14"); // 展示
                    // If the SDK displayed the ad while hidden, its skipped exposure and status 13
                    // are reported now. Otherwise adDisplayed reports them once the flag above is
                    // up.
                    if (isDisplayInvoked) {
                        reportEvent("05"); // 曝光
                        refreshLifeCycle(13); // 广告加载成功
                    }
                } else {
                    LogUtil.w(TAG, "Ad container is null, but call show()");
                    refreshLifeCycle(14, // 广告展示失败
                            "Ad container is null, but call show()");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroys the AdView so the next load() creates a new one. The flag is cleared first so
        // the detach of the container does not close it while it is being removed.
        inShowingProcess = false;
        if (bannerAdView != null) {
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }
            if (mAdContainer != null && mAdContainer.getParent() != null) {
                ((ViewGroup) mAdContainer.getParent()).removeView(mAdContainer);
            }
            bannerAdView.destroy();
            bannerAdView = null;
        }
        super.onDestroy();
    }

    /**
     * Unlike onDestroy(), this also drops the container, so the next loadAd() rebuilds both views
     * with fresh listeners. The destroy event and status 16 are reported even when nothing was
     * left to remove.
     */
    private void closeBannerAd() {
        if (mAdContainer != null) {
            if (null != mAdContainer.getParent()) {
                ((ViewGroup) mAdContainer.getParent()).removeView(mAdContainer);
            }
            mAdContainer.removeAllViews();
            mAdContainer = null;
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        isDisplayInvoked = false;
        reportEvent("07"); // 销毁
        refreshLifeCycle(16); // 广告销毁
    }
}
