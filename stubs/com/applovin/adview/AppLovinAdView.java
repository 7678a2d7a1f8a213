/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * Banner view. loadNextAd loads through the SDK of the view's context; a received ad is reported
 * to the load listener and then rendered at once (adDisplayed), whether or not the view is on
 * screen. A click (performClick) on a view showing an ad reports adClicked. After destroy the
 * view loads nothing and delivers nothing more, except adHidden for the ad it showed.
 */
public class AppLovinAdView extends FrameLayout {

    private final AppLovinAdSize mSize;
    private final AppLovinSdk mSdk;
    private AppLovinAdLoadListener mLoadListener;
    private AppLovinAdDisplayListener mDisplayListener;
    private AppLovinAdClickListener mClickListener;
    private AppLovinAd mShownAd;
    private boolean mDestroyed;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        mSize = size;
        mSdk = AppLovinSdk.getInstance(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        addView(label);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        mLoadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        mClickListener = listener;
    }

    public void loadNextAd() {
        if (mDestroyed) {
            return;
        }
        mSdk.getAdService().loadNextAd(mSize, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                if (mDestroyed) {
                    return;
                }
                if (mLoadListener != null) {
                    mLoadListener.adReceived(ad);
                }
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        mShownAd = ad;
                        if (mDisplayListener != null) {
                            mDisplayListener.adDisplayed(ad);
                        }
                    }
                });
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!mDestroyed && mLoadListener != null) {
                    mLoadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        final AppLovinAd shown = mShownAd;
        final AppLovinAdDisplayListener displayListener = mDisplayListener;
        mShownAd = null;
        if (shown != null && displayListener != null) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    displayListener.adHidden(shown);
                }
            });
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        final AppLovinAd ad = mShownAd;
        if (ad != null && !mDestroyed) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    if (mClickListener != null) {
                        mClickListener.adClicked(ad);
                    }
                }
            });
            return true;
        }
        return handled;
    }

    /** Posts to the main looper (View.post would wait for the view to be attached). */
    private static void postMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
