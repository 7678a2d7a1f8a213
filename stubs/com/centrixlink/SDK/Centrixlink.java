/* Stand-in for the Centrixlink SDK (not the real library): only the members this project calls. */
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance. startWithAppID with a non-empty app id and secret starts it and preloads a
 * video (playable once the posted preload runs); an empty one stops it. Video events go to the
 * listeners registered when they run.
 */
public class Centrixlink {

    /** How long a splash ad stays on screen before it closes by itself. */
    public static final long SPLASH_DISPLAY_MILLIS = 3000;

    private static final Centrixlink INSTANCE = new Centrixlink();

    private final List<CentrixlinkVideoADListener> listeners = new ArrayList<CentrixlinkVideoADListener>();
    private boolean started;
    private boolean adPlayable;

    private Centrixlink() {
    }

    public static Centrixlink sharedInstance() {
        return INSTANCE;
    }

    public void startWithAppID(Activity activity, String appId, String appSecret) {
        started = activity != null && !isEmpty(appId) && !isEmpty(appSecret);
        adPlayable = false;
        if (started) {
            preloadVideo();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    for (CentrixlinkVideoADListener l : listeners()) {
                        l.centrixLinkAdPlayability(false);
                    }
                }
            });
        }
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        listeners.remove(listener);
    }

    /** The stand-in writes no debug output, so the callback is not used. */
    public void setDebugCallBack(Object callBack) {
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    /** Plays the preloaded video (consuming it, then preloading the next) or reports a show failure. */
    public void playAD(Activity activity) {
        if (!adPlayable || activity == null) {
            final String error = activity == null ? "activity is null" : "no video ad is ready to play";
            post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("error", error);
                    for (CentrixlinkVideoADListener l : listeners()) {
                        l.centrixLinkVideoADShowFail(map);
                    }
                }
            });
            return;
        }
        adPlayable = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (CentrixlinkVideoADListener l : listeners()) {
                    l.centrixLinkVideoADWillShow(new HashMap<String, Object>());
                }
                for (CentrixlinkVideoADListener l : listeners()) {
                    l.centrixLinkVideoADDidShow(new HashMap<String, Object>());
                }
                Map<String, Object> closed = new HashMap<String, Object>();
                closed.put("playFinished", Boolean.TRUE);
                for (CentrixlinkVideoADListener l : listeners()) {
                    l.centrixLinkVideoADClose(closed);
                }
                if (started) {
                    preloadVideo();
                }
            }
        });
    }

    /**
     * With a started app id, shows a view with the word "Ad" in viewGroup for SPLASH_DISPLAY_MILLIS;
     * a click on it is the ad action. Otherwise (or with no viewGroup) the show fails.
     */
    public void playSplashAD(final Activity activity, final ViewGroup viewGroup, final SplashADEventListener listener) {
        if (!started || activity == null || viewGroup == null) {
            final AD_PlayError error = new AD_PlayError(!started
                    ? "Centrixlink is not started with a valid app id and secret"
                    : "no activity or container to show the splash ad in");
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.centrixlinkSplashADShowFail(error);
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                final TextView adView = new TextView(activity);
                adView.setText("Ad");
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Counts only while the ad is on screen.
                        if (v.getParent() == viewGroup && listener != null) {
                            listener.centrixlinkSplashADAction(new HashMap<String, Object>());
                        }
                    }
                });
                viewGroup.addView(adView);
                if (listener != null) {
                    listener.centrixlinkSplashADDidShow(new HashMap<String, Object>());
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewGroup.removeView(adView);
                        if (listener != null) {
                            listener.centrixlinkSplashADClosed(new HashMap<String, Object>());
                        }
                    }
                }, SPLASH_DISPLAY_MILLIS);
            }
        });
    }

    private void preloadVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                adPlayable = true;
                for (CentrixlinkVideoADListener l : listeners()) {
                    l.centrixLinkAdPlayability(true);
                }
            }
        });
    }

    private List<CentrixlinkVideoADListener> listeners() {
        return new ArrayList<CentrixlinkVideoADListener>(listeners);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
