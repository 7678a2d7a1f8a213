package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.ValretixAdsError;
import com.valretix.listener.VideoEventListener;

/**
 * Base of the rewarded video adapters. Status codes: 0 new, 1 loading, 2 ready, 3 shown, 4 failed.
 * The host activity's resume, pause and destroy reach every adapter; those that hold an SDK
 * object override them.
 */
public abstract class BaseVideoPlatform {
    public BaseVideoPlatform() {
    }

    public BaseVideoPlatform(String appId, String blockId, String appKey, int priority) {
        // The settings' ids reach the adapter again through preload; nothing here keeps them.
    }

    public abstract String getPlatformName();

    public abstract int getStatusCode();

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret,
                                 VideoEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract String[] requiredPermission();

    public boolean dependOnGoogleService() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    protected void callbackLoadFailed(VideoEventListener listener, String blockId,
                                      ValretixAdsError error, String message) {
        if (listener != null) {
            listener.onAdLoadFailed(blockId, error, message);
        }
    }

    protected void callbackPlayFailed(VideoEventListener listener, String blockId,
                                      ValretixAdsError error, String message) {
        if (listener != null) {
            listener.onVideoFailed(blockId, error, message);
        }
    }
}
