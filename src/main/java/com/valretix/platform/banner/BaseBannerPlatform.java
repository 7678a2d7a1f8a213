/*
 * Base of the banner adapters. It holds the app key, the third-party app key and block id, and the
 * extra settings. A subclass implements load and show and moves the status through
 * refreshLifeCycle, which logs each change. Events go to ReportHelper as banner reports.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;

/**
 * Base of the banner adapters, which are called directly: load, then show into the caller's
 * layout. It keeps the lifecycle status: 10 requested, 11 ready, 12 failed, 13 exposure, 14 show
 * failed, 15 clicked, 16 destroyed.
 */
public abstract class BaseBannerPlatform {
    private static final String TAG = "ValretixAds_BaseBannerPlatform";
    private final String mAppKey;
    private final String mThirdAppKey;
    private final String mThirdBlockId;
    private final ExtraParams mExtraParams = new ExtraParams();
    /**
     * Starts at 0 before any lifecycle change. volatile, so a status written on one thread is seen
     * by getStatus on another.
     */
    private volatile int mStatus = 0;

    public BaseBannerPlatform(String appKey, String thirdAppKey, String thirdBlockId) {
        mAppKey = appKey;
        mThirdAppKey = thirdAppKey;
        mThirdBlockId = thirdBlockId;
    }

    public abstract String getDspName();

    public abstract String getDspVersion();

    public abstract void load(Activity activity);

    public abstract void show(ViewGroup containerView, Activity activity);

    public void onDestroy() {
        // Sets the destroyed status 16; a subclass override that skips super leaves the status
        // unchanged.
        refreshLifeCycle(16);
    }

    public String getThirdAppKey() {
        return mThirdAppKey;
    }

    public String getThirdBlockId() {
        return mThirdBlockId;
    }

    public ExtraParams getExtraParams() {
        return mExtraParams;
    }

    public int getStatus() {
        return mStatus;
    }

    protected void refreshLifeCycle(int status) {
        refreshLifeCycle(status, "");
    }

    protected void refreshLifeCycle(int status, String message) {
        // The log is written before the assignment, so it shows the old and new value. For
        // example, going from 10 to 11 with message "" logs "... lifecycle 10 -> 11" with no
        // suffix.
        LogUtil.d(TAG, getDspName() + " [appKey=" + mAppKey + "] lifecycle " + mStatus + " -> " + status
                + (message.isEmpty() ? "" : ": " + message));
        mStatus = status;
    }

    protected void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId(getDspName())
                .setDspVersion(getDspVersion())
                .setBlockId(mThirdBlockId);
        ReportHelper.getInstance().reportBanner(builder);
    }

    protected void reportClick() {
        // Only moves the status to 15; no report is sent from here.
        refreshLifeCycle(15);
    }

    /**
     * Settings of a banner beside its keys.
     */
    public static class ExtraParams {
        /**
         * 30000 ms, that is 30 seconds. setInterval takes any value without a range check.
         */
        private long mInterval = 30000;

        /**
         * Refresh interval in ms.
         */
        public long getInterval() {
            return mInterval;
        }

        public void setInterval(long interval) {
            mInterval = interval;
        }
    }
}
