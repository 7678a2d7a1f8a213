/* Stand-in for the Kuaiyou/AdView SDK (not the real library): only the members this project calls. */
package com.kuaiyou.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kuaiyou.loader.loaderInterface.AdViewInstlListener;

/**
 * Interstitial manager. The constructor starts a load: an empty app id fails with
 * onAdFailedReceived, any other id fills (onAdReceived, then onAdReady). showInstl shows a ready
 * ad (onAdDisplayed, then onAdClosed) and consumes it; with no ready ad it does nothing.
 */
public class AdViewInstlManager {

    private final String appId;
    private AdViewInstlListener listener;
    private boolean ready;

    public AdViewInstlManager(Context context, String appId, boolean option) {
        this.appId = appId;
        load();
    }

    public void setOnAdViewListener(AdViewInstlListener listener) {
        this.listener = listener;
    }

    public void showInstl(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed();
                    listener.onAdClosed();
                }
            }
        });
    }

    private void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    if (listener != null) {
                        listener.onAdFailedReceived("app id is empty");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onAdReceived();
                    listener.onAdReady();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
