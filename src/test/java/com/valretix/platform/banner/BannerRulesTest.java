/*
 * Checks, one rule at a time, the behaviour the banner cycle in BannerJobTest depends on; each
 * test builds its adapters against a fresh Robolectric activity from setUp. Statuses are read
 * after the main looper runs its pending tasks. Report events come from
 * BannerJobTest.reportedEvents, so a rule that must send nothing is checked as an empty event
 * list. Some checks read private fields of the adapters and their SDK objects by reflection, so
 * renaming those fields breaks these tests.
 */
package com.valretix.platform.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valretix.unityplugin.UntiyAndroidAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * The rules the banner job rests on: key checks, the ready check of show(), InMobi's block id
 * checks, the clamp of the refresh interval, and which detaches close a banner.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {
    private static final String APP = "ik-android-01";
    private UntiyAndroidAdActivity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UntiyAndroidAdActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void missingKeysFailAtOnceWithoutARequest() {
        // Each entry leaves one of its two keys empty: AdMob, AdView and InMobi are tried both
        // ways, AppLovin and Facebook one way each.
        BaseBannerPlatform[] banners = {
                new AdMobBanner(APP, "", "keys-admob"),
                new AdMobBanner(APP, "ca-app-pub-002", ""),
                new AdViewBanner(APP, "", "keys-adview"),
                new AdViewBanner(APP, "SDK-adview-002", ""),
                new AppLovinBanner(APP, "", "keys-applovin"),
                new FacebookBanner(APP, "fb-app-002", ""),
                new InMobiBanner(APP, "", "1500000002"),
                new InMobiBanner(APP, "inmobi-account-002", "")};
        for (BaseBannerPlatform banner : banners) {
            // The name carries both keys, since two entries for the same adapter differ only in
            // which key is empty.
            String name = banner.getDspName() + "[" + banner.getThirdAppKey() + "/" + banner.getThirdBlockId() + "]";
            banner.load(activity);
            // Status 12 right after load, before any looper task runs, shows the failure is
            // decided at once; the second check shows no later callback changes it.
            assertEquals(name, 12, banner.getStatus());
            idle();
            assertEquals(name, 12, banner.getStatus());
            assertEquals(name + " sends no request", Collections.emptyList(),
                    BannerJobTest.reportedEvents(banner));
        }
    }

    @Test
    public void showBeforeReadyFailsWith14AndAddsNothing() {
        BaseBannerPlatform[] banners = {
                new AdMobBanner(APP, "ca-app-pub-003", "early-admob"),
                new AdViewBanner(APP, "SDK-adview-003", "early-adview"),
                new AppLovinBanner(APP, "applovin-003", "early-applovin"),
                new FacebookBanner(APP, "fb-app-003", "early-facebook"),
                new InMobiBanner(APP, "inmobi-account-003", "1500000003")};
        // show() on an adapter that was never loaded must set status 14 and leave the holder
        // empty.
        for (BaseBannerPlatform banner : banners) {
            FrameLayout holder = holder();
            banner.show(holder, activity);
            idle();
            assertEquals(banner.getDspName(), 14, banner.getStatus());
            assertEquals(banner.getDspName(), 0, holder.getChildCount());
        }
    }

    @Test
    public void inMobiAcceptsOnlyAPlacementNumberAsBlockId() {
        // A letter inside the number and a leading minus sign must each fail the load with status
        // 12 and no report, just as an empty key does.
        for (String blockId : new String[]{"15000x3", "-15"}) {
            InMobiBanner banner = new InMobiBanner(APP, "inmobi-account-004", blockId);
            banner.load(activity);
            idle();
            assertEquals(blockId, 12, banner.getStatus());
            assertEquals(blockId, Collections.emptyList(), BannerJobTest.reportedEvents(banner));
        }
    }

    @Test
    public void refreshIntervalIsClampedToFiveTo120Seconds() {
        // Intervals in milliseconds and the seconds each must give: 4999 ms falls below the
        // minimum and is raised to 5, 30000 ms becomes 30, and 300000 ms, or 300 s, is cut to 120.
        long[] intervalsMs = {4999, 30000, 300000};
        int[] seconds = {5, 30, 120};
        for (int i = 0; i < intervalsMs.length; i++) {
            AdViewBanner adView = new AdViewBanner(APP, "SDK-adview-005", "interval-adview");
            adView.getExtraParams().setInterval(intervalsMs[i]);
            adView.load(activity);
            // AdView's manager is read without running the looper, so its refreshTime must already
            // be set when load returns.
            Object manager = ReflectionHelpers.getField(adView, "bannerManager");
            assertEquals("AdView " + intervalsMs[i], seconds[i],
                    (int) ReflectionHelpers.<Integer>getField(manager, "refreshTime"));

            InMobiBanner inMobi = new InMobiBanner(APP, "inmobi-account-005", "1500000005");
            inMobi.getExtraParams().setInterval(intervalsMs[i]);
            inMobi.load(activity);
            idle();
            // InMobi's SDK banner is read only after the looper has run, unlike AdView's manager.
            Object sdkBanner = ReflectionHelpers.getField(inMobi, "bannerAd");
            assertEquals("InMobi " + intervalsMs[i], seconds[i],
                    (int) ReflectionHelpers.<Integer>getField(sdkBanner, "refreshIntervalSeconds"));
            // Destroys the InMobi banner so each round starts without a live one from the round
            // before.
            inMobi.onDestroy();
            idle();
        }
    }

    /**
     * A detach closes only a banner on show; onDestroy closes a banner on show. InMobi parks its
     * loading banner in the content view: taking it out there before show() closes nothing.
     */
    @Test
    public void detachClosesOnlyWhileShowingAndOnDestroyCloses() {
        BaseBannerPlatform[] banners = {
                new AdMobBanner(APP, "ca-app-pub-006", "detach-admob"),
                new AdViewBanner(APP, "SDK-adview-006", "detach-adview"),
                new AppLovinBanner(APP, "applovin-006", "detach-applovin"),
                new FacebookBanner(APP, "fb-app-006", "detach-facebook"),
                new InMobiBanner(APP, "inmobi-account-006", "1500000006")};
        for (BaseBannerPlatform banner : banners) {
            String name = banner.getDspName();
            banner.load(activity);
            idle();
            // InMobi's loaded container is taken as the last child of the content view; removing
            // it before show() must leave status 11.
            if (banner instanceof InMobiBanner) {
                BAVContainer parked = (BAVContainer) content.getChildAt(content.getChildCount() - 1);
                content.removeView(parked);
                idle();
                assertEquals(name + " detached before show", 11, banner.getStatus());
            }
            FrameLayout holder = showInNewHolder(banner);
            // Removing the holder detaches the shown container, which must close the banner:
            // status 16, an empty holder and exactly one 07 report.
            content.removeView(holder);
            idle();
            assertEquals(name + " detached on show", 16, banner.getStatus());
            assertEquals(name, 0, holder.getChildCount());
            assertEquals(name + " closes once", 1, destroyReports(banner));
        }
        // The same adapters, already closed by the first loop, load and show again and are then
        // destroyed while on show.
        for (BaseBannerPlatform banner : banners) {
            String name = banner.getDspName();
            banner.load(activity);
            idle();
            FrameLayout holder = showInNewHolder(banner);
            banner.onDestroy();
            idle();
            // onDestroy must end with the same status 16 and empty holder as a close.
            assertEquals(name + " destroyed on show", 16, banner.getStatus());
            assertEquals(name, 0, holder.getChildCount());
        }
    }

    /**
     * A banner on show that is loaded again and then shown in another layout moves there with its
     * banner: leaving the first layout closes nothing.
     */
    @Test
    public void reloadWhileShownThenShowElsewhereMovesTheBanner() {
        BaseBannerPlatform[] banners = {
                new AdMobBanner(APP, "ca-app-pub-007", "move-admob"),
                new AdViewBanner(APP, "SDK-adview-007", "move-adview"),
                new AppLovinBanner(APP, "applovin-007", "move-applovin"),
                new FacebookBanner(APP, "fb-app-007", "move-facebook"),
                new InMobiBanner(APP, "inmobi-account-007", "1500000007")};
        for (BaseBannerPlatform banner : banners) {
            String name = banner.getDspName();
            banner.load(activity);
            idle();
            showInNewHolder(banner);
            // The second load starts while the first banner is still in its holder.
            banner.load(activity);
            // Runs at most ten tasks one by one and stops as soon as the status is 11 again, so
            // nothing queued after that point runs before the second show.
            for (int i = 0; i < 10 && banner.getStatus() != 11; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(name + " ready again", 11, banner.getStatus());
            FrameLayout holder = showInNewHolder(banner);
            // bannerIn fails unless the new holder's container holds the banner view, proving the
            // banner moved there.
            BannerJobTest.bannerIn((BAVContainer) holder.getChildAt(0));
            assertEquals(name + " closes nothing", 0, destroyReports(banner));
        }
    }

    /** A second load replaces AdView's manager, and only the new one reports its ad. */
    @Test
    public void adViewReloadDropsThePreviousManager() {
        AdViewBanner banner = new AdViewBanner(APP, "SDK-adview-008", "reload-adview");
        // Both loads happen before the looper runs; the first manager's callbacks must not add a
        // second 04 report.
        banner.load(activity);
        banner.load(activity);
        idle();
        assertEquals(1, Collections.frequency(BannerJobTest.reportedEvents(banner), "04"));
    }

    /**
     * Shows the banner in a new attached holder and requires exactly one child there.
     */
    private FrameLayout showInNewHolder(BaseBannerPlatform banner) {
        FrameLayout holder = holder();
        banner.show(holder, activity);
        idle();
        assertEquals(banner.getDspName() + " shown", 1, holder.getChildCount());
        return holder;
    }

    private FrameLayout holder() {
        FrameLayout holder = new FrameLayout(activity);
        content.addView(holder);
        return holder;
    }

    /**
     * Counts 07 reports, which these tests count as closes.
     */
    private static int destroyReports(BaseBannerPlatform banner) {
        List<String> events = BannerJobTest.reportedEvents(banner);
        return Collections.frequency(events, "07");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
