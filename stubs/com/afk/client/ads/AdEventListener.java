/* Stand-in for the Yezi ad SDK (not the real library): only the members this project calls. */
package com.afk.client.ads;

/** Callbacks of ADSDK, set through AYAdParams.setAdEventListener. */
public interface AdEventListener {
    void onNetRequestError(String error);

    void onAdExist(boolean isAdExist, long code);

    void onVideoCached(boolean isCached);

    void onVideoError(String error);

    void onVideoStart();

    void onDownloadStart();

    void onLandingPageClose(boolean closed);

    void onVideoCompletion(boolean isLookBack);

    void onVideoClose(int progress);
}
