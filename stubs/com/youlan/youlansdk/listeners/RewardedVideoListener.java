/* Stand-in for the Youlan ad SDK (not the real library): only the members this project calls. */
package com.youlan.youlansdk.listeners;

/** Callbacks of a RewardedVideo. */
public interface RewardedVideoListener {
    void finished();

    void wasSuccessfulView();

    void onPlayStarted(int dType, boolean replay);

    void onAdReady();

    void failed(String error);

    void closed();

    void browserClosed();
}
