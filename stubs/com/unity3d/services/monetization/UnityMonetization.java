/* Stand-in for the Unity Ads SDK (not the real library): only the members this project calls. */
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game has two placements, filled (in this order) after a valid initialize and again after
 * each show. Every callback goes to the listener current when it runs.
 */
public final class UnityMonetization {

    public static final String REWARDED_PLACEMENT_ID = "rewardedVideo";
    public static final String VIDEO_PLACEMENT_ID = "video";

    public enum PlacementContentState {
        NOT_AVAILABLE,
        WAITING,
        READY
    }

    /** Placement id -> rewarded, in fill order. */
    private static final Map<String, Boolean> PLACEMENTS = new LinkedHashMap<String, Boolean>();
    static {
        PLACEMENTS.put(REWARDED_PLACEMENT_ID, true);
        PLACEMENTS.put(VIDEO_PLACEMENT_ID, false);
    }

    private static final Map<String, PlacementContent> contents = new HashMap<String, PlacementContent>();
    private static IUnityMonetizationListener listener;

    private UnityMonetization() {
    }

    public static void setListener(IUnityMonetizationListener l) {
        listener = l;
    }

    /**
     * A null activity or an unsupported device gives INIT_SANITY_CHECK_FAIL, an empty game id
     * INVALID_ARGUMENT; otherwise one fill per placement is posted. testMode changes nothing here.
     */
    public static void initialize(Activity activity, String gameId, IUnityMonetizationListener l, boolean testMode) {
        listener = l;
        if (activity == null) {
            postError(UnityServices.UnityServicesError.INIT_SANITY_CHECK_FAIL, "activity is null");
        } else if (!UnityAds.isSupported()) {
            postError(UnityServices.UnityServicesError.INIT_SANITY_CHECK_FAIL, "this device is not supported");
        } else if (gameId == null || gameId.isEmpty()) {
            postError(UnityServices.UnityServicesError.INVALID_ARGUMENT, "gameId is empty");
        } else {
            for (String placementId : PLACEMENTS.keySet()) {
                postFill(placementId);
            }
        }
    }

    /** The placement's current content, or null before its first fill. */
    public static PlacementContent getPlacementContent(String placementId) {
        return contents.get(placementId);
    }

    private static void postError(final UnityServices.UnityServicesError error, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityServicesError(error, message);
                }
            }
        });
    }

    private static void postFill(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlacementContent old = contents.get(placementId);
                PlacementContent content = new ShowAdPlacementContent(placementId, PLACEMENTS.get(placementId)) {
                    @Override
                    protected void onShowEnded() {
                        if (listener != null) {
                            listener.onPlacementContentStateChange(placementId, this,
                                    PlacementContentState.READY, PlacementContentState.WAITING);
                        }
                        postFill(placementId);
                    }
                };
                contents.put(placementId, content);
                if (listener != null) {
                    if (old == null || !old.isReady()) {
                        listener.onPlacementContentStateChange(placementId, content,
                                old == null ? PlacementContentState.NOT_AVAILABLE : PlacementContentState.WAITING,
                                PlacementContentState.READY);
                    }
                    listener.onPlacementContentReady(placementId, content);
                }
            }
        });
    }
}
