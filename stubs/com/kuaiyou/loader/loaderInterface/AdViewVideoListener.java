/* Stand-in for the Kuaiyou/AdView SDK (not the real library): only the members this project calls. */
package com.kuaiyou.loader.loaderInterface;

/** Callbacks of a video manager. */
public interface AdViewVideoListener {
    void onFailedReceivedVideo(String error);

    void onPlayedError(String error);

    void onReceivedVideo(String info);

    void onVideoClosed();

    void onVideoFinished();

    void onVideoReady();

    void onVideoStartPlayed();
}
