/*
 * Drives five banner adapters, one by one, through a full cycle in a Robolectric activity: load,
 * show into a fresh FrameLayout, click the banner view, close, then load again. Statuses are read
 * after each step, once the main looper has run its pending tasks. Report events are taken from
 * the ValretixAds_Report log through reportedEvents, which BannerRulesTest also uses, along with
 * bannerIn. All adapters share the activity's content view, so the last check scans every child
 * added so far.
 */
package com.valretix.platform.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valretix.unityplugin.UntiyAndroidAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each banner adapter, called directly by the game's activity, loads, shows inside the caller's
 * layout, reports its events and closes, and can be loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {

    @Test
    public void eachBannerLoadsShowsInTheCallersLayoutClosesAndLoadsAgain() {
        UntiyAndroidAdActivity activity =
                Robolectric.buildActivity(UntiyAndroidAdActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // InMobi gets a block id made only of digits, since BannerRulesTest shows that a
        // non-numeric or negative one fails the load.
        BaseBannerPlatform[] banners = {
                new AdMobBanner("ik-android-01", "ca-app-pub-001", "job-admob"),
                new AdViewBanner("ik-android-01", "SDK-adview-001", "job-adview"),
                new AppLovinBanner("ik-android-01", "applovin-001", "job-applovin"),
                new FacebookBanner("ik-android-01", "fb-app-001", "job-facebook"),
                new InMobiBanner("ik-android-01", "inmobi-account-001", "1500000001")};
        // Expected class name of the banner view inside the container, matched to banners by
        // index; the $ marks a nested class.
        String[] bannerViews = {
                "com.google.android.gms.ads.AdView",
                "com.kuaiyou.loader.AdViewBannerManager$BannerLayout",
                "com.applovin.adview.AppLovinAdView",
                "com.facebook.ads.AdView",
                "com.inmobi.ads.InMobiBanner"};

        for (int i = 0; i < banners.length; i++) {
            BaseBannerPlatform banner = banners[i];
            String name = banner.getDspName();
            // Only the AdView adapter is expected to hide the container's own close button and
            // leave closing to a button inside the SDK's view.
            boolean sdkCloses = banner instanceof AdViewBanner;
            // Each adapter gets a fresh holder, added to the content view so it is attached;
            // holders from earlier adapters stay in place.
            FrameLayout holder = new FrameLayout(activity);
            content.addView(holder);

            banner.load(activity);
            idle();
            // A finished load must give status 11, checked only after the looper has run the
            // load's callbacks.
            assertEquals(name, 11, banner.getStatus());

            banner.show(holder, activity);
            idle();
            // show() must add exactly one BAVContainer to the caller's layout, with the banner
            // view inside it.
            assertEquals(name, 1, holder.getChildCount());
            BAVContainer bav = (BAVContainer) holder.getChildAt(0);
            assertTrue(name, bav.isShown());
            View bannerView = bannerIn(bav);
            assertEquals(name, bannerViews[i], bannerView.getClass().getName());

            bannerView.performClick();
            idle();
            // One click on the banner view must move the status to 15 and, as checked below,
            // produce a single 06 report.
            assertEquals(name, 15, banner.getStatus());

            TextView bavClose = closeButtonOf(bav);
            // The container's close button must be gone for the AdView adapter and visible for the
            // others.
            assertEquals(name, sdkCloses ? View.GONE : View.VISIBLE, bavClose.getVisibility());
            View close = sdkCloses ? sdkCloseButtonOf(bannerView) : bavClose;
            close.performClick();
            idle();
            // Closing must give status 16 and take the container out of the holder.
            assertEquals(name, 16, banner.getStatus());
            assertEquals(name, 0, holder.getChildCount());
            List<String> events = reportedEvents(banner);
            // Checks a subsequence: other events may come between these, but these six must appear
            // in this order.
            assertInOrder(name, events, "03", "04", "14", "05", "06", "07");
            assertEquals(name + " closes once: " + events, 1, Collections.frequency(events, "07"));
            assertEquals(name + " one click, one report: " + events, 1, Collections.frequency(events, "06"));

            // A second load on the closed adapter must reach status 11 again without putting any
            // container on screen.
            banner.load(activity);
            idle();
            assertEquals(name + " loads again", 11, banner.getStatus());
            // InMobi parks its loading container directly in the content view, so this loop checks
            // visibility rather than presence, over the containers of every adapter so far.
            for (int c = 0; c < content.getChildCount(); c++) {
                View child = content.getChildAt(c);
                assertFalse(name + " hidden until show()", child instanceof BAVContainer && child.isShown());
            }
        }
    }

    /**
     * Runs the tasks pending on the main looper, so callbacks posted by load, show, click or close
     * happen before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The BAVContainer's child that is not its close button. */
    static View bannerIn(BAVContainer bav) {
        // Fails when the container has no child other than a TextView, or more than one.
        View found = null;
        for (int i = 0; i < bav.getChildCount(); i++) {
            View child = bav.getChildAt(i);
            if (!(child instanceof TextView)) {
                assertEquals("one banner in the container", null, found);
                found = child;
            }
        }
        assertTrue("banner in the container", found != null);
        return found;
    }

    /**
     * Takes the first TextView child as the container's close button and requires it to carry
     * text; fails when there is none.
     */
    private static TextView closeButtonOf(BAVContainer bav) {
        for (int i = 0; i < bav.getChildCount(); i++) {
            if (bav.getChildAt(i) instanceof TextView) {
                TextView button = (TextView) bav.getChildAt(i);
                assertTrue("close button has a word", button.getText().length() > 0);
                return button;
            }
        }
        throw new AssertionError("BAVContainer has no close button");
    }

    /**
     * Searches the SDK's banner view for views whose content description matches close, and
     * requires exactly one.
     */
    private static View sdkCloseButtonOf(View bannerView) {
        ArrayList<View> found = new ArrayList<>();
        bannerView.findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals("the SDK's close button", 1, found.size());
        return found.get(0);
    }

    /** Event types of this adapter's banner reports, in order. */
    static List<String> reportedEvents(BaseBannerPlatform banner) {
        // Keeps only this adapter's lines. A line must start with adType=banner and hold dspId and
        // blockId tokens with spaces on both sides, so blockId job-admob does not also match
        // job-admob2. The regex then keeps just the eventType value: a line adType=banner dspId=X
        // blockId=job-admob eventType=04 ts=1 gives 04.
        String key = " dspId=" + banner.getDspName() + " ";
        String block = " blockId=" + banner.getThirdBlockId() + " ";
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag("ValretixAds_Report"))) {
            if (item.msg.startsWith("adType=banner ") && item.msg.contains(key) && item.msg.contains(block)) {
                events.add(item.msg.replaceAll(".*eventType=(\\S+).*", "$1"));
            }
        }
        return events;
    }

    /**
     * Searches for each expected event after the previous match. With events [03, 04, 14, 04, 05]
     * and expected 04, 05, the 04 is found at 1, so from becomes 2; the 05 is then found at offset
     * 2 of the sublist, so from becomes 5.
     */
    private static void assertInOrder(String name, List<String> events, String... expected) {
        int from = 0;
        for (String event : expected) {
            int at = events.subList(from, events.size()).indexOf(event);
            assertTrue(name + " reports " + event + " in order: " + events, at >= 0);
            from += at + 1;
        }
    }
}
