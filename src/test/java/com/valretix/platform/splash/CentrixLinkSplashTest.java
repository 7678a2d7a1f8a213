/*
 * Exercises CentrixLinkSplash from preload to show under Robolectric, writing each
 * SplashAdListener callback as a short string into Events so that the order can be compared.
 * Preload needs both an app key and a secret before it gives status 2. A show adds one child view
 * to the container, passes its click on, and removes the view with a COMPLETED dismissal when it
 * closes. Time is advanced on the paused main looper with idleFor, so timed closes and dismissals
 * are checked without real waiting.
 */
package com.valretix.platform.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.listener.SplashAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** CentrixLinkSplash on the Centrixlink stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CentrixLinkSplashTest {

    @Test
    public void showPlaysSplashIntoViewGroupAndReportsItsEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        CentrixLinkSplash splash = new CentrixLinkSplash();
        Events events = new Events();
        splash.preload(activity, "ckKey", "ckSecret", "ckBlock", "splash_1", events);

        splash.show(container, "ckBlock", "splash_1");
        // The splash view is added through the main looper, so the container stays empty until the
        // queue runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        assertEquals("[present, click]", events.toString());

        // Four more seconds of looper time reach the close, which removes the view and sends the
        // single dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, container.getChildCount());
        assertEquals("[present, click, dismissed COMPLETED]", events.toString());
        // The close was the one dismissal: none follows five seconds after the play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[present, click, dismissed COMPLETED]", events.toString());
    }

    @Test
    public void failedShowIsNotFollowedByADismissal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CentrixLinkSplash splash = new CentrixLinkSplash();
        Events events = new Events();
        splash.preload(activity, "ckKey", "ckSecret", "ckBlock", "splash_1", events);

        // A null container fails at once, and five seconds of looper time show that no late
        // dismissal follows the failure.
        splash.show(null, "ckBlock", "splash_1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("[failure INTERNAL_ERROR no activity or container to show the splash ad in]",
                events.toString());
    }

    @Test
    public void preloadNeedsAppKeyAndSecretBeforeStatus2() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CentrixLinkSplash splash = new CentrixLinkSplash();
        Events events = new Events();

        // The empty app key is checked first; it leaves status 0 and a failure message that names
        // the key.
        splash.preload(activity, "", "ckSecret", "ckBlock", "splash_1", events);
        assertEquals(0, splash.getStatusCode("splash_1"));
        splash.preload(activity, "ckKey", "", "ckBlock", "splash_1", events);
        assertEquals(0, splash.getStatusCode("splash_1"));
        assertEquals("[failure INTERNAL_ERROR Centrixlink appkey is empty,"
                + " failure INTERNAL_ERROR Centrixlink AppSecret is empty]", events.toString());

        splash.preload(activity, "ckKey", "ckSecret", "ckBlock", "splash_1", events);
        assertEquals(2, splash.getStatusCode("splash_1"));
        // The successful preload sends no event, so the list still holds just the two failures.
        assertEquals(2, events.list.size());
    }

    /**
     * Turns each callback into a word plus its arguments, so that a whole sequence can be compared
     * as one string through toString.
     */
    private static class Events implements SplashAdListener {
        final List<String> list = new ArrayList<>();

        @Override
        public void onAdsPresent(String blockId) {
            list.add("present");
        }

        @Override
        public void onAdsClick(String blockId) {
            list.add("click");
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
            list.add("dismissed " + finishState);
        }

        @Override
        public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
            list.add("failure " + error + " " + message);
        }

        @Override
        public String toString() {
            return list.toString();
        }
    }
}
