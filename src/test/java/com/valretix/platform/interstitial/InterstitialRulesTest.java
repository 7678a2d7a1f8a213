package com.valretix.platform.interstitial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valretix.listener.InterstitialEvents;
import com.valretix.platform.thirdparty.InMobiController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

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
        ShadowLog.clear();
    }

    @Test
    public void emptyAppIdOrNullActivityFailsWithoutARequest() {
        BasePlatform[] platforms = {new AdColonyInterstitial("app-1", "zone-1", "", 0),
                new AdViewInterstitial("app-1", "", "", 0)};
        for (BasePlatform platform : platforms) {
            InterstitialEvents events = new InterstitialEvents();
            platform.preload(activity, "", "zone-1", "", "b1", events);
            platform.preload(null, "app-1", "zone-1", "", "b2", events);
            shadowOf(getMainLooper()).idle();
            assertEquals(Arrays.asList("failed b1 CONFIG_ERROR", "failed b2 INVALID_ARGUMENT"), events.list);
            assertEquals(0, platform.getStatusCode("zone-1"));
        }
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("ValretixAds_Report"));
    }

    @Test
    public void inMobiRejectsMalformedBlockIdsAndShowsNothingUnloaded() {
        BasePlatform[] platforms = {new InMobiInterstitial("acct-1", "1", "", 0),
                new InMobiVideoInterstitial("acct-1", "1", "", 0)};
        List<Integer> whileLoading = new ArrayList<>();
        for (BasePlatform platform : platforms) {
            InterstitialEvents events = new InterstitialEvents();
            for (String blockId : new String[]{"abc", "-5", "", "12.5"}) {
                platform.preload(activity, "acct-1", blockId, "", "b", events);
            }
            platform.show(activity, "acct-1", "b2");
            assertEquals(Arrays.asList("failed b INVALID_ARGUMENT", "failed b INVALID_ARGUMENT",
                    "failed b INVALID_ARGUMENT", "failed b INVALID_ARGUMENT", "failed b2 SHOW_ERROR"), events.list);
            assertEquals(4, platform.getStatusCode("b"));

            // A well-formed id that the network does not fill.
            events.list.clear();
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
        List<?>[] failures = {Collections.singletonList("failed b THIRD_PARTY_ERROR"),
                Collections.singletonList("failed b INTERNAL_ERROR"), Collections.emptyList(),
                Collections.singletonList("failed b INTERNAL_ERROR")};
        InterstitialEvents adColonyEvents = null;
        for (int i = 0; i < platforms.length; i++) {
            InterstitialEvents events = new InterstitialEvents();
            platforms[i].preload(activity, ids[i][0], ids[i][1], "", "b", events);
            assertEquals(platforms[i] + " loading", 1, platforms[i].getStatusCode(ids[i][1]));
            shadowOf(getMainLooper()).idle();
            assertEquals(platforms[i] + " no fill", 4, platforms[i].getStatusCode(ids[i][1]));
            assertEquals(failures[i], events.list);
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
        assertEquals(Arrays.asList("failed b CONFIG_ERROR", "failed b SHOW_ERROR", "failed b SHOW_ERROR"), events.list);
        assertEquals(4, adView.getStatusCode(""));
    }

    @Test
    public void expiredAdColonyAdIsNotShown() {
        AdColonyInterstitial adColony = new AdColonyInterstitial("app-1", "zone-1", "", 0);
        InterstitialEvents events = new InterstitialEvents();
        adColony.preload(activity, "app-1", "zone-1", "", "b", events);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, adColony.getStatusCode("zone-1"));
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(4, adColony.getStatusCode("zone-1"));
        adColony.show(activity, "zone-1", "b");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("ready b", "failed b SHOW_ERROR"), events.list);
        assertEquals(4, adColony.getStatusCode("zone-1"));
    }
}
