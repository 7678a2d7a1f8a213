/* Stand-in for the Youlan ad SDK (not the real library): only the members this project calls. */
package com.youlan.youlansdk.views.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youlan.youlansdk.listeners.RewardedVideoListener;

/**
 * One rewarded video. start() loads: an empty ad space id posts failed(msg), otherwise a post
 * makes hasAd() true and calls onAdReady. showAdActivity plays a loaded video and consumes it:
 * onPlayStarted(dType, false), finished, wasSuccessfulView, closed, browserClosed, where dType is
 * 0 for a size with width >= height and 1 otherwise. With no video it does nothing. After
 * onDestroy no callback is delivered and hasAd() is false.
 */
public class RewardedVideo {

    private static final int DTYPE_LANDSCAPE = 0;
    private static final int DTYPE_PORTRAIT = 1;

    private int width;
    private int height;
    private int minDuration;
    private int maxDuration;
    private String adSpaceId;
    private RewardedVideoListener listener;
    private boolean ready;
    private boolean destroyed;

    public RewardedVideo(Context context) {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMnd(int seconds) {
        this.minDuration = seconds;
    }

    public void setMxd(int seconds) {
        this.maxDuration = seconds;
    }

    public void setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void setListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (destroyed) {
            return;
        }
        final boolean ok = !TextUtils.isEmpty(adSpaceId);
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (ok) {
                    ready = true;
                }
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onAdReady();
                } else {
                    listener.failed("ad space id is empty");
                }
            }
        });
    }

    public boolean hasAd() {
        return ready && !destroyed;
    }

    public void showAdActivity() {
        if (!hasAd()) {
            return;
        }
        ready = false;
        final int dType = width >= height ? DTYPE_LANDSCAPE : DTYPE_PORTRAIT;
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onPlayStarted(dType, false);
                listener.finished();
                listener.wasSuccessfulView();
                listener.closed();
                listener.browserClosed();
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        ready = false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
