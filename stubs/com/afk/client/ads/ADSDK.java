/* Stand-in for the Yezi ad SDK (not the real library): only the members this project calls. */
package com.afk.client.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The shared SDK object. init(context, params) takes the app id, slot id and listener and clears
 * any ad. load: an empty app id posts onNetRequestError; an empty slot id posts
 * onAdExist(false, CODE_NO_AD) and onVideoCached(false); otherwise the status is LOADING (1) and
 * a post makes it READY (2) and calls onAdExist(true, CODE_OK) and onVideoCached(true).
 * showAdVideo plays a ready ad (onVideoStart, onVideoCompletion(false), onLandingPageClose(true))
 * and consumes it; with none ready it posts onVideoError. release drops the ad and a pending load.
 */
public class ADSDK {

    private static final int STATUS_NONE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_READY = 2;
    private static final long CODE_OK = 0;
    private static final long CODE_NO_AD = 1;

    private static final ADSDK INSTANCE = new ADSDK();

    private boolean debug;
    private boolean logSwitch;
    private AYAdParams params;
    private int status = STATUS_NONE;
    /** Counts loads, so that release or a new init silences a load still pending. */
    private int loadId;

    private ADSDK() {
    }

    public static ADSDK getInstance() {
        return INSTANCE;
    }

    public ADSDK setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public ADSDK setLogSwitch(boolean logSwitch) {
        this.logSwitch = logSwitch;
        return this;
    }

    public void init(Context context, AYAdParams params) {
        this.params = params;
        status = STATUS_NONE;
        loadId++;
    }

    public int getAdStatus(Context context) {
        return status;
    }

    public void load(Context context) {
        final AYAdParams p = params;
        if (p == null) {
            return;
        }
        final int id = ++loadId;
        if (TextUtils.isEmpty(p.appId)) {
            status = STATUS_NONE;
            post(new Runnable() {
                @Override
                public void run() {
                    if (p.listener != null) {
                        p.listener.onNetRequestError("app id is empty");
                    }
                }
            });
            return;
        }
        if (TextUtils.isEmpty(p.adSlotId)) {
            status = STATUS_NONE;
            post(new Runnable() {
                @Override
                public void run() {
                    if (p.listener != null) {
                        p.listener.onAdExist(false, CODE_NO_AD);
                        p.listener.onVideoCached(false);
                    }
                }
            });
            return;
        }
        status = STATUS_LOADING;
        post(new Runnable() {
            @Override
            public void run() {
                if (id != loadId) {
                    return;
                }
                status = STATUS_READY;
                if (p.listener != null) {
                    p.listener.onAdExist(true, CODE_OK);
                    p.listener.onVideoCached(true);
                }
            }
        });
    }

    public void showAdVideo(Activity activity) {
        final AYAdParams p = params;
        if (p == null) {
            return;
        }
        final boolean hadAd = status == STATUS_READY;
        if (hadAd) {
            status = STATUS_NONE;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (p.listener == null) {
                    return;
                }
                if (!hadAd) {
                    p.listener.onVideoError("no video ready");
                    return;
                }
                p.listener.onVideoStart();
                p.listener.onVideoCompletion(false);
                p.listener.onLandingPageClose(true);
            }
        });
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void release(Context context) {
        status = STATUS_NONE;
        loadId++;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
