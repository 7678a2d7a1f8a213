/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view showing the word "Ad". loadAd posts onAdLoaded when an ad unit id was set
 * (non-empty), otherwise onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST). Once per load,
 * onAdImpression is posted when the loaded banner is on screen (attached to a window and
 * isShown()). A click (performClick) on a loaded banner posts onAdOpened, onAdClicked and
 * onAdLeftApplication, as a click that opens the advertiser's page. After destroy() no callback
 * is delivered.
 */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean destroyed;

    private final Runnable impressionCheck = new Runnable() {
        @Override
        public void run() {
            if (loaded && !impressionLogged && !destroyed && isShown()) {
                impressionLogged = true;
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        }
    };

    public AdView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidthDp() * density));
        setMinimumHeight((int) (adSize.getHeightDp() * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        loaded = false;
        impressionLogged = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = valid;
                if (listener != null) {
                    if (valid) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
                checkImpressionLater();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        handler.removeCallbacks(impressionCheck);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && !destroyed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && listener != null) {
                        listener.onAdOpened();
                        listener.onAdClicked();
                        listener.onAdLeftApplication();
                    }
                }
            });
            return true;
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkImpressionLater();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            checkImpressionLater();
        }
    }

    private void checkImpressionLater() {
        // May be called from the FrameLayout constructor, before the fields are set.
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(impressionCheck);
        handler.post(impressionCheck);
    }
}
