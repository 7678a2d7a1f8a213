/*
 * Funnels Audience Network init requests through one listener and fans the result out to every
 * waiting caller. initialize queues the caller's callback, then either starts SDK init with this
 * object as the listener or reports success at once if the SDK is already initialized. Results are
 * delivered on the main thread by draining the queue, so each queued callback is told once.
 */
package com.valretix.platform.thirdparty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;
import com.valretix.common.utils.LogUtil;
import com.valretix.platform.core.InitCallback;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * FacebookSDK 初始化管理类
 *
 */
public class FacebookController implements AudienceNetworkAds.InitListener {
    /**
     * Callbacks waiting for a result, guarded by their own monitor because initialize may add to
     * the list from any thread while dispatch drains it on the main thread.
     */
    private final List<InitCallback> mInitCallbackList = new LinkedList<>();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private FacebookController() {
    }

    /**
     * Calls fail(null) on each non-null entry and removes every entry, nulls included; the lock
     * stays held while the callbacks run.
     */
    private void dispatchFailureEvent() {
        synchronized (mInitCallbackList) {
            Iterator<InitCallback> it = mInitCallbackList.iterator();
            while (it.hasNext()) {
                InitCallback cb = it.next();
                if (cb != null) {
                    cb.fail(null);
                }
                it.remove();
            }
        }
    }

    private void dispatchSuccessEvent() {
        synchronized (mInitCallbackList) {
            Iterator<InitCallback> it = mInitCallbackList.iterator();
            while (it.hasNext()) {
                InitCallback cb = it.next();
                if (cb != null) {
                    cb.success();
                }
                it.remove();
            }
        }
    }

    private static final class ControllerSingleton {
        /**
         * Built on the first getInstance call; JVM class initialization makes this lazily created
         * instance unique.
         */
        static final FacebookController singleton = new FacebookController();
    }

    public static FacebookController getInstance() {
        return ControllerSingleton.singleton;
    }

    private void runOnUIThread(Runnable r) {
        // On the main thread the callbacks run synchronously inside the caller; elsewhere they are
        // posted to run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    public synchronized void initialize(Context context, InitCallback callback) {
        synchronized (mInitCallbackList) {
            mInitCallbackList.add(callback);
        }

        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(FacebookController.this)
                    .initialize();
        } else {
            // Already initialized, just run a success event
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    dispatchSuccessEvent();
                }
            });
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        LogUtil.d("ValretixAds", "FB SDK initialized success? " + result.isSuccess() + ", "+ result.getMessage());
        // Both outcomes are delivered on the main thread.
        runOnUIThread(result.isSuccess() ? new Runnable() {
            @Override
            public void run() {
                dispatchSuccessEvent();
            }
        } : new Runnable() {
            @Override
            public void run() {
                dispatchFailureEvent();
            }
        });
    }
}
