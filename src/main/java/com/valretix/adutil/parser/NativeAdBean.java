package com.valretix.adutil.parser;

/**
 * One native ad as the adapters fill it. After NativeDownloadManager has run, iconUrl and
 * imageUrl hold the paths of the downloaded files.
 */
public class NativeAdBean {
    public String platformName;
    public String ourBlockId;
    public String iconUrl;
    public String imageUrl;
    public String title;
    public String desc;
    public String clickUrl;
    public String adId;
}
