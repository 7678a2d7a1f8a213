/*
 * Checks the rules the rewarded video adapters share. Callbacks must report under the caller's
 * block id, a reward may go out only after a finished play, and status codes must follow the SDK's
 * availability answers. Each adapter is preloaded with a recorder proxy of VideoEventListener,
 * which adds every call to mEvents as name[arguments], so each assertion compares an exact
 * callback sequence. Paths the SDK would not take by itself are reached by fetching the adapter's
 * private SDK listener by reflection and calling its methods by name. AppLovin's listeners are
 * instead taken from callbacks still waiting in the main looper queue.
 */
package com.valretix.platform.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixVideoAd;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.thirdparty.FacebookController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the rewarded video adapters rest on. Paths the stand-ins never take are driven through
 * the adapter's own SDK listener object.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    private Activity mActivity;
    private final List<String> mEvents = new ArrayList<>();
    /**
     * One recorder serves every adapter in a test, so checkReward and the tests clear mEvents
     * before the sequence they compare.
     */
    private final VideoEventListener mListener = recorder(VideoEventListener.class);

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void videoAdReportsUnderOurBlockIdAndASkipAfterAClose() {
        // The full init builds the static sVideoPlatforms list that the loop below searches.
        ValretixAds.init(RuntimeEnvironment.getApplication(), "ik-android-01");
        ValretixVideoAd videoAd = new ValretixVideoAd(mActivity, recorder(IValretixAdsListener.class));
        // Lets the platform preloads run, so the Facebook block is ready before its SDK listener
        // is driven.
        idle();
        assertTrue(videoAd.isReady("video_facebook"));
        FacebookVideo facebook = null;
        for (Object platform : ReflectionHelpers.<List<?>>getStaticField(ValretixAds.class, "sVideoPlatforms")) {
            if (platform instanceof FacebookVideo) {
                facebook = (FacebookVideo) platform;
            } else if (platform instanceof IronSourceVideo) {
                // Waits until the IronSource adapter's setup has run on the main looper, so its
                // events arrive before mEvents is cleared and not inside the sequence compared
                // below.
                ironSourceListener((IronSourceVideo) platform);
            }
        }
        Object sdkListener = getField(facebook, "videoAdListener");
        mEvents.clear();
        // Facebook passes no id of ours before a show, and closes without a completion.
        call(sdkListener, "onLoggingImpression", from(Ad.class, null));
        call(sdkListener, "onAdClicked", from(Ad.class, null));
        // A close with no completion before it must come out as a SKIPPED dismissal and start a
        // new preload.
        call(sdkListener, "onRewardedVideoClosed");
        idle();
        // Preloaded again; the load reports "" as its id.
        assertTrue(videoAd.isReady("video_facebook"));
        // The order is impression, click and dismissal, then the ready of the reload, all under
        // video_facebook.
        assertEquals(Arrays.asList("onAdsPresent[video_facebook]", "onAdsClick[video_facebook]",
                "onAdsDismissed[video_facebook, SKIPPED]", "onAdsReady[video_facebook]"), mEvents);
    }

    @Test
    public void rewardOnlyAfterCompletion() {
        // For IronSource the reward rests on the rewarded callback coming before the close.
        IronSourceVideo ironSource = new IronSourceVideo();
        ironSource.preload(mActivity, "is-app", "DefaultRewardedVideo", "", mListener);
        // The listener exists only after the setup thread has posted back, so this waits for it
        // instead of reading the field at once.
        Object is = ironSourceListener(ironSource);
        checkReward("IronSource", () -> call(is, "onRewardedVideoAdClosed"), () -> {
            call(is, "onRewardedVideoAdRewarded", from(Placement.class, new Placement("p")));
            call(is, "onRewardedVideoAdClosed");
        });

        DomobVideo domob = new DomobVideo();
        domob.preload(mActivity, "dm-pub", "", "", mListener);
        Object dm = getField(domob, "mDomobListener");
        checkReward("Domob", () -> call(dm, "videoDidClosed"), () -> {
            call(dm, "videoCompletePlay");
            call(dm, "videoDidClosed");
        });

        CentrixLinkVideo centrixLink = new CentrixLinkVideo();
        centrixLink.preload(mActivity, "cl-app", "", "cl-secret", mListener);
        Object cl = getField(centrixLink, "mCentrixLinkListener");
        // CentrixLink reports completion inside the close's own map: playFinished true is the
        // rewarded case, so no separate completion call is made.
        checkReward("CentrixLink",
                () -> call(cl, "centrixLinkVideoADClose", from(Map.class, played(false))),
                () -> call(cl, "centrixLinkVideoADClose", from(Map.class, played(true))));
        centrixLink.onDestroy();

        // A completion seen again (look-back) earns nothing.
        YeziVideo yezi = new YeziVideo();
        yezi.preload(mActivity, "yz-app", "yz-slot", "", mListener);
        Object yz = getField(yezi, "mListener");
        // Here the completion flag true is the no-reward case, and false in the second run is the
        // completion that earns a reward.
        checkReward("Yezi", () -> {
            call(yz, "onVideoCompletion", from(boolean.class, true));
            call(yz, "onLandingPageClose", from(boolean.class, true));
        }, () -> {
            call(yz, "onVideoCompletion", from(boolean.class, false));
            call(yz, "onLandingPageClose", from(boolean.class, true));
        });
        // The video closed without a landing page.
        checkReward("Yezi close", () -> call(yz, "onVideoClose", from(int.class, 40)), () -> {
            call(yz, "onVideoCompletion", from(boolean.class, false));
            call(yz, "onVideoClose", from(int.class, 100));
        });

        YoulanVideo youlan = new YoulanVideo();
        youlan.preload(mActivity, "yl-client", "yl-space", "", mListener);
        // The listener is built by reflection with the adapter passed as the outer instance its
        // constructor takes.
        Object yl = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), YoulanVideo.class.getName() + "$VideoListener"),
                from(YoulanVideo.class, youlan));
        // The ad's close finishes, with or without a landing page; one closed after it adds nothing.
        checkReward("Youlan", () -> call(yl, "closed"), () -> {
            call(yl, "finished");
            call(yl, "closed");
            call(yl, "browserClosed");
        });

        // AdView takes its ids in the constructor as well as in preload.
        AdViewVideo adView = new AdViewVideo("SDK-AV", "av-pos", "", 0);
        adView.preload(mActivity, "SDK-AV", "av-pos", "", mListener);
        Object av = getField(adView, "mAdViewListener");
        checkReward("AdView", () -> call(av, "onVideoClosed"), () -> {
            call(av, "onVideoFinished");
            call(av, "onVideoClosed");
        });

        // AppLovin hands its listeners to the show, whose stand-in callbacks are left queued.
        ApplovinVideo appLovin = new ApplovinVideo();
        appLovin.preload(mActivity, "al-sdk", "al-zone", "", mListener);
        idle();
        // The show must run first, because only its posted callbacks hold the listeners looked up
        // below.
        appLovin.show(mActivity, "al-zone", "video_applovin");
        // Found by field type among the pending message callbacks; the looper is not idled here,
        // so those callbacks stay queued.
        AppLovinAdVideoPlaybackListener playback = posted(AppLovinAdVideoPlaybackListener.class);
        AppLovinAdDisplayListener display = posted(AppLovinAdDisplayListener.class);
        checkReward("Applovin", () -> {
            // A playback ended at 40 percent without full viewing gives no reward; 100 percent
            // with full viewing gives one.
            playback.videoPlaybackEnded(null, 40.0, false);
            display.adHidden(null);
        }, () -> {
            playback.videoPlaybackEnded(null, 100.0, true);
            display.adHidden(null);
        });
    }

    @Test
    public void adcolonyReportsUnderOurBlockIdAndANoFill() {
        AdcolonyVideo adColony = new AdcolonyVideo();
        // An empty zone is not filled.
        adColony.preload(mActivity, "ac-app", "", "", mListener);
        idle();
        adColony.preload(mActivity, "ac-app", "ac-zone", "", mListener);
        idle();
        adColony.show(mActivity, "ac-zone", "video_adcolony");
        idle();
        // The start at open, one finish at the reward.
        assertEquals(Arrays.asList("onAdLoadFailed[, THIRD_PARTY_ERROR, No ad filled.]", "onVideoReady[]",
                "onVideoStarted[video_adcolony, Adcolony]", "onVideoFinished[video_adcolony, true]"), mEvents);
    }

    @Test
    public void ironSourceSetsTheFetchedAdvertiserId() {
        IronSourceVideo ironSource = new IronSourceVideo();
        ironSource.preload(mActivity, "is-app", "DefaultRewardedVideo", "", mListener);
        ironSourceListener(ironSource);
        // The adapter must hand IronSource the advertiser id it fetched; ironSourceListener first
        // waits for that fetch, which runs off the main thread and posts its result back.
        assertEquals(IronSource.getAdvertiserId(mActivity),
                ReflectionHelpers.getStaticField(IronSource.class, "sUserId"));
    }

    @Test
    public void ironSourceTakesAVideoTheSdkAlreadyHolds() {
        // The interstitial adapter started the SDK; its video was reported to no listener of ours.
        IronSource.init(mActivity, "is-app");
        // The idle lets the SDK take a video before the adapter attaches, so status 2 must come
        // from asking the SDK, not from a ready callback.
        idle();
        IronSourceVideo ironSource = new IronSourceVideo();
        ironSource.preload(mActivity, "is-app", "DefaultRewardedVideo", "", mListener);
        ironSourceListener(ironSource);
        assertEquals(2, ironSource.getStatusCode());
    }

    @Test
    public void adViewChecksBlockIdThenAppKeyThenActivity() {
        AdViewVideo adView = new AdViewVideo("SDK-AV", "av-pos", "", 0);
        // The empty block id is reported first, even though the app key is empty too; each failure
        // leaves status 4.
        adView.preload(mActivity, "", "", "", mListener);
        assertEquals(4, adView.getStatusCode());
        adView.preload(mActivity, "", "av-pos", "", mListener);
        assertEquals(4, adView.getStatusCode());
        // With both ids given, the null activity fails with INVALID_ARGUMENT instead of
        // CONFIG_ERROR.
        adView.preload(null, "SDK-AV", "av-pos", "", mListener);
        assertEquals(4, adView.getStatusCode());
        // Nothing was loaded, so a show fails at once.
        adView.show(mActivity, "av-pos", "video_adview");
        idle();
        assertEquals(Arrays.asList(
                "onAdLoadFailed[, CONFIG_ERROR, The parameter blockId is empty.]",
                "onAdLoadFailed[, CONFIG_ERROR, The parameter appKey is empty.]",
                "onAdLoadFailed[, INVALID_ARGUMENT, The parameter activity is empty.]",
                "onVideoFailed[video_adview, INTERNAL_ERROR, video manager is null]"), mEvents);
    }

    @Test
    public void facebookInitFailureAndInvalidatedAd() {
        // The SDK must be uninitialized, so that the adapter waits for the init result.
        ReflectionHelpers.setStaticField(AudienceNetworkAds.class, "sInitialized", false);
        FacebookVideo failed = new FacebookVideo("fb-app", "fb-pl", "", 0);
        // With the SDK uninitialized, this preload waits for FacebookController's init result
        // instead of loading.
        failed.preload(mActivity, "fb-app", "fb-pl", "", mListener);
        // The SDK answers that its init failed.
        FacebookController.getInstance().onInitialized(new AudienceNetworkAds.InitResult() {
            public boolean isSuccess() { return false; }
            public String getMessage() { return "init failed"; }
        });
        idle();
        assertEquals(4, failed.getStatusCode());
        assertEquals(Collections.singletonList(
                "onAdLoadFailed[, THIRD_PARTY_ERROR, FB sdk initialize failed.]"), mEvents);

        FacebookVideo facebook = new FacebookVideo("fb-app", "fb-pl", "", 0);
        facebook.preload(mActivity, "fb-app", "fb-pl", "", mListener);
        idle();
        assertEquals(2, facebook.getStatusCode());
        // The loaded ad outlives its validity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        mEvents.clear();
        facebook.show(mActivity, "fb-pl", "video_facebook");
        idle();
        assertEquals(4, facebook.getStatusCode());
        // The show failure arrives through onAdLoadFailed with SHOW_ERROR and the caller's block
        // id, followed by onUnlockPlatform with 2.
        assertEquals(Arrays.asList(
                "onAdLoadFailed[video_facebook, SHOW_ERROR, FB ad instance is null or invalidated.]",
                "onUnlockPlatform[2]"), mEvents);
    }

    @Test
    public void domobAvailabilityStates() {
        DomobVideo domob = new DomobVideo();
        domob.preload(mActivity, "dm-pub", "", "", mListener);
        idle();
        assertEquals(2, domob.getStatusCode());
        Object sdkListener = getField(domob, "mDomobListener");
        // A finished cache is ready at once on the next preload.
        domob.preload(mActivity, "dm-pub", "", "", mListener);
        assertEquals(2, domob.getStatusCode());
        // Once a new download starts, the next preload asks the SDK.
        call(sdkListener, "videoDidStartLoad");
        domob.preload(mActivity, "dm-pub", "", "", mListener);
        assertEquals(1, domob.getStatusCode());
        // Each round first reports a finished cache, giving 2, then the given state, which must
        // drop the status to 4; both states without a cache are covered.
        for (IndependentVideoAvailableState state : new IndependentVideoAvailableState[]{
                IndependentVideoAvailableState.VideoStateNoExist,
                IndependentVideoAvailableState.VideoStateDownloading}) {
            call(sdkListener, "videoVailable", from(IndependentVideoAvailableState.class,
                    IndependentVideoAvailableState.VideoStateFinishedCache));
            assertEquals(2, domob.getStatusCode());
            call(sdkListener, "videoVailable", from(IndependentVideoAvailableState.class, state));
            assertEquals(state.name(), 4, domob.getStatusCode());
        }
        mEvents.clear();
        // With status 4 from the last state, a show sends no event at all.
        domob.show(mActivity, "", "video_domob");
        idle();
        assertEquals(Collections.emptyList(), mEvents);
        // A first load that finishes is ready at once.
        DomobVideo first = new DomobVideo();
        first.preload(mActivity, "dm-pub", "", "", mListener);
        // videoDidFinishLoad with true on a fresh adapter gives status 2 with no availability
        // call.
        call(getField(first, "mDomobListener"), "videoDidFinishLoad", from(boolean.class, true));
        assertEquals(2, first.getStatusCode());
    }

    @Test
    public void centrixLinkShowsOnlyWhilePlayable() {
        CentrixLinkVideo centrixLink = new CentrixLinkVideo();
        centrixLink.preload(mActivity, "cl-app", "", "cl-secret", mListener);
        idle();
        assertEquals(2, centrixLink.getStatusCode());
        Object sdkListener = getField(centrixLink, "mCentrixLinkListener");
        mEvents.clear();
        // A not-playable report drops the status to 3, and a show in that state sends nothing.
        call(sdkListener, "centrixLinkAdPlayability", from(boolean.class, false));
        assertEquals(3, centrixLink.getStatusCode());
        centrixLink.show(mActivity, "", "video_centrixlink");
        idle();
        assertEquals(Collections.emptyList(), mEvents);
        // A later preload takes the SDK's word, which still has its video.
        centrixLink.preload(mActivity, "cl-app", "", "cl-secret", mListener);
        assertEquals(2, centrixLink.getStatusCode());
        centrixLink.onDestroy();
        // A preload after a destroy hears the SDK again.
        centrixLink.preload(mActivity, "cl-app", "", "cl-secret", mListener);
        idle();
        mEvents.clear();
        centrixLink.show(mActivity, "", "video_centrixlink");
        idle();
        assertEquals(Arrays.asList("onVideoStarted[video_centrixlink, CentrixLink]",
                "onVideoFinished[video_centrixlink, true]", "onVideoReady[video_centrixlink]"), mEvents);
        centrixLink.onDestroy();
    }

    /**
     * A close without completion is no reward, one after it is, and the next one without is not.
     */
    private void checkReward(String adapter, Runnable closeWithoutCompletion, Runnable completeAndClose) {
        // Runs the three closes in order and keeps only the reward flags of onVideoFinished
        // events; [false, true, false] shows that a completion does not carry over to the next
        // close, and adapter names the failure.
        mEvents.clear();
        closeWithoutCompletion.run();
        completeAndClose.run();
        closeWithoutCompletion.run();
        List<Boolean> rewards = new ArrayList<>();
        for (String event : mEvents) {
            if (event.startsWith("onVideoFinished")) {
                // The reward flag is the last argument, so "true]" marks a rewarded finish; all
                // other events are skipped.
                rewards.add(event.endsWith("true]"));
            }
        }
        assertEquals(adapter, Arrays.asList(false, true, false), rewards);
    }

    /**
     * A listener that writes each call to mEvents as name[arguments].
     */
    private <T> T recorder(Class<T> type) {
        // The proxy implements only the given interface and returns null from every method, so it
        // suits listener interfaces whose methods return void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // An empty string argument prints as [], as in onVideoReady[]; a method without
            // arguments would print null.
            mEvents.add(method.getName() + Arrays.toString(args));
            return null;
        }));
    }

    private static Map<String, Object> played(boolean finished) {
        Map<String, Object> map = new HashMap<>();
        // The only key the CentrixLink close is given; true stands for a finished play.
        map.put("playFinished", finished);
        return map;
    }

    /**
     * The SDK listener of the adapter, once the advertiser id lookup on its own thread has posted
     * the SDK setup and the main looper has run it.
     */
    public static Object ironSourceListener(IronSourceVideo ironSource) {
        // Sleeps 10 ms and idles the looper for up to 500 rounds, about five seconds, then returns
        // whatever the field holds, which may still be null.
        for (int i = 0; i < 500 && getField(ironSource, "mIronSourceVideoListener") == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
            idle();
        }
        return getField(ironSource, "mIronSourceVideoListener");
    }

    /**
     * The listener of the given type that a stand-in's callback, posted and not yet run, holds.
     */
    private static <T> T posted(Class<T> type) {
        // Walks the main looper's pending message chain through the private mMessages and next
        // fields without running any message.
        for (Message m = getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = getField(m, "next")) {
            Runnable callback = m.getCallback();
            // Messages without a Runnable callback are skipped, and the first field assignable to
            // type is returned.
            for (Field field : callback == null ? new Field[0] : callback.getClass().getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    return type.cast(getField(callback, field.getName()));
                }
            }
        }
        // Fails the test when no pending callback has a field of that type.
        throw new AssertionError("No posted callback holds a " + type.getSimpleName());
    }

    private static void call(Object target, String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(target, method, args);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
