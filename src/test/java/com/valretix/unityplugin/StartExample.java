/*
 * Runs the start sequence a game script would, printing rather than asserting: ShadowLog is routed
 * to System.out next to the UnitySendMessage lines. It starts the SDK and both ad kinds, then, for
 * two known blocks and one unknown block of each kind, asks for readiness and shows, settling
 * after each step. At the end the activity is paused, stopped and destroyed.
 */
package com.valretix.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: the game scripts' part, on the Unity stand-in. Run it alone with
 * mvn test -Dtest=StartExample; UnitySendMessage and the report lines are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ActivityController<UntiyAndroidAdActivity> controller =
                Robolectric.buildActivity(UntiyAndroidAdActivity.class).setup();
        UntiyAndroidAdActivity activity = controller.get();
        activity.sdkInit("ik-android-01");
        activity.initInterstitialAd();
        activity.initVideoAd("AdsManager", "onVideo");
        settle();
        // "inter_unknown" shows what an unconfigured block id reports and does on show.
        for (String block : new String[]{"inter_adcolony", "inter_gdtys", "inter_unknown"}) {
            activity.getInterstitialAdCacheReady("AdsManager", "onInterstitialReady", block);
            activity.showInterstitialAd(block);
            settle();
        }
        for (String block : new String[]{"video_ironsource", "video_youlan", "video_unknown"}) {
            activity.getVideoAdCacheReady("AdsManager", "onVideoReady", block);
            activity.showVideoAd(block);
            settle();
        }
        controller.pause().stop().destroy();
    }

    /**
     * Lets the stand-ins' callbacks and the downloads run.
     */
    private static void settle() {
        // 20 rounds, each moving the looper clock on 100 ms, run delayed posts due within about
        // two seconds. The 20 ms sleeps give other threads, such as downloads, time to post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
