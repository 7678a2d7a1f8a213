/* Stand-in for the Kuaiyou/AdView SDK (not the real library): only the members this project calls. */
package com.kuaiyou.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kuaiyou.loader.loaderInterface.AdViewVideoListener;

/**
 * Rewarded video manager. The constructor starts a load: an empty app key or position id fails
 * with onFailedReceivedVideo, otherwise onReceivedVideo(posId) then onVideoReady. playVideo plays
 * a ready video (onVideoStartPlayed, onVideoFinished, onVideoClosed) and consumes it; with none
 * ready it reports onPlayedError.
 */
public class AdViewVideoManager {

    private final String appKey;
    private final String posId;
    private final AdViewVideoListener listener;
    private int orientation;
    private boolean ready;

    public AdViewVideoManager(Context context, String appKey, String posId,
                              AdViewVideoListener listener, boolean option) {
        this.appKey = appKey;
        this.posId = posId;
        this.listener = listener;
        load();
    }

    public void setVideoOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void playVideo(Context context) {
        final boolean hadVideo = ready;
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!hadVideo) {
                    listener.onPlayedError("no video ready");
                    return;
                }
                listener.onVideoStartPlayed();
                listener.onVideoFinished();
                listener.onVideoClosed();
            }
        });
    }

    private void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(posId)) {
                    if (listener != null) {
                        listener.onFailedReceivedVideo("app key or position id is empty");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onReceivedVideo(posId);
                    listener.onVideoReady();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
