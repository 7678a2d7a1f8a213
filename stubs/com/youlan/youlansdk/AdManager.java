/* Stand-in for the Youlan ad SDK (not the real library): only the members this project calls. */
package com.youlan.youlansdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youlan.youlansdk.listeners.AdManagerListener;

/**
 * The shared SDK entry. init posts initSuccess to the manager listener when a client id is set,
 * and initFailed when it is empty or null.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();
    private static String clientId;
    private static AdManagerListener managerListener;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    public static void setManagerListener(AdManagerListener listener) {
        managerListener = listener;
    }

    public void init(Context context) {
        final AdManagerListener listener = managerListener;
        final boolean ok = !TextUtils.isEmpty(clientId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.initSuccess();
                } else {
                    listener.initFailed();
                }
            }
        });
    }
}
