/* Stand-in for the Kuaiyou/AdView SDK (not the real library): only the members this project calls. */
package com.kuaiyou.loader.loaderInterface;

/** Callbacks of an interstitial manager. */
public interface AdViewInstlListener {
    void onAdClicked();

    void onAdClosed();

    void onAdDisplayed();

    void onAdFailedReceived(String error);

    void onAdReady();

    void onAdReceived();
}
