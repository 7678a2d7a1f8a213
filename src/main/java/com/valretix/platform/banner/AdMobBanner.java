/*
 * Wraps an AdMob banner in the shared banner lifecycle. load() checks the keys, makes sure the SDK
 * is started and reports a request, then on the main thread builds a hidden BAVContainer holding a
 * freshly loading AdView. A single AdListener turns SDK callbacks into reported events and
 * lifecycle statuses, and the ready status 11 it sets is what show() requires before moving the
 * container into the caller's view group. The inShowingProcess flag is shared by the listener,
 * show() and the container callbacks. It tells a refresh while visible apart from a first load,
 * and it decides whether detaching the container closes the ad. Closing tears down both the
 * container and the AdView, so load() has to run again before another show().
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valretix.common.utils.LogUtil;
import com.valretix.platform.thirdparty.AdMobInitController;

/**
 * AdMob
 */
public class AdMobBanner extends BaseBannerPlatform {

    private static final String TAG = "ValretixAds_AdMobBanner";
    private BAVContainer mAdContainer;
    private AdView mBannerView;
    private Handler mMainHandler;
    private AdListener mAdListener;
    /**
     * Raised only inside show()'s posted runnable, once the container sits in the caller's view.
     * It is volatile because load() clears it on the calling thread while the main thread reads
     * it.
     */
    private volatile boolean inShowingProcess = false;

    public AdMobBanner(String appKey, String thirdAppKey, String thirdBlockId) {
        super(appKey, thirdAppKey, thirdBlockId);
        // load() and show() post all view work to this main-looper handler, so that work runs on
        // the UI thread whatever thread calls them.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getDspName() {
        return "AdMob";
    }

    @Override
    public String getDspVersion() {
        return "17.1.3";
    }

    @Override
    public void load(@NonNull final Activity activity) {
        // Both the app key and the ad unit id are required. If either is empty, status 12 is
        // reported with the message and no view is built.
        if (TextUtils.isEmpty(getThirdAppKey()) || TextUtils.isEmpty(getThirdBlockId())) {
            String msg = "NullParams : [appKey=" + getThirdAppKey() + "thirdBlockId=" + getThirdBlockId() + "]";
            LogUtil.w(msg);
            refreshLifeCycle(12, msg); // 广告加载失败
            return;
        }
        // Created once per instance and handed to every AdView built later, so its callbacks
        // always read the current value of inShowingProcess.
        if (mAdListener == null) {
            mAdListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtil.d("ValretixAds_AdMobBanner", "AdMob banner ad loaded.");
                    // A load that arrives while the banner is on screen is a refresh and counts as
                    // an exposure with status 13. The first load before show() only reports fill
                    // and moves to ready (11), which show() checks for.
                    if (inShowingProcess) {
                        reportEvent("05"); // 曝光
                        refreshLifeCycle(13); // 广告加载成功
                    } else {
                        reportEvent("04"); // 填充
                        refreshLifeCycle(11); // 广告就绪
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Status 12 is set before the error code is mapped, so the message chosen
                    // below is only logged and is never passed to the lifecycle.
                    refreshLifeCycle(12); // 广告加载失败
                    String msg;
                    // Example: ERROR_CODE_NO_FILL selects the no-fill message, and any code not
                    // listed falls through to the generic message.
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            msg = "AdMob ad load error: Internal error!";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            msg = "AdMob ad load error: Invalid request, may be AdUnitId error!";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            msg = "AdMob ad load error: Network error!";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            msg = "AdMob ad load error: No ad fill!";
                            break;
                        default:
                            msg = "AdMob ad load error.";
                    }
                    LogUtil.w(TAG, msg);
                }

                @Override
                public void onAdImpression() {
                    LogUtil.d("ValretixAds_AdMobBanner", "AdMob banner ad displayed.");
                }

                @Override
                public void onAdClicked() {
                    LogUtil.d("ValretixAds_AdMobBanner", "AdMob banner ad clicked.");
                    reportEvent("06"); // 点击
                    refreshLifeCycle(15); // 广告被点击
                }

                @Override
                public void onAdOpened() {
                    // Opening follows the click that onAdClicked reports, so it is only logged.
                    LogUtil.d("ValretixAds_AdMobBanner", "AdMob banner ad opened.");
                }

                @Override
                public void onAdLeftApplication() {
                    LogUtil.d("ValretixAds_AdMobBanner", "AdMob banner ad left application.");
                }

                @Override
                public void onAdClosed() {
                    LogUtil.d("ValretixAds_AdMobBanner", "AdMob banner ad closed.");
                }
            };
        }
        // Initialization is started only when the controller reports the SDK as not ready. The ad
        // request below is posted straight after, without waiting on any callback.
        if (!AdMobInitController.getInstance().isSdkReady()) {
            AdMobInitController.getInstance().initialize(activity, getThirdAppKey());
        }
        // Reset before the new request so that onAdLoaded treats the result as a fresh fill rather
        // than an exposure, even if an earlier banner was still showing.
        inShowingProcess = false;
        reportEvent("03"); // 请求
        refreshLifeCycle(10); // SDK 初始化完成
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The container is built once and kept across loads until closeBannerAd() nulls
                // it. It stays INVISIBLE until show(), so the AdView loads while hidden.
                if (mAdContainer == null) {
                    mAdContainer = new BAVContainer(activity);
                    mAdContainer.setShowCloseBtn(true);
                    mAdContainer.setVisibility(View.INVISIBLE);
                    // The close button clears the flag first, so the detach caused by
                    // closeBannerAd() removing the container does not run closeBannerAd() a second
                    // time.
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
                            // A detach while shown closes the ad. Detaches caused by show() or by
                            // a close happen while the flag is down and are ignored.
                            if (inShowingProcess) {
                                inShowingProcess = false;
                                closeBannerAd();
                            }
                        }
                    });
                }
                // Drops and destroys the previous AdView so each load leaves exactly one banner
                // in the container.
                mAdContainer.removeAllViews();
                if (mBannerView != null) {
                    mBannerView.destroy();
                }
                // A fixed BANNER size with WRAP_CONTENT and centre gravity keeps the banner
                // centred inside the container.
                mBannerView = new AdView(activity);
                mBannerView.setAdSize(AdSize.BANNER);
                mBannerView.setAdUnitId(getThirdBlockId());
                mBannerView.setAdListener(mAdListener);
                // The request is issued before the view is attached or visible, which is how the
                // ad is ready ahead of show().
                mBannerView.loadAd(new AdRequest.Builder().build());

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                mAdContainer.addView(mBannerView, lp);
            }
        });
    }

    @Override
    public void show(@NonNull final ViewGroup containerView, @NonNull final Activity activity) {
        // Only a banner in the ready status 11 may be shown. Any other status fails with status 14
        // and nothing is posted.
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
                    // The host is made visible and emptied, so the container becomes its only
                    // child.
                    containerView.setVisibility(View.VISIBLE);
                    containerView.removeAllViews();
                    containerView.addView(mAdContainer);
                    mAdContainer.setVisibility(View.VISIBLE);
                    // Display and exposure are both reported here because the first load already
                    // completed while hidden. Later refreshes report exposure through onAdLoaded.
                    reportEvent("14"); // 展示
                    reportEvent("05"); // 曝光

                } else {
                    // Reached if the container was torn down between the status check and this
                    // runnable running.
                    LogUtil.w(TAG, "Ad container is null, but call show()");
                    refreshLifeCycle(14, // 广告展示失败
                            "Ad container is null, but call show()");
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

    /**
     * Removes the container from its host, destroys the AdView and drops both references. The
     * destroy event and status 16 are reported even when both fields were already null.
     */
    private void closeBannerAd() {
        if (mAdContainer != null) {
            if (null != mAdContainer.getParent()) {
                ((ViewGroup) mAdContainer.getParent()).removeView(mAdContainer);
            }
            mAdContainer.removeAllViews();
            // Nulling the container makes the next load() build a new one with fresh listeners.
            mAdContainer = null;
        }
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        reportEvent("07"); // 销毁
        refreshLifeCycle(16); // 广告销毁
    }
}
