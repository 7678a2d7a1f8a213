/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A filled ad. It can be shown once; it expires LIFETIME_MS after the fill, when the listener's
 * onExpiring is called (unless it was shown before).
 */
public class AdColonyInterstitial {

    /** How long a filled ad stays usable: one hour. */
    static final long LIFETIME_MS = 60L * 60L * 1000L;

    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private long mFilledAt;
    private boolean mShown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
    }

    void startLifetime() {
        mFilledAt = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShown()) {
                    mListener.onExpiring(AdColonyInterstitial.this);
                }
            }
        }, LIFETIME_MS);
    }

    private synchronized boolean isShown() {
        return mShown;
    }

    public boolean isExpired() {
        return SystemClock.uptimeMillis() - mFilledAt >= LIFETIME_MS;
    }

    /**
     * Shows an unexpired ad that was not shown yet: onOpened, then (if a reward listener is set)
     * a reward for this zone, then onClosed. Otherwise returns false and calls nothing.
     */
    public boolean show() {
        synchronized (this) {
            if (mShown || isExpired()) {
                return false;
            }
            mShown = true;
        }
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                mListener.onOpened(AdColonyInterstitial.this);
            }
        });
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                AdColonyRewardListener rewardListener = AdColony.rewardListener();
                if (rewardListener != null) {
                    rewardListener.onReward(new AdColonyReward(mZoneId));
                }
            }
        });
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                mListener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    @Override
    public String toString() {
        return "AdColonyInterstitial{zone=" + mZoneId + "}";
    }
}
