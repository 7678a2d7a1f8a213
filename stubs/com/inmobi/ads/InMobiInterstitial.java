/* Stand-in for the InMobi SDK (not the real library): only the members this project calls. */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

/**
 * A full-screen ad. load() posts onAdLoadFailed("SDK not initialized") unless InMobiSdk.init was
 * given a non-empty account id, else onAdLoadFailed(no fill) for a placement id of 0 or less, else
 * onAdLoadSucceeded. show() of a loaded ad consumes it and posts onAdWillDisplay, onAdDisplayed,
 * onAdDismissed; with nothing loaded it posts onAdDisplayFailed.
 */
public class InMobiInterstitial {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean loaded;

    public InMobiInterstitial(Context context, long placementId,
            InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        final String error = InMobiAdRequestStatus.loadError(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    listener.onAdLoadFailed(InMobiInterstitial.this,
                            new InMobiAdRequestStatus(error));
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdDisplayFailed(InMobiInterstitial.this);
                }
            });
            return;
        }
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdWillDisplay(InMobiInterstitial.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(InMobiInterstitial.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }

    private void post(final Runnable callback) {
        if (listener != null) {
            handler.post(callback);
        }
    }

    @Override
    public String toString() {
        return "InMobiInterstitial(" + placementId + ")";
    }
}
