/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A rewarded video. loadAd posts onAdLoaded for a non-empty placement id, otherwise onError with
 * a no-fill AdError. A loaded ad becomes invalidated AD_LIFETIME_MS after its onAdLoaded ran
 * (measured on SystemClock.uptimeMillis). show() of a loaded, valid ad consumes it and posts
 * onLoggingImpression, onRewardedVideoCompleted, onRewardedVideoClosed; otherwise it returns
 * false and calls nothing. After destroy() no callback is delivered, not even ones already posted.
 */
public class RewardedVideoAd implements Ad {

    private static final long AD_LIFETIME_MS = 60L * 60L * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private long loadedAt;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        final boolean fill = placementId != null && !placementId.isEmpty();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = fill;
                loadedAt = SystemClock.uptimeMillis();
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    listener.onError(RewardedVideoAd.this, AdError.noFill());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed || (loaded && SystemClock.uptimeMillis() - loadedAt >= AD_LIFETIME_MS);
    }

    public boolean show() {
        if (!loaded || isAdInvalidated()) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onLoggingImpression(RewardedVideoAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onRewardedVideoCompleted();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onRewardedVideoClosed();
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
