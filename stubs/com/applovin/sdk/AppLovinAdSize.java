/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

/** Ad sizes; heights are in dp (full-screen sizes have none, -1). */
public final class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize("BANNER", 50);
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTERSTITIAL", -1);

    private final String mLabel;
    private final int mHeight;

    private AppLovinAdSize(String label, int height) {
        mLabel = label;
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
