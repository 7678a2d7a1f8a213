/*
 * Tests UnityAdWrapper, a singleton that sets up Unity monetization, queues load requests until
 * placements are ready, and refuses a show while another one is running. Every test starts from a
 * fresh singleton built by reflection. The load and show helpers write each listener call into the
 * shared events list, so one string comparison checks both which callbacks came and their order.
 * Monetization callbacks arrive through the main looper, so idle runs after a load or show before
 * anything is asserted.
 */
package com.valretix.platform.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdListenerAdapter;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** UnityAdWrapper on the Unity monetization stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdWrapperTest {

    private static final String GAME_ID = "unityGame";
    /**
     * Shared by every listener the load and show helpers create; load also notes whether the
     * requested ad kind was ready when onVideoLoad ran.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private UnityAdWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        wrapper = newWrapper();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A fresh singleton, whatever earlier tests left in it. */
    private static UnityAdWrapper newWrapper() throws Exception {
        // Puts a new instance, made with the private constructor, into INSTANCE of the nested
        // SingleTon holder, so that queued loads, setup state and a running show from an earlier
        // test cannot leak in.
        ReflectionHelpers.setStaticField(Class.forName(UnityAdWrapper.class.getName() + "$SingleTon"),
                "INSTANCE", ReflectionHelpers.callConstructor(UnityAdWrapper.class));
        return UnityAdWrapper.getInstance();
    }

    @Test
    public void loadThenShowRewardedVideoCompletes() {
        wrapper.loadRewardVideoAd(activity, GAME_ID, load("reward", true));
        idle();
        assertEquals("[reward loaded]", events.toString());
        // The same check also runs inside onVideoLoad, which would have added "but not ready" to
        // the entry had it failed.
        assertTrue(wrapper.isRewardVideoAdReady());

        wrapper.showRewardVideo(activity, show("play"));
        idle();
        assertEquals("[reward loaded, play show, play complete]", events.toString());
    }

    @Test
    public void queuedInterstitialWaitsForAnInterstitialPlacement() {
        // The stand-in fills the rewarded placement first, then the interstitial one.
        wrapper.loadInsertAd(activity, GAME_ID, load("insert", false));
        // One idle is enough for both placements to fill before the queued interstitial listener
        // hears back, since its entry has no "but not ready".
        idle();
        assertEquals("[insert loaded]", events.toString());
    }

    @Test
    public void monetizationIsInitializedOnceAndErrorsSettleTheQueue() throws Exception {
        wrapper.loadRewardVideoAd(activity, GAME_ID, load("first", true));
        idle();
        // Keeps the filled placement object so that an identity check later can show no second
        // setup replaced it.
        PlacementContent filled = UnityMonetization.getPlacementContent(UnityMonetization.REWARDED_PLACEMENT_ID);
        // A later load is answered from the placements already ready, without a new initialize.
        wrapper.loadRewardVideoAd(activity, GAME_ID, load("second", true));
        idle();
        assertSame(filled, UnityMonetization.getPlacementContent(UnityMonetization.REWARDED_PLACEMENT_ID));
        assertEquals("[first loaded, second loaded]", events.toString());

        events.clear();
        wrapper = newWrapper();
        wrapper.loadRewardVideoAd(activity, GAME_ID, load("queued", true));
        // Calls the wrapper's monetization listener directly with a setup error; the queued load
        // gets the SDK's message at once, without an idle.
        wrapper.mMonetizationListener.onUnityServicesError(UnityServices.UnityServicesError.INVALID_ARGUMENT, "services down");
        assertEquals("[queued error services down]", events.toString());
    }

    @Test
    public void unsupportedDeviceInvalidParamsBusyAndNotReadyGiveErrors() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 18 makes the wrapper reject the device; the finally block restores the real
        // level for the later calls and tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            wrapper.loadRewardVideoAd(activity, GAME_ID, load("old", true));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        wrapper.loadInsertAd(activity, "", load("noGame", false));
        wrapper.loadRewardVideoAd(null, GAME_ID, load("noActivity", true));
        // Nothing has loaded on this fresh wrapper, so the show fails at once with "not ready but
        // call show".
        wrapper.showRewardVideo(activity, show("early"));
        assertEquals("[old error The device isn't supported,"
                + " noGame error Fail to init Unity Ads SDK, invalid params.,"
                + " noActivity error Fail to init Unity Ads SDK, invalid params.,"
                + " early error not ready but call show]", events.toString());

        events.clear();
        wrapper.loadRewardVideoAd(activity, GAME_ID, load("reward", true));
        idle();
        wrapper.showInsertVideo(activity, show("first"));
        // The interstitial show just started still holds the wrapper, so this rewarded show is
        // refused with "an ad on display now" before the first show's own events arrive on idle.
        wrapper.showRewardVideo(activity, show("second"));
        idle();
        assertEquals("[reward loaded, second error an ad on display now, first show, first complete]",
                events.toString());
    }

    @Test
    public void finishStatesReachTheirCallbacksAndFreeTheNextShow() throws Exception {
        wrapper.loadRewardVideoAd(activity, GAME_ID, load("reward", true));
        idle();
        events.clear();

        // A null activity fails the play, and the failure must also release the wrapper, since the
        // shows after it are accepted.
        wrapper.showRewardVideo(null, show("noActivity"));
        idle();
        wrapper.showRewardVideo(activity, show("skipped"));
        ShowAdListenerAdapter player = ReflectionHelpers.getField(wrapper, "mShowAdListener");
        // Drives the stored show listener with SKIPPED, which must map to onSkip; the next show
        // being accepted proves the finish cleared the busy state.
        player.onAdFinished(UnityMonetization.REWARDED_PLACEMENT_ID, UnityAds.FinishState.SKIPPED);
        idle();
        wrapper.showRewardVideo(activity, show("next"));
        idle();
        assertEquals("[noActivity error play failed, skipped skip, next show, next complete]", events.toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records onVideoLoad with whether the requested kind is ready to show at that moment. */
    private UnityAdWrapper.AdLoadListener load(final String name, final boolean rewarded) {
        return new UnityAdWrapper.AdLoadListener() {
            @Override
            public void onVideoLoad() {
                boolean ready = rewarded ? wrapper.isRewardVideoAdReady() : wrapper.isInsertAdReady();
                events.add(name + " loaded" + (ready ? "" : " but not ready"));
            }

            @Override
            public void onError(String error) {
                events.add(name + " error " + error);
            }
        };
    }

    private UnityAdWrapper.AdInteractionListener show(final String name) {
        return new UnityAdWrapper.AdInteractionListener() {
            @Override
            public void onAdShow() {
                events.add(name + " show");
            }

            @Override
            public void onClicked() {
                events.add(name + " click");
            }

            @Override
            public void onSkip() {
                events.add(name + " skip");
            }

            @Override
            public void onVideoComplete() {
                events.add(name + " complete");
            }

            @Override
            public void onError(String errorMsg) {
                events.add(name + " error " + errorMsg);
            }
        };
    }
}
