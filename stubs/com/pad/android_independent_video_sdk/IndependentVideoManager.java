/* Stand-in for the Domob independent video SDK (not the real library): only the members this project calls. */
package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared manager. init(activity, appKey) starts downloading one video: videoDidStartLoad is
 * posted, then the finished download posts videoDidFinishLoad(true) and
 * videoVailable(VideoStateFinishedCache). An empty app key posts videoDidLoadError instead.
 * presentIndependentVideo plays the cached video (videoWillPresent, videoCompletePlay,
 * videoDidClosed), consumes it and starts the next download; without one it posts videoPlayError.
 * A new application context in init (a new app process) drops listeners and state of the old one.
 */
public class IndependentVideoManager {

    private static final IndependentVideoManager INSTANCE = new IndependentVideoManager();

    private final List<IndependentVideoListener> listeners = new ArrayList<>();
    private Context appContext;
    private String appKey;
    private boolean downloading;
    private boolean cached;
    private boolean showAlert = true;
    /** Counts downloads, so that a download started before a new init does not report. */
    private int downloadId;

    private IndependentVideoManager() {
    }

    public static IndependentVideoManager newInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String appKey) {
        Context app = activity.getApplicationContext();
        if (app != appContext) {
            appContext = app;
            listeners.clear();
        }
        this.appKey = appKey;
        cached = false;
        downloading = false;
        downloadId++;
        if (TextUtils.isEmpty(appKey)) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IndependentVideoListener l : copy()) {
                        l.videoDidLoadError("app key is empty");
                    }
                }
            });
            return;
        }
        startDownload();
    }

    public void disableShowAlert(Context context, boolean show) {
        this.showAlert = show;
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        listeners.remove(listener);
    }

    public void checkVideoAvailable(Context context) {
        final IndependentVideoAvailableState state;
        if (TextUtils.isEmpty(appKey)) {
            state = IndependentVideoAvailableState.VideoStateNoExist;
        } else if (cached) {
            state = IndependentVideoAvailableState.VideoStateFinishedCache;
        } else if (downloading) {
            state = IndependentVideoAvailableState.VideoStateDownloading;
        } else {
            state = IndependentVideoAvailableState.VideoStateNoExist;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener l : copy()) {
                    l.videoVailable(state);
                }
            }
        });
    }

    public void presentIndependentVideo(Activity activity) {
        if (!cached) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IndependentVideoListener l : copy()) {
                        l.videoPlayError("no video cached");
                    }
                }
            });
            return;
        }
        cached = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener l : copy()) {
                    l.videoWillPresent();
                }
                for (IndependentVideoListener l : copy()) {
                    l.videoCompletePlay();
                }
                for (IndependentVideoListener l : copy()) {
                    l.videoDidClosed();
                }
            }
        });
        startDownload();
    }

    private void startDownload() {
        downloading = true;
        final int id = ++downloadId;
        post(new Runnable() {
            @Override
            public void run() {
                if (id != downloadId) {
                    return;
                }
                for (IndependentVideoListener l : copy()) {
                    l.videoDidStartLoad();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (id != downloadId) {
                    return;
                }
                downloading = false;
                cached = true;
                for (IndependentVideoListener l : copy()) {
                    l.videoDidFinishLoad(true);
                }
                for (IndependentVideoListener l : copy()) {
                    l.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
                }
            }
        });
    }

    private List<IndependentVideoListener> copy() {
        return new ArrayList<>(listeners);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
