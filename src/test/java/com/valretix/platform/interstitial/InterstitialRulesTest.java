/*
 * Exercises the interstitial adapters' failure paths and edge cases. Outcomes are checked through
 * InterstitialEvents, which records each callback with our block id, and through getStatusCode.
 * setUp resets the InMobi controller's flag by reflection and clears the Robolectric log, so each
 * test's InMobi preload starts the SDK afresh and the report-log check sees only that test's
 * lines. Most tests run the main looper to deliver callbacks. The GDTYS test also waits for
 * downloads through runUntilStatus and inspects the added windows through WindowManagerGlobal.
 */
package com.valretix.platform.interstitial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.valretix.listener.InterstitialEvents;
import com.valretix.platform.thirdparty.InMobiController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules and error paths the interstitial adapters rest on, with the SDK stand-ins as hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The InMobi SDK is started once per process: let the next preload start it afresh.
        ReflectionHelpers.setField(InMobiController.getInstance(), "mInitialized", false);
        // Clears the log so ValretixAds_Report lines from earlier tests cannot reach this test's
        // checks.
        ShadowLog.clear();
    }

    @Test
    public void emptyAppIdOrNullActivityFailsWithoutARequest() {
        // Each adapter gets an empty app id for block b1, then a null activity for b2.
        BasePlatform[] platforms = {new AdColonyInterstitial("app-1", "zone-1", "", 0),
                new AdViewInterstitial("app-1", "", "", 0)};
        for (BasePlatform platform : platforms) {
            InterstitialEvents events = new InterstitialEvents();
            platform.preload(activity, "", "zone-1", "", "b1", events);
            platform.preload(null, "app-1", "zone-1", "", "b2", events);
            shadowOf(getMainLooper()).idle();
            // Exactly two failures, with the error kinds that BasePlatform's checkStringEmpty and
            // isActivityNull send; the status stays 0.
            assertEquals(Arrays.asList("failed b1 CONFIG_ERROR", "failed b2 INVALID_ARGUMENT"), events.list);
            assertEquals(0, platform.getStatusCode("zone-1"));
        }
        // No report line at all, across both adapters, shows these checks run before any request.
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("ValretixAds_Report"));
    }

    @Test
    public void inMobiRejectsMalformedBlockIdsAndShowsNothingUnloaded() {
        BasePlatform[] platforms = {new InMobiInterstitial("acct-1", "1", "", 0),
                new InMobiVideoInterstitial("acct-1", "1", "", 0)};
        List<Integer> whileLoading = new ArrayList<>();
        for (BasePlatform platform : platforms) {
            InterstitialEvents events = new InterstitialEvents();
            // Letters, a minus sign, an empty string and a decimal point must each fail at once
            // with INVALID_ARGUMENT and leave status 4 under our block id b.
            for (String blockId : new String[]{"abc", "-5", "", "12.5"}) {
                platform.preload(activity, "acct-1", blockId, "", "b", events);
            }
            platform.show(activity, "acct-1", "b2");
            assertEquals(Arrays.asList("failed b INVALID_ARGUMENT", "failed b INVALID_ARGUMENT",
                    "failed b INVALID_ARGUMENT", "failed b INVALID_ARGUMENT", "failed b2 SHOW_ERROR"), events.list);
            assertEquals(4, platform.getStatusCode("b"));

            // A well-formed id that the network does not fill.
            events.list.clear();
            // The digits-only id 0 passes the check: status 1 is read before the looper runs,
            // while THIRD_PARTY_ERROR and status 4 arrive only after it runs.
            platform.preload(activity, "acct-1", "0", "", "b", events);
            whileLoading.add(platform.getStatusCode("0"));
            shadowOf(getMainLooper()).idle();
            assertEquals(Collections.singletonList("failed b THIRD_PARTY_ERROR"), events.list);
            assertEquals(4, platform.getStatusCode("0"));
        }
        assertEquals("status while loading", Arrays.asList(1, 1), whileLoading);
    }

    @Test
    public void noFillLeavesStatus4AndShowFailsWithShowError() {
        BasePlatform[] platforms = {new AdColonyInterstitial("app-1", "", "", 0),
                new FacebookInterstitial(), new GDTYSInterstitial(), new IronSourceInterstitial()};
        // AdColony: empty zone; Facebook: empty placement; GDTYS: empty position; IronSource: no key.
        String[][] ids = {{"app-1", ""}, {"fb-1", ""}, {"gdt-1", ""}, {"", ""}};
        // The failure each adapter must report on no fill, in the order of platforms; GDTYS
        // reports nothing, yet its status still goes to 4.
        List<?>[] failures = {Collections.singletonList("failed b THIRD_PARTY_ERROR"),
                Collections.singletonList("failed b INTERNAL_ERROR"), Collections.emptyList(),
                Collections.singletonList("failed b INTERNAL_ERROR")};
        InterstitialEvents adColonyEvents = null;
        for (int i = 0; i < platforms.length; i++) {
            InterstitialEvents events = new InterstitialEvents();
            platforms[i].preload(activity, ids[i][0], ids[i][1], "", "b", events);
            // Status 1 must hold before the looper runs and 4 after, looked up by the second id of
            // each pair.
            assertEquals(platforms[i] + " loading", 1, platforms[i].getStatusCode(ids[i][1]));
            shadowOf(getMainLooper()).idle();
            assertEquals(platforms[i] + " no fill", 4, platforms[i].getStatusCode(ids[i][1]));
            assertEquals(failures[i], events.list);
            // Keeps AdColony's event list so that show() after its failed load can be checked
            // below.
            adColonyEvents = i == 0 ? events : adColonyEvents;
        }
        platforms[0].show(activity, "", "b");
        assertEquals(Arrays.asList("failed b THIRD_PARTY_ERROR", "failed b SHOW_ERROR"), adColonyEvents.list);

        // AdView: show before any load, and show with no activity.
        InterstitialEvents events = new InterstitialEvents();
        AdViewInterstitial adView = new AdViewInterstitial("", "", "", 0);
        adView.preload(activity, "", "", "", "b", events);
        adView.show(activity, "", "b");
        adView.show(null, "", "b");
        // The empty app id fails the preload with CONFIG_ERROR, and both shows then fail with
        // SHOW_ERROR.
        assertEquals(Arrays.asList("failed b CONFIG_ERROR", "failed b SHOW_ERROR", "failed b SHOW_ERROR"), events.list);
        assertEquals(4, adView.getStatusCode(""));
    }

    @Test
    public void expiredAdColonyAdIsNotShown() {
        AdColonyInterstitial adColony = new AdColonyInterstitial("app-1", "zone-1", "", 0);
        InterstitialEvents events = new InterstitialEvents();
        adColony.preload(activity, "app-1", "zone-1", "", "b", events);
        shadowOf(getMainLooper()).idle();
        // Status 2 once the load callback has run; advancing the main looper's clock by an hour
        // must turn it into 4 with no call to the adapter.
        assertEquals(2, adColony.getStatusCode("zone-1"));
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(4, adColony.getStatusCode("zone-1"));
        adColony.show(activity, "zone-1", "b");
        shadowOf(getMainLooper()).idle();
        // show() on the expired ad must report SHOW_ERROR after the earlier ready b, and the
        // status must stay 4.
        assertEquals(Arrays.asList("ready b", "failed b SHOW_ERROR"), events.list);
        assertEquals(4, adColony.getStatusCode("zone-1"));
    }

    @Test
    public void applovinTellsTheLatestListenerAndShowsInTheActivityGiven() {
        ApplovinInterstitial applovin = new ApplovinInterstitial();
        InterstitialEvents events = new InterstitialEvents();
        // A preload without a listener, then one with a listener, before the first load completes.
        applovin.preload(activity, "", "", "", "b", null);
        applovin.preload(activity, "", "", "", "b", events);
        shadowOf(getMainLooper()).idle();
        // Both load completions reach events, the listener given last.
        assertEquals(Arrays.asList("ready b", "ready b"), events.list);

        // The preloading activity has finished; a later one shows the ad.
        activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad must show in next, the activity passed to show(); show and close follow the two
        // ready events.
        applovin.show(next, "", "b");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("ready b", "ready b", "show b", "close b"), events.list);
    }

    @Test
    public void ironSourcePreloadKeepsTheReadyAd() {
        IronSourceInterstitial ironSource = new IronSourceInterstitial();
        InterstitialEvents events = new InterstitialEvents();
        ironSource.preload(activity, "is-key", "", "", "b", events);
        shadowOf(getMainLooper()).idle();
        ironSource.preload(activity, "is-key", "", "", "b", events);
        shadowOf(getMainLooper()).idle();
        // A second preload while an ad is ready keeps status 2 and sends no second ready event.
        assertEquals(2, ironSource.getStatusCode(""));
        ironSource.show(activity, "", "b");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("ready b", "show b", "close b"), events.list);
    }

    @Test
    public void gdtysShowsTheAdItDownloadedAndFailsWhenTheWindowCannotBeAdded() throws Exception {
        GDTYSInterstitial gdt = new GDTYSInterstitial();
        // A second preload before the first ad's images are downloaded: the first ad is shown
        // with its own title.
        gdt.preload(activity, "gdt-1", "pos-1", "", "b", new InterstitialEvents());
        gdt.preload(activity, "gdt-1", "pos-1", "", "b", null);
        runUntilStatus(gdt, 2);
        gdt.show(activity, "", "b");
        List<String> texts = new ArrayList<>();
        // Collects the text of every view in the windows added so far; pos-1-1 must be among them
        // and pos-1-2 must not.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            collectTexts(view, texts);
        }
        assertTrue(texts.toString(), texts.contains("pos-1-1") && !texts.contains("pos-1-2"));

        // The ad loads as usual, but show() must fail with SHOW_ERROR alone and set status 4,
        // because this activity's window manager rejects addView.
        Activity gone = Robolectric.buildActivity(GoneWindowActivity.class).setup().get();
        GDTYSInterstitial other = new GDTYSInterstitial();
        InterstitialEvents events = new InterstitialEvents();
        other.preload(gone, "gdt-1", "pos-1", "", "b", events);
        runUntilStatus(other, 2);
        other.show(gone, "", "b");
        assertEquals(Collections.singletonList("failed b SHOW_ERROR"), events.list);
        assertEquals(4, other.getStatusCode(""));
    }

    /**
     * An activity whose window no longer takes views, as when it has gone.
     */
    public static class GoneWindowActivity extends Activity {
        @Override
        public Object getSystemService(String name) {
            final Object service = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name)) {
                return service;
            }
            // Only the window service is wrapped: the proxy throws BadTokenException for addView
            // and passes every other WindowManager method to the real service.
            return Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("addView")) {
                    throw new WindowManager.BadTokenException("Unable to add window -- token is not valid");
                }
                return method.invoke(service, args);
            });
        }
    }

    /**
     * Runs the posted callbacks one at a time, waiting for downloads, until the status is reached.
     */
    private static void runUntilStatus(BasePlatform platform, int status) throws InterruptedException {
        // Runs at most 300 rounds. When the main looper has nothing to run, it sleeps 10 ms so
        // work on other threads can post its results; otherwise it runs one task and checks the
        // status again. With sleeps alone, this waits about three seconds before the final
        // assertion fails.
        for (int i = 0; i < 300 && platform.getStatusCode("") != status; i++) {
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        assertEquals(status, platform.getStatusCode(""));
    }

    /**
     * Depth-first walk that records the text of each TextView; views that are neither TextViews
     * nor groups add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
