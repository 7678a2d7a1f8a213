/* Stand-in for the InMobi SDK (not the real library): only the members this project calls. */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

/**
 * A banner view showing the word "Ad". load() posts onAdLoadFailed("SDK not initialized") unless
 * InMobiSdk.init was given a non-empty account id, else onAdLoadFailed(no fill) for a placement
 * id of 0 or less, else onAdLoadSucceeded. Once per load, onAdDisplayed is posted when the loaded
 * banner is on screen (attached to a window and isShown()). A click (performClick) on a loaded
 * banner posts onAdClicked. With auto refresh on, a loaded banner that stays attached to a window
 * loads again every refresh interval (seconds), if it is on screen at that moment.
 */
public class InMobiBanner extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private BannerAdEventListener listener;
    private boolean autoRefresh;
    private int refreshIntervalSeconds;
    private boolean loaded;
    private boolean displayed;

    private final Runnable displayCheck = new Runnable() {
        @Override
        public void run() {
            if (loaded && !displayed && isShown()) {
                displayed = true;
                if (listener != null) {
                    listener.onAdDisplayed(InMobiBanner.this);
                }
            }
        }
    };

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (isShown()) {
                load();
            } else {
                scheduleRefresh();
            }
        }
    };

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
        if (enabled) {
            scheduleRefresh();
        } else {
            handler.removeCallbacks(refresh);
        }
    }

    public void setRefreshInterval(int seconds) {
        refreshIntervalSeconds = seconds;
        scheduleRefresh();
    }

    public void load() {
        final String error = InMobiAdRequestStatus.loadError(placementId);
        loaded = false;
        displayed = false;
        handler.removeCallbacks(refresh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                if (listener != null) {
                    if (error == null) {
                        listener.onAdLoadSucceeded(InMobiBanner.this);
                    } else {
                        listener.onAdLoadFailed(InMobiBanner.this,
                                new InMobiAdRequestStatus(error));
                    }
                }
                checkDisplayLater();
                scheduleRefresh();
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked(InMobiBanner.this, new HashMap<Object, Object>());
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
        checkDisplayLater();
        scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            checkDisplayLater();
        }
    }

    /** The refresh timer runs only for a loaded banner attached to a window, with auto refresh on. */
    private void scheduleRefresh() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(refresh);
        if (autoRefresh && refreshIntervalSeconds > 0 && loaded && isAttachedToWindow()) {
            handler.postDelayed(refresh, refreshIntervalSeconds * 1000L);
        }
    }

    private void checkDisplayLater() {
        // May be called from the FrameLayout constructor, before the fields are set.
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(displayCheck);
        handler.post(displayCheck);
    }

    @Override
    public String toString() {
        return "InMobiBanner(" + placementId + ")";
    }
}
