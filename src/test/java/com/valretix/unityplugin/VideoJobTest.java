/*
 * Checks the video entry points through one transcript. Messages sent to the game object are
 * captured from System.out, with their prefix removed, and lifecycle call counts are appended. The
 * transcript first covers a show before anything has loaded, then each block's ready, present,
 * dismissed and ready-again sequence. Next, a counting platform is added by reflection to see the
 * activity's lifecycle forwarded, and a show after destroy must fail. One final assertion compares
 * the whole expected text.
 */
package com.valretix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valretix.ValretixAds;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.IronSourceVideo;
import com.valretix.platform.video.VideoRulesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Rewarded video, as the game's scripts drive it through the launcher activity: every configured
 * video block is ready, shows, and sends its messages to the game object.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    /**
     * Target object name passed to every call; sent() keeps only lines addressed to it.
     */
    private static final String GAME = "VideoJob";
    private static final String[] BLOCKS = {"video_adview", "video_adcolony", "video_applovin",
            "video_centrixlink", "video_domob", "video_facebook", "video_ironsource", "video_yezi",
            "video_youlan"};
    /**
     * Holds output between sent() calls; sent() empties it each time.
     */
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private PrintStream mSystemOut;

    @Before
    public void captureOut() {
        mSystemOut = System.out;
        // Autoflush makes each printed message land in mOut as soon as it is printed.
        System.setOut(new PrintStream(mOut, true));
    }

    @After
    public void restoreOut() {
        System.setOut(mSystemOut);
    }

    @Test
    public void gameScriptsPlayEveryVideoBlock() {
        ActivityController<UntiyAndroidAdActivity> controller =
                Robolectric.buildActivity(UntiyAndroidAdActivity.class).setup();
        UntiyAndroidAdActivity activity = controller.get();
        activity.sdkInit("ik-android-01");
        // initVideoAd returns an empty string here, once the SDK has started with the configured
        // key.
        assertEquals("", activity.initVideoAd(GAME, "onVideo"));
        StringBuilder expected = new StringBuilder();
        StringBuilder actual = new StringBuilder();

        // Nothing has loaded yet.
        activity.getVideoAdCacheReady(GAME, "onReady", "video_facebook");
        activity.showVideoAd("video_facebook");
        // Before settle() runs, no block has loaded, so the show fails with a show error.
        expected.append("onReady(false)\nonAdsFailure(video_facebook/SHOW_ERROR/No video is ready.)\n");
        actual.append(sent());

        settle();
        for (String block : BLOCKS) {
            activity.getVideoAdCacheReady(GAME, "onReady", block);
            activity.showVideoAd(block);
            // Idling runs the show's posted callbacks, so present and dismissed arrive before the
            // second ready query.
            shadowOf(Looper.getMainLooper()).idle();
            // Preloaded again after the close.
            activity.getVideoAdCacheReady(GAME, "onReady", block);
            expected.append(block).append(":\nonReady(true)\nonAdsPresent(").append(block)
                    .append(")\nonAdsDismissed(").append(block).append("/COMPLETED)\nonReady(true)\n");
            actual.append(block).append(":\n").append(sent());
        }

        // The activity's lifecycle reaches the video adapters through ValretixAds.
        int[] calls = new int[3];
        // The private static addPlatform takes a BaseVideoPlatform. The counter is added only now,
        // so it counts just the lifecycle calls below.
        ReflectionHelpers.callStaticMethod(ValretixAds.class, "addPlatform",
                ClassParameter.from(BaseVideoPlatform.class, new LifecycleCounter(calls)));
        // pause, resume, pause, stop, destroy gives resume 1, pause 2, destroy 1; stop is not
        // counted.
        controller.pause().resume().pause().stop().destroy();
        // FacebookVideo dropped its ad on destroy, so its show now fails.
        activity.showVideoAd("video_facebook");
        shadowOf(Looper.getMainLooper()).idle();
        expected.append("resume 1, pause 2, destroy 1\n").append(
                "onAdsFailure(video_facebook/SHOW_ERROR/FB ad instance is null or invalidated.)\n");
        actual.append("resume ").append(calls[0]).append(", pause ").append(calls[1])
                .append(", destroy ").append(calls[2]).append('\n').append(sent());

        // Comparing one string shows the whole transcript difference when anything is off.
        assertEquals(expected.toString(), actual.toString());
    }

    /**
     * Runs the main looper until the IronSource adapters' advertiser id lookups, on their own
     * threads, have posted their SDK setup and it has run.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the static sVideoPlatforms list by reflection and hands each IronSourceVideo to
        // the helper that completes its setup.
        for (Object platform : ReflectionHelpers.<List<?>>getStaticField(ValretixAds.class, "sVideoPlatforms")) {
            if (platform instanceof IronSourceVideo) {
                VideoRulesTest.ironSourceListener((IronSourceVideo) platform);
            }
        }
    }

    /**
     * The messages sent to GAME since the last call, one a line, without the prefix.
     */
    private String sent() {
        StringBuilder messages = new StringBuilder();
        String prefix = "UnitySendMessage " + GAME + ".";
        // Lines not starting with the prefix, such as log output or other targets, are dropped.
        for (String line : mOut.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                messages.append(line.substring(prefix.length())).append('\n');
            }
        }
        // Reset so the next call returns only messages sent after this one.
        mOut.reset();
        return messages.toString();
    }

    /**
     * Records onResume, onPause and onDestroy in slots 0, 1 and 2 of the caller's array; every
     * other override does nothing.
     */
    private static class LifecycleCounter extends BaseVideoPlatform {
        private final int[] mCalls;

        LifecycleCounter(int[] calls) {
            mCalls = calls;
        }

        @Override public void onResume() { mCalls[0]++; }
        @Override public void onPause() { mCalls[1]++; }
        @Override public void onDestroy() { mCalls[2]++; }
        @Override public String getPlatformName() { return "counter"; }
        @Override public int getStatusCode() { return 0; }
        @Override public void preload(Activity a, String k, String b, String s, VideoEventListener l) { }
        @Override public void show(Activity activity, String blockId, String ourBlockId) { }
        @Override public String[] requiredPermission() { return new String[0]; }
    }
}
