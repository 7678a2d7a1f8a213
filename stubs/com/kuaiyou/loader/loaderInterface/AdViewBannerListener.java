/* Stand-in for the Kuaiyou/AdView SDK (not the real library): only the members this project calls. */
package com.kuaiyou.loader.loaderInterface;

/** Callbacks of a banner manager. */
public interface AdViewBannerListener {
    void onAdClosed();

    void onAdFailedReceived(String error);

    void onAdReceived();

    void onAdDisplayed();

    void onAdClicked();
}
