/*
 * Writes the adapters' event reports as log lines. Each public report method fixes the ad kind and
 * passes it on to report, together with a Builder that the caller has filled through chained
 * setters. One shared instance is obtained through getInstance.
 */
package com.valretix.adutil.network;

import com.valretix.common.utils.LogUtil;

/**
 * Event reports of the adapters. There is no report server: each report is one log line with its
 * ad kind and the builder's fields.
 */
public class ReportHelper {
    private static final String TAG = "ValretixAds_Report";

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that happen once.
     */
    private static final class SingletonHolder {
        static final ReportHelper INSTANCE = new ReportHelper();
    }

    private ReportHelper() {
    }

    public static ReportHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reportInterstitial(Builder builder) {
        report("interstitial", builder);
    }

    public void reportVideo(Builder builder) {
        report("video", builder);
    }

    public void reportNative(Builder builder) {
        report("native", builder);
    }

    public void reportSplash(Builder builder) {
        report("splash", builder);
    }

    public void reportBanner(Builder builder) {
        report("banner", builder);
    }

    private void report(String adType, Builder builder) {
        // Fields never set on the builder print as "null". For example,
        // BaseBannerPlatform.reportEvent sets no sdkVersion, so its lines end with
        // "sdkVersion=null".
        LogUtil.i(TAG, "adType=" + adType + " eventType=" + builder.eventType
                + " dspId=" + builder.dspId + " dspVersion=" + builder.dspVersion
                + " blockId=" + builder.blockId + " sdkVersion=" + builder.sdkVersion);
    }

    /**
     * Each setter returns the same builder, so calls chain. A builder can be passed to several
     * reports, and each one logs its current fields.
     */
    public static class Builder {
        private String eventType;
        private String dspId;
        private String dspVersion;
        private String blockId;
        private String sdkVersion;

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public Builder setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }
    }
}
