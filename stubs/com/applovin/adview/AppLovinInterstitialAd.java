/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Creates full-screen dialogs. showAndRender of an ad that was not shown before posts adDisplayed
 * then adHidden; an ad is shown once, a second showAndRender of it (or of null) does nothing.
 * A dialog shows in the activity it was created with: once that activity has finished or been
 * destroyed, showAndRender does nothing.
 */
public class AppLovinInterstitialAd {

    private static final Set<AppLovinAd> SHOWN =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<AppLovinAd, Boolean>()));

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new Dialog(context);
    }

    private static final class Dialog implements AppLovinInterstitialAdDialog {
        private final Context mContext;
        private volatile AppLovinAdDisplayListener mDisplayListener;
        private volatile AppLovinAdClickListener mClickListener;

        Dialog(Context context) {
            mContext = context;
        }

        @Override
        public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            mDisplayListener = listener;
        }

        @Override
        public void setAdClickListener(AppLovinAdClickListener listener) {
            mClickListener = listener;
        }

        @Override
        public void showAndRender(final AppLovinAd ad) {
            if (mContext instanceof Activity
                    && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
                return;
            }
            if (ad == null || !SHOWN.add(ad)) {
                return;
            }
            Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    AppLovinAdDisplayListener l = mDisplayListener;
                    if (l != null) {
                        l.adDisplayed(ad);
                    }
                }
            });
            main.post(new Runnable() {
                @Override
                public void run() {
                    AppLovinAdDisplayListener l = mDisplayListener;
                    if (l != null) {
                        l.adHidden(ad);
                    }
                }
            });
        }
    }
}
