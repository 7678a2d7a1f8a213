/*
 * Loads and shows Unity monetization ads of two kinds, rewarded and non-rewarded (insert). Each
 * load call checks its arguments and queues a request, then either starts SDK init or, once init
 * has succeeded, settles the queue at once. The monetization listener records ready placement ids
 * in one map per kind. Those maps decide whether a settled load succeeds, and the show methods
 * pick from them a placement the SDK still reports ready. A single field tracks the ad on display;
 * the show listener reports to it and clears it when the ad finishes.
 */
package com.valretix.platform.thirdparty;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdListenerAdapter;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton around Unity monetization. Load requests are queued and settled when a placement of
 * their kind reports ready, when a services error arrives, or when a load comes in after init.
 */
public class UnityAdWrapper {
    private static final String TAG = "ValretixAds_" + UnityAdWrapper.class.getSimpleName();
    private static final int INIT = 1;
    private static final int READY = 2;
    private static final int ERROR = 3;

    private int mStatus = INIT;
    /**
     * Set once UnityMonetization.initialize returns without throwing, before any placement is
     * ready. From then on, loads skip init and settle the queue directly, and show calls pass
     * their init check.
     */
    private AtomicBoolean hasInit = new AtomicBoolean();
    /**
     * Listener of the ad now on display; while it is non-null, further show calls are refused. It
     * is cleared when the ad finishes or when no ready placement is found.
     */
    private AdInteractionListener mShowingInteractionListener;

    /**
     * Registered in initialize both as the global listener and as the init listener.
     */
    IUnityMonetizationListener mMonetizationListener = new IUnityMonetizationListener() {
        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
            LogUtil.d(TAG, "StateChange : " + placementId + ", placementContent: " + placementContent + ", preState: " + previousState + ", newState: " + newState);
        }

        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            LogUtil.i(TAG, "Ready : " + placementId + ", placementContent: " + placementContent);
            // A ready placement is recorded under its kind. The queued requests of that kind are
            // then settled; those of the other kind stay queued.
            mStatus = READY;
            // Content that is not a show-ad placement is neither recorded nor used to settle
            // requests.
            if (placementContent instanceof ShowAdPlacementContent) {
                ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;

                if (showAdPlacementContent.isRewarded()) {
                    rewardPlacementIds.put(placementId, true);
                    // The true value just stored makes refreshLoadStatus find a placement, so each
                    // queued rewarded request gets onVideoLoad and the empty error text is never
                    // used.
                    refreshLoadStatus(true, "");
                } else {
                    noRewardPlacementIds.put(placementId, true);
                    refreshLoadStatus(false, "");
                }
            }
        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {
            LogUtil.w(TAG, "Error : " + unityServicesError + ", errorMsg: " + message);
            mStatus = ERROR;
            // Both kinds are settled with this message. A kind with a placement seen ready earlier
            // still reports loaded: for example, after one rewarded ready, an error gives rewarded
            // loads onVideoLoad and insert loads onError(message).
            refreshAllLoadStatus(message);
        }
    };

    private ShowAdListenerAdapter mShowAdListener = new ShowAdListenerAdapter() {

        @Override
        public void onAdFinished(String placementId, UnityAds.FinishState result) {
            LogUtil.i(TAG, "ShowFinished : " + placementId + ", finishState: " + result);
            if (mShowingInteractionListener == null) {
                return;
            }

            // Any other finish state calls nothing here, but the field is still cleared below.
            switch (result) {
                case ERROR: {
                    mShowingInteractionListener.onError("play failed");
                    break;
                }
                case SKIPPED: {
                    mShowingInteractionListener.onSkip();
                    break;
                }
                case COMPLETED: {
                    mShowingInteractionListener.onVideoComplete();
                    break;
                }
            }

            // Clearing it ends the display, so the next show call is accepted.
            mShowingInteractionListener = null;
        }

        @Override
        public void onAdStarted(String placementId) {
            LogUtil.i(TAG, "ShowStarted : " + placementId);
            LogUtil.d(TAG, "unityAds start "+placementId);
            if (mShowingInteractionListener != null) {
                mShowingInteractionListener.onAdShow();
            }
        }
    };

    /**
     * One queued load: its kind and the listener that must hear the outcome.
     */
    private class AdRequest {
        boolean isRewardVideo;
        AdLoadListener loadListener;
    }

    /**
     * Queued loads in arrival order. The list is touched only from synchronized methods, or from
     * newAdRequest, which is called only inside them.
     */
    private List<AdRequest> mAdRequestList = new LinkedList<>();
    /**
     * Placement ids seen ready, one map per kind. Only true is stored and nothing here removes
     * entries, so a placement once reported ready keeps counting for later loads.
     */
    private Map<String, Boolean> rewardPlacementIds = new ConcurrentHashMap<>();
    private Map<String, Boolean> noRewardPlacementIds = new ConcurrentHashMap<>();


    /**
     * True if any recorded value is true; since only true is stored, this means the map is
     * non-empty.
     */
    private boolean existNoRewardPlacement() {
        for (Boolean value : noRewardPlacementIds.values()) {
            if (value) {
                return true;
            }
        }
        return false;
    }

    private boolean existRewardPlacement() {
        for (Boolean value : rewardPlacementIds.values()) {
            if (value) {
                return true;
            }
        }
        return false;
    }

    private UnityAdWrapper() {

    }

    private static class SingleTon {
        private static UnityAdWrapper INSTANCE = new UnityAdWrapper();
    }

    public static UnityAdWrapper getInstance() {
        return SingleTon.INSTANCE;
    }

    /**
     * Unlike the exist checks, this asks the SDK for each recorded id's current content and
     * returns the first one that is a show-ad and reports ready, or null. ConcurrentHashMap gives
     * no fixed order, so with several ready ids, which one wins is unspecified.
     */
    private PlacementContent getReadyNoRewardPlacementContent() {
        for (Map.Entry<String, Boolean> entry : noRewardPlacementIds.entrySet()) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent(entry.getKey());
            if (entry.getValue() && placementContent instanceof ShowAdPlacementContent && placementContent.isReady()) {
                return placementContent;
            }
        }
        return null;
    }

    private PlacementContent getReadyRewardPlacementContent() {
        for (Map.Entry<String, Boolean> entry : rewardPlacementIds.entrySet()) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent(entry.getKey());
            if (entry.getValue() && placementContent instanceof ShowAdPlacementContent && placementContent.isReady()) {
                return placementContent;
            }
        }
        return null;
    }

    private void initialize(Activity activity, String gameId) {
        LogUtil.i(TAG, "initialize, game id : " + gameId);
        // On an unsupported device every queued load is settled at once. hasInit stays false, so
        // each later load runs this check again.
        if (!UnityAds.isSupported()) {
            mStatus = ERROR;
            LogUtil.w(TAG, "The device isn't supported");
            refreshAllLoadStatus("The device isn't supported");
            return;
        }
        try {
            UnityMonetization.setListener(mMonetizationListener);
            UnityMonetization.initialize(activity, gameId, mMonetizationListener, false);
            hasInit.set(true);
        } catch (Throwable t) {
            // Failure leaves hasInit false, so the next load retries init; requests already queued
            // wait for a later ready callback, error or settle pass.
            hasInit.set(false);
        }
    }

    private void newAdRequest(AdLoadListener loadListener, boolean isRewardVideo) {
        AdRequest request = new AdRequest();

        request.isRewardVideo = isRewardVideo;
        request.loadListener = loadListener;

        mAdRequestList.add(request);
    }

    /**
     * Settles rewarded requests first, then non-rewarded ones; the nested calls reenter the same
     * lock.
     */
    private synchronized void refreshAllLoadStatus(String error) {
        refreshLoadStatus(true, error);
        refreshLoadStatus(false, error);
    }

    /**
     * Settles, in one pass, the queued requests whose isRewardVideo matches the kind passed in and
     * removes them from the queue; the others stay. Listeners are called while this object's lock
     * is held.
     */
    private synchronized void refreshLoadStatus(boolean isRewardVideo, String error) {
        Iterator<AdRequest> iterator = mAdRequestList.iterator();

        // Computed once before the loop, so every request of this kind gets the same outcome.
        boolean exist = isRewardVideo ? existRewardPlacement() : existNoRewardPlacement();
        while (iterator.hasNext()) {
            AdRequest request = iterator.next();
            if (request.isRewardVideo != isRewardVideo) {
                continue;
            }

            if (exist) {
                request.loadListener.onVideoLoad();
            } else {
                request.loadListener.onError(error);
            }

            iterator.remove();
        }
    }

    /**
     * Once init has succeeded, a new load is answered immediately from placements of its kind
     * already seen ready. If there are none, it gets an error with empty text.
     */
    public synchronized void initializeSDK(Activity activity, String gameId) {
        if (!hasInit.get()) {
            initialize(activity, gameId);
        } else {
            // The pass covers every queued request of both kinds, not only the one just added, so
            // older requests still waiting for a ready callback are settled here too.
            refreshAllLoadStatus("");
        }
    }

    /**
     * Checks live SDK readiness, not just the recorded ids.
     */
    public boolean isInsertAdReady() {
        return getReadyNoRewardPlacementContent() != null;
    }

    public boolean isRewardVideoAdReady() {
        return getReadyRewardPlacementContent() != null;
    }

    public synchronized void loadInsertAd(Activity activity, String gameId, AdLoadListener loadListener) {
        // Invalid arguments are reported synchronously and nothing is queued; with a null listener
        // the call just returns.
        if (activity == null || TextUtils.isEmpty(gameId) || loadListener == null) {
            LogUtil.w(TAG, "Fail to init Unity Ads SDK, invalid params.");
            if (loadListener != null) {
                loadListener.onError("Fail to init Unity Ads SDK, invalid params.");
            }
            return;
        }
        // Queued before initializeSDK so that its settle pass includes this request.
        newAdRequest(loadListener, false);

        initializeSDK(activity, gameId);
    }

    public synchronized void loadRewardVideoAd(Activity activity, String gameId, AdLoadListener loadListener) {
        if (activity == null || TextUtils.isEmpty(gameId) || loadListener == null) {
            LogUtil.w(TAG, "Fail to init Unity Ads SDK, invalid params.");
            if (loadListener != null) {
                loadListener.onError("Fail to init Unity Ads SDK, invalid params.");
            }

            return;
        }
        newAdRequest(loadListener, true);

        initializeSDK(activity, gameId);
    }

    public void showInsertVideo(Activity activity, AdInteractionListener interactionListener) {
        // Only one ad may be on display at a time; the new listener gets the error and the current
        // one is left untouched.
        if (mShowingInteractionListener != null) {
            LogUtil.w(TAG, "an ad on display now");
            if (interactionListener != null) {
                interactionListener.onError("an ad on display now");
            }
            return;
        }

        // Only init is checked here; placement readiness is checked below.
        if (!hasInit.get()) {
            LogUtil.w(TAG, "not ready but call show");
            if (interactionListener != null) {
                interactionListener.onError("not ready but call show");
            }
            return;
        }

        // Set before show so that the started and finished callbacks reach it. A null listener
        // leaves the field null, so it does not block later show calls.
        mShowingInteractionListener = interactionListener;

        PlacementContent placementContent = getReadyNoRewardPlacementContent();
        if (placementContent != null) {
            ((ShowAdPlacementContent) placementContent).show(activity, mShowAdListener);
            return;
        }
        LogUtil.w(TAG, "not ready but call show 2.");

        if (mShowingInteractionListener != null) {
            // This is the listener passed in. The field is then reset so a later show call is not
            // refused.
            mShowingInteractionListener.onError("not ready but call show 2.");
        }
        mShowingInteractionListener = null;
    }

    /**
     * Same flow as showInsertVideo, but picks from the rewarded map.
     */
    public void showRewardVideo(Activity activity, AdInteractionListener interactionListener) {
        if (mShowingInteractionListener != null) {
            LogUtil.w(TAG, "an ad on display now");
            if (interactionListener != null) {
                interactionListener.onError("an ad on display now");
            }
            return;
        }

        if (!hasInit.get()) {
            LogUtil.w(TAG, "not ready but call show");
            if (interactionListener != null) {
                interactionListener.onError("not ready but call show");
            }
            return;
        }

        mShowingInteractionListener = interactionListener;

        PlacementContent placementContent = getReadyRewardPlacementContent();
        if (placementContent != null) {
            ((ShowAdPlacementContent) placementContent).show(activity, mShowAdListener);
            return;
        }
        LogUtil.w(TAG, "not ready but call show 2.");

        if (mShowingInteractionListener != null) {
            mShowingInteractionListener.onError("not ready but call show 2.");
        }
        mShowingInteractionListener = null;
    }

    /**
     * Each settled request gets exactly one of these calls.
     */
    public interface AdLoadListener {
        void onVideoLoad();

        void onError(String error);
    }

    /**
     * onAdShow comes when the ad starts; when it finishes, at most one of onError, onSkip or
     * onVideoComplete follows.
     */
    public interface AdInteractionListener {
        void onAdShow();

        void onClicked();

        void onSkip();

        void onVideoComplete();

        void onError(String errorMsg);
    }
}
