/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads;

/** Banner callbacks; every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
