/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

/** A loaded ad: its size and a number unique in the process. */
public final class AppLovinAd {

    private final AppLovinAdSize mSize;
    private final long mId;

    AppLovinAd(AppLovinAdSize size, long id) {
        mSize = size;
        mId = id;
    }

    @Override
    public String toString() {
        return "AppLovinAd{id=" + mId + ", size=" + mSize + "}";
    }
}
