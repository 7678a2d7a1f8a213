/*
 * Loads an auto-refreshing 320 by 50 dp InMobi banner after checking the app key and a numeric
 * block id. It then initializes the SDK and loads on the main thread. loadAd builds the banner
 * only when none is held and puts it in a BAVContainer with a close button. It parks that
 * container, invisible, in the activity's content view before starting the load. BannerListener
 * moves the lifecycle status, and show() needs status 11 before it moves the container into the
 * caller's view. The show path, the close button, window detach and onDestroy share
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

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.valretix.common.utils.DensityUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.StringUtil;
import com.valretix.platform.thirdparty.InMobiController;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InMobiBanner extends BaseBannerPlatform {
    private static final String TAG = "ValretixAds_InMobiBanner";
    /**
     * load() and show() post here so SDK initialization, view creation and view moves run on the
     * main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created by loadAd only when null and reused across loads; closeBannerAd nulls it, so the
     * next loadAd builds a fresh banner.
     */
    private com.inmobi.ads.InMobiBanner bannerAd;
    private BAVContainer mAdContainer;
    /**
     * Assigned together with each new banner in loadAd.
     */
    private BannerListener mInMobiListener;
    /**
     * Banner width and height in dp, converted to pixels per activity in loadAd.
     */
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;
    private volatile boolean inShowingProcess = false;

    public InMobiBanner(String appKey, String thirdAppKey, String thirdBlockId) {
        super(appKey, thirdAppKey, thirdBlockId);
    }

    @Override
    public String getDspName() {
        return "Inmobi";
    }

    @Override
    public String getDspVersion() {
        return "8.1.1";
    }

    @Override
    public void load(@NonNull final Activity activity) {
        // Both the app key and the block id are required; either one empty fails with status 12
        // before anything is posted.
        if (TextUtils.isEmpty(getThirdAppKey()) || TextUtils.isEmpty(getThirdBlockId())) {
            String msg = "NullParams : [appKey=" + getThirdAppKey() + "thirdBlockId=" + getThirdBlockId() + "]";
            LogUtil.w(msg);
            refreshLifeCycle(12, msg);
            return;
        }

        String blockId = getThirdBlockId();
        // The block id must be all digits because the banner constructor takes it as a long:
        // "12345" passes, while "12a" or "-5" fails with status 12.
        if (StringUtil.isEmpty(blockId) || !TextUtils.isDigitsOnly(blockId)) {
            refreshLifeCycle(12
                    , "The block id is invalid.");
            return;
        } else {
            // A digit string beyond the long range, such as one of 20 digits, makes Long.valueOf
            // throw NumberFormatException out of load().
            Long id = Long.valueOf(blockId);
            if (id < 0) {
                refreshLifeCycle(12
                        , "The block id is invalid 2.");
                return;
            }
        }
        final long bId = Long.valueOf(blockId);

        // Reported at once; initialization and the load itself run later on the main thread.
        reportEvent("03");
        refreshLifeCycle(10);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                InMobiController.getInstance().initialize(activity, getThirdAppKey(), true);
                loadAd(activity, bId);
            }
        });
    }

    @Override
    public void show(@NonNull final ViewGroup containerView, @NonNull Activity activity) {
        // Status 11 comes only from onAdLoadSucceeded; after onAdDisplayed (13) or a close (16)
        // this reports 14 and returns.
        if (getStatus() != 11) {
            LogUtil.w(TAG, "AD is no ready, but call show()");
            refreshLifeCycle(14, "AD is no ready, but call show()");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdContainer != null) {
                    inShowingProcess = false;
                    if (mAdContainer.getParent() != null) {
                        ((ViewGroup) mAdContainer.getParent()).removeView(mAdContainer);
                    }
                    // The flag is raised only after the container leaves its previous parent. If
                    // that removal fires onDetachFromWindow, the flag is false there and the ad is
                    // not closed.
                    inShowingProcess = true;
                    containerView.removeAllViews();
                    containerView.addView(mAdContainer);
                    containerView.setVisibility(View.VISIBLE);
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

    /**
     * Always reports 07 and sets status 16, even when nothing was loaded; the container and its
     * listeners are kept for the next loadAd.
     */
    private void closeBannerAd() {
        bannerAd = null;
        if (mAdContainer != null) {
            if (mAdContainer.getParent() != null) {
                ((ViewGroup) mAdContainer.getParent()).removeView(mAdContainer);
            }
            mAdContainer.removeAllViews();
            // The next load parks the container in the content view again, invisible until show().
            mAdContainer.setVisibility(View.INVISIBLE);
        }
        reportEvent("07");
        refreshLifeCycle(16);
    }

    private void loadAd(final Activity activity, long blockId) {
        // Fixed 320 by 50 dp converted to pixels with DensityUtil for this activity, centred in
        // the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(activity, BANNER_WIDTH), DensityUtil.dip2px(activity, BANNER_HEIGHT));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Reset so no later detach counts as the end of a show until show() raises the flag again.
        inShowingProcess = false;
        // A banner kept from an earlier load keeps its listener, refresh interval and block id, so
        // a changed block id takes effect only after a close.
        if (bannerAd == null) {
            bannerAd = new com.inmobi.ads.InMobiBanner(activity, blockId);
            bannerAd.setLayoutParams(params);
            // Auto refresh is on, and getRealInterval keeps its interval between 5 and 120
            // seconds.
            bannerAd.setEnableAutoRefresh(true);
            bannerAd.setRefreshInterval(getRealInterval());
            bannerAd.setListener(mInMobiListener = new BannerListener());
        }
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
        // A banner created after a close is not yet inside the reused container
        if (bannerAd.getParent() == null) {
            mAdContainer.addView(bannerAd, params);
        }

        // Until show(), the container waits invisibly in the content view; a container that
        // already has a parent, the content view or a caller's view, is left where it is.
        if (mAdContainer.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mAdContainer);
        }
        bannerAd.load();
    }


    /**
     * Converts the configured interval from milliseconds to whole seconds, then clamps it: 30000
     * ms gives 30, 4999 ms truncates to 4 and becomes 5, and 300000 ms gives 300 and becomes 120.
     */
    private int getRealInterval() {
        int duration;
        int interval = (int) TimeUnit.MILLISECONDS.toSeconds(getExtraParams().getInterval());
        if (interval < 5) {
            duration = 5;
        } else if (interval > 120) {
            duration = 120;
        } else {
            duration = interval;
        }
        return duration;
    }

    /**
     * Maps SDK callbacks to lifecycle and reports: load success gives 11 and 04, failure 12, a
     * click 06 plus reportClick, and display 05 and 13. Leaving the app, rewards and dismissal are
     * only logged.
     */
    private class BannerListener extends BannerAdEventListener {

        @Override
        public void onAdLoadFailed(com.inmobi.ads.InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            LogUtil.i(TAG, "#onAdLoadFailed : " + inMobiBanner + ", status : " + inMobiAdRequestStatus);
            refreshLifeCycle(12);
        }

        @Override
        public void onAdLoadSucceeded(com.inmobi.ads.InMobiBanner inMobiBanner) {
            LogUtil.i(TAG, "#onAdLoadSucceeded : " + inMobiBanner);
            refreshLifeCycle(11);
            reportEvent("04");
        }

        @Override
        public void onAdClicked(com.inmobi.ads.InMobiBanner inMobiBanner, Map<Object, Object> map) {
            LogUtil.i(TAG, "#onAdClicked : " + inMobiBanner + ", params : " + map);
            reportEvent("06");
            reportClick();
        }

        @Override
        public void onUserLeftApplication(com.inmobi.ads.InMobiBanner inMobiBanner) {
            LogUtil.i(TAG, "#onUserLeftApplication : " + inMobiBanner);
        }

        @Override
        public void onRewardsUnlocked(com.inmobi.ads.InMobiBanner inMobiBanner, Map<Object, Object> map) {
            LogUtil.i(TAG, "#onRewardsUnlocked : " + inMobiBanner + ", rewards : " + map);
        }

        @Override
        public void onAdDisplayed(com.inmobi.ads.InMobiBanner inMobiBanner) {
            LogUtil.i(TAG, "#onAdDisplayed : " + inMobiBanner);
            reportEvent("05");
            // Status 13 after display means show() refuses another show of this load.
            refreshLifeCycle(13);
        }

        @Override
        public void onAdDismissed(com.inmobi.ads.InMobiBanner inMobiBanner) {
            LogUtil.i(TAG, "#onAdDismissed : " + inMobiBanner);
        }
    }
}
