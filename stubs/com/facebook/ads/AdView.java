/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view showing the word "Ad". loadAd posts onAdLoaded for a non-empty placement id,
 * otherwise onError with a no-fill AdError. Once per load, onLoggingImpression is posted when the
 * loaded banner is on screen (attached to a window and isShown()); attaching it or making it or a
 * parent visible triggers that check. A click (performClick) on a loaded banner posts onAdClicked.
 * After destroy() no callback is delivered.
 */
public class AdView extends FrameLayout implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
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
                    listener.onLoggingImpression(AdView.this);
                }
            }
        }
    };

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMinimumHeight((int) (adSize.getHeightDp() * context.getResources().getDisplayMetrics().density));
        setClickable(true);
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        final boolean fill = placementId != null && !placementId.isEmpty();
        loaded = false;
        impressionLogged = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = fill;
                if (listener != null) {
                    if (fill) {
                        listener.onAdLoaded(AdView.this);
                    } else {
                        listener.onError(AdView.this, AdError.noFill());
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
                        listener.onAdClicked(AdView.this);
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
