/*
 * Adapts the Adview SDK's banner manager to the shared banner lifecycle. load() checks the keys
 * and reports a request. It then builds a hidden BAVContainer once and replaces the banner
 * manager, whose rotation interval comes from getRealInterval(), after which the SDK drives
 * bannerListener. show() requires the ready status, keeps the host only weakly, and puts the
 * manager's layout inside the container inside the host. Two volatile flags are shared with the
 * listener: inShowingProcess gates exposure reporting and close-on-detach, and isDisplayInvoked
 * records a display that happened before show() so that show() can report the missed exposure.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kuaiyou.loader.AdViewBannerManager;
import com.kuaiyou.loader.loaderInterface.AdViewBannerListener;
import com.valretix.common.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Adview 广告平台
 */
public class AdViewBanner extends BaseBannerPlatform {

    private static final String TAG = "ValretixAds_AdViewBanner";

    /**
     * Replaced on every load(), which destroys the previous one; bannerListener is the only
     * listener ever set on it.
     */
    private AdViewBannerManager bannerManager;
    private volatile boolean inShowingProcess = false;
    private volatile boolean isDisplayInvoked = false;

    private BAVContainer mAdContainer;
    /**
     * Weak, so keeping the host between show() and a close does not keep it alive. closeBannerAd()
     * and onDestroy() empty it only if it is still reachable.
     */
    private WeakReference<ViewGroup> mAdContainerReference;

    /**
     * One listener object serves every manager that load() creates, so its callbacks always act on
     * this instance's current flags and host.
     */
    private AdViewBannerListener bannerListener = new AdViewBannerListener() {
        @Override
        public void onAdClosed() {
            LogUtil.i(TAG, "#onAdClosed");
            // The container's own close button is switched off in load(), so this callback from
            // the manager's close button is the user's way to close the banner.
            closeBannerAd();
        }

        @Override
        public void onAdFailedReceived(String error) {
            LogUtil.i(TAG, "#onAdFailedReceived : " + error);
            // A failed receive clears the display flag, so a later show() does not report an
            // exposure for an ad that was never displayed.
            isDisplayInvoked = false;
            refreshLifeCycle(12); // 广告加载失败
        }

        @Override
        public void onAdReceived() {
            LogUtil.i(TAG, "#onAdReceived");
            reportEvent("04"); // 填充
            refreshLifeCycle(11); // 广告就绪
        }

        @Override
        public void onAdDisplayed() {
            LogUtil.i(TAG, "#onAdDisplayed : " + inShowingProcess);
            isDisplayInvoked = true;
            // A display while hidden is only recorded, and show() reports its exposure later.
            // While shown, the exposure and status 13 are reported here, and a separate thread
            // waits 1.5 s and then reports a request event without touching any view.
            if (inShowingProcess) {
                reportEvent("05"); // 曝光
                refreshLifeCycle(13); // 广告加载成功
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        reportEvent("03"); // 请求
                    }
                }).start();
            }
        }

        @Override
        public void onAdClicked() {
            LogUtil.i(TAG, "#onAdClicked");
            reportClick();
            reportEvent("06"); // 点击
        }
    };

    public AdViewBanner(String appKey, String thirdAppKey, String thirdBlockId) {
        super(appKey, thirdAppKey, thirdBlockId);
    }

    @Override
    public String getDspName() {
        return "Adview";
    }

    @Override
    public String getDspVersion() {
        return "3.8.7";
    }

    @Override
    public void load(@NonNull final Activity activity) {
        if (TextUtils.isEmpty(getThirdAppKey()) || TextUtils.isEmpty(getThirdBlockId())) {
            String msg = "NullParams : [appKey=" + getThirdAppKey() + "thirdBlockId=" + getThirdBlockId() + "]";
            LogUtil.w(msg);
            refreshLifeCycle(12, msg); // 广告加载失败
            return;
        }
        refreshLifeCycle(10); // SDK 初始化完成
        reportEvent("03"); // 请求
        // Both flags are reset so that the new manager's first display is treated as a display
        // before show().
        inShowingProcess = false;
        isDisplayInvoked = false;
        // Created once and kept across loads. Its close button stays hidden because the manager
        // shows its own, enabled below.
        if (mAdContainer == null) {
            mAdContainer = new BAVContainer(activity);
            mAdContainer.setShowCloseBtn(false);
            mAdContainer.setVisibility(View.INVISIBLE);
            mAdContainer.setWindowStatusListener(new IWindowStatusListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                }

                @Override
                public void onAttachToWindow() {
                }

                @Override
                public void onDetachFromWindow() {
                    // The flag is not lowered here because closeBannerAd() clears it before
                    // emptying the host, so the detach that emptying causes does not call
                    // closeBannerAd() again.
                    if (inShowingProcess) {
                        closeBannerAd();
                    }
                }
            });
        }
        // The previous manager is destroyed before a new one replaces it, and each new manager
        // receives the same bannerListener.
        if (bannerManager != null) {
            bannerManager.destroy();
        }
        bannerManager = new AdViewBannerManager(activity, getThirdAppKey(),
                AdViewBannerManager.BANNER_SMART, true);
        bannerManager.setOpenAnim(true);
        bannerManager.setShowCloseBtn(true);
        // Rotation time in whole seconds, clamped by getRealInterval().
        bannerManager.setRefreshTime(getRealInterval());
        bannerManager.setOnAdViewListener(bannerListener);
    }

    @Override
    public void show(@NonNull final ViewGroup containerView, @NonNull final Activity activity) {
        if (getStatus() != 11) {
            LogUtil.w(TAG, "AD is no ready, but call show()");
            refreshLifeCycle(14, // 广告展示失败
                    "AD is no ready, but call show()");
            return;
        }
        // Stored before the UI runnable runs, so the close paths can reach the host even if the
        // runnable has not run yet.
        mAdContainerReference = new WeakReference<>(containerView);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdContainer != null) {
                    // Raised only after the container leaves an earlier host, so the detach this
                    // causes does not close the ad being shown.
                    inShowingProcess = false;
                    if (null != mAdContainer.getParent()) {
                        ((ViewGroup) mAdContainer.getParent()).removeAllViews();
                    }
                    inShowingProcess = true;
                    // The container is emptied and the manager's layout is added again on every
                    // show(), so repeated calls never stack layouts.
                    mAdContainer.removeAllViews();
                    containerView.setVisibility(View.VISIBLE);
                    containerView.removeAllViews();
                    containerView.addView(mAdContainer);
                    mAdContainer.addView(bannerManager.getAdViewLayout(), generateLayoutParams());
                    mAdContainer.setVisibility(View.VISIBLE);
                    reportEvent("14"); // 展示
                    // If the SDK has not displayed yet, onAdDisplayed reports the exposure later,
                    // because the flag is now up.
                    if (isDisplayInvoked) {
                        reportEvent("05"); // 曝光
                    }
                } else {
                    LogUtil.w(TAG, "Ad container is null, but call show()");
                    refreshLifeCycle(14, // 广告展示失败
                            "Ad container is null, but call show()");
                }
            }
        });
    }

    /**
     * 获取轮播时间（秒，限制在 5~120 之间）
     */
    private int getRealInterval() {
        int MIN_INTERVAL = 5;
        // Example: 3000 ms becomes 3 s and is raised to 5, 30000 ms stays at 30, and 200000 ms is
        // cut to 120. toSeconds truncates, so 5999 ms gives 5.
        int interval = (int) TimeUnit.MILLISECONDS.toSeconds(getExtraParams().getInterval());
        if (interval < MIN_INTERVAL) {
            interval = MIN_INTERVAL;
        } else if (interval > 120) {
            interval = 120;
        }
        return interval;
    }

    /**
     * 居中处理
     */
    private RelativeLayout.LayoutParams generateLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    @Override
    public void onDestroy() {
        // Destroys the manager and empties the host if it is still reachable. If the banner is
        // showing, emptying the host can detach the container and so reach closeBannerAd() through
        // the detach listener.
        super.onDestroy();
        if (bannerManager != null) {
            bannerManager.destroy();
        }
        if (mAdContainerReference != null && mAdContainerReference.get() != null) {
            mAdContainerReference.get().removeAllViews();
        }
    }


    private void closeBannerAd() {
        inShowingProcess = false;
        isDisplayInvoked = false;
        if (mAdContainerReference != null && mAdContainerReference.get() != null) {
            mAdContainerReference.get().removeAllViews();
            // The reference is cleared so that a later onDestroy() finds no host to empty.
            mAdContainerReference.clear();
        }
        reportEvent("07"); // 销毁
        refreshLifeCycle(16); // 广告销毁
    }
}
