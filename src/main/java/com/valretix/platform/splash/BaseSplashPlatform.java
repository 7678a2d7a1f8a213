/*
 * Declares what each concrete splash adapter must supply: a preload taking the ids and a listener,
 * a status lookup by our block id, a show into the caller's view group, and hooks for the host
 * activity's pause, resume and destroy.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * Base of the splash adapters. Status codes: 0 new, 2 ready to show.
 */
public abstract class BaseSplashPlatform {

    public abstract void preload(Activity activity, String appKey, String appSecret, String blockId,
                                 String ourBlockId, SplashAdListener splashAdListener);

    public abstract int getStatusCode(String ourBlockId);

    public abstract void show(ViewGroup viewGroup, String blockId, String ourBlockId);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();
}
