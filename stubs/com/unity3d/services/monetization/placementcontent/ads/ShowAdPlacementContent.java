/* Stand-in for the Unity Ads SDK (not the real library): only the members this project calls. */
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

/**
 * A video ad filled for one placement. It is ready when made; a show consumes it (not ready from
 * then on) and {@link #onShowEnded()} lets the monetization side fill the placement again.
 */
public abstract class ShowAdPlacementContent extends PlacementContent {

    private final String placementId;
    private final boolean rewarded;
    private boolean ready = true;

    protected ShowAdPlacementContent(String placementId, boolean rewarded) {
        this.placementId = placementId;
        this.rewarded = rewarded;
    }

    /** Runs on the main looper right after onAdFinished of a played ad. */
    protected abstract void onShowEnded();

    @Override
    public boolean isReady() {
        return ready;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    /**
     * Plays the ad: posts onAdStarted then onAdFinished(COMPLETED). A content that is not ready
     * (already shown) or a null activity only gets onAdFinished(ERROR).
     */
    public void show(Activity activity, final ShowAdListenerAdapter listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!ready || activity == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFinished(placementId, UnityAds.FinishState.ERROR);
                    }
                }
            });
            return;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdStarted(placementId);
                    listener.onAdFinished(placementId, UnityAds.FinishState.COMPLETED);
                }
                onShowEnded();
            }
        });
    }
}
