/*
 * Drives the activity's interstitial entry points the way game scripts call them, under
 * Robolectric, and checks each configured block's ready answer through load, show, close and
 * reload. The main looper is idled until every block answers "true". System.out is then captured
 * so the ready messages sent to the game object can be counted, and each block is shown and
 * followed through its show and close lines in ShadowLog. The GDTYS block is checked apart: its
 * window is found among the window manager's views, and its images are matched by bitmap size
 * against assets and downloaded files. Last, an unknown app key must leave every block not ready.
 */
package com.valretix.unityplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.valretix.ValretixAds;
import com.valretix.platform.thirdparty.InMobiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Interstitials as the game's scripts drive them: every configured interstitial block loads, is reported
 * ready to the game object, shows, closes and loads again.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialJobTest {
    /**
     * The blocks the configured app key serves. Each must answer "false" right after
     * initInterstitialAd and "true" once loading settles, and the onReady(true) count below must
     * equal this array's length, 8.
     */
    private static final String[] BLOCKS = {"inter_adcolony", "inter_adview", "inter_applovin",
            "inter_facebook", "inter_gdtys", "inter_inmobi", "inter_inmobi_video", "inter_ironsource"};
    /**
     * Left out of the plain show loop because showing it opens a window that the test inspects on
     * its own.
     */
    private static final String GDTYS = "inter_gdtys";

    @Test
    public void gameScriptsShowEveryBlockAndGetItReadyAgain() throws Exception {
        // The InMobi SDK is started once per process: start it with these settings.
        ReflectionHelpers.setField(InMobiController.getInstance(), "mInitialized", false);
        // setup() takes the activity through its start-up lifecycle before any SDK call, so the ad
        // code gets a running activity.
        UntiyAndroidAdActivity activity = Robolectric.buildActivity(UntiyAndroidAdActivity.class).setup().get();
        activity.sdkInit("ik-android-01");
        assertTrue(ValretixAds.isInit());
        activity.initInterstitialAd();
        for (String block : BLOCKS) {
            // No loading has run yet, because nothing has idled the main looper, so each block
            // must still answer "false" here.
            assertEquals(block + " while loading", "false", ready(activity, block));
        }
        for (String block : BLOCKS) {
            waitUntilReady(activity, block);
        }

        // The ready query reports by printing a line to System.out. The stream is swapped for an
        // autoflushing UTF-8 one so those lines can be counted.
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true, "UTF-8"));
        try {
            for (String block : BLOCKS) {
                assertEquals(block, "true", activity.getInterstitialAdCacheReady("Ads", "onReady", block));
            }
            // An unconfigured block id answers "false" and still sends one onReady(false) message,
            // which the count of 1 below expects.
            assertEquals("false", activity.getInterstitialAdCacheReady("Ads", "onReady", "inter_unknown"));
        } finally {
            // Restored in finally so a failing assertion does not leave later output captured.
            System.setOut(out);
        }
        String messages = sent.toString("UTF-8");
        assertEquals(BLOCKS.length, count(messages, "UnitySendMessage Ads.onReady(true)"));
        assertEquals(1, count(messages, "UnitySendMessage Ads.onReady(false)"));

        for (String block : BLOCKS) {
            if (!block.equals(GDTYS)) {
                // Clearing keeps earlier blocks' lines out of logged(), which matches by prefix. A
                // line for "inter_inmobi_video" starts with "inter_inmobi", so without the clear
                // it could also satisfy a check for the shorter id.
                ShadowLog.clear();
                activity.showInterstitialAd(block);
                assertClosedThenReady(activity, block);
            }
        }

        // GDTYS draws its own window from the downloaded icon and image and the asset placeholders.
        ShadowLog.clear();
        activity.showInterstitialAd(GDTYS);
        // Takes the first window view whose context is the activity itself.
        View window = adWindow(activity);
        assertNotNull("GDTYS window", window);
        // While its window is up the block answers "false".
        assertEquals("false", ready(activity, GDTYS));
        List<ImageView> images = new ArrayList<>();
        collectImages(window, images);
        // Images are told apart only by bitmap size: 320x180 image, 64x64 icon, 64x32, 40x32 and
        // 40x40. withSize returns the first match, so two images of one size could not be
        // distinguished.
        ImageView image = withSize(images, 320, 180);
        assertNotNull("downloaded image", image);
        assertNotNull("downloaded icon", withSize(images, 64, 64));
        assertNotNull("adLogo.png", withSize(images, 64, 32));
        assertNotNull("GDTLogo.png", withSize(images, 40, 32));
        ImageView close = withSize(images, 40, 40);
        assertNotNull("close.png", close);
        // Score 6 of the stand-in's ad gives three filled stars and two empty ones.
        int filled = centre(asset(activity, "star1.png"));
        int empty = centre(asset(activity, "star2.png"));
        List<Integer> stars = new ArrayList<>();
        for (ImageView view : images) {
            Bitmap bitmap = bitmap(view);
            // Stars are any image 32 px wide, collected in view-tree order. The expected array
            // therefore lists them in the order the window's layout nests them.
            if (bitmap != null && bitmap.getWidth() == 32) {
                stars.add(centre(bitmap));
            }
        }
        assertArrayEquals(new Integer[]{filled, filled, filled, empty, empty}, stars.toArray());
        // sameBytes looks in this directory for names that start with the block id and end in
        // "_icon" or "_image".
        File cache = new File(activity.getCacheDir(), "valretix_native");
        assertTrue("icon downloaded", sameBytes(cache, "_icon", "stubs/com/qq/e/ads/nativ/gdt_icon.png"));
        assertTrue("image downloaded", sameBytes(cache, "_image", "stubs/com/qq/e/ads/nativ/gdt_image.png"));

        ((View) image.getParent()).performClick();
        assertTrue("clicked", logged("onAdClick: " + GDTYS));
        close.performClick();
        assertClosedThenReady(activity, GDTYS);
        // After the close the ad's window view must no longer be attached to the window manager.
        assertFalse("window removed", WindowManagerGlobal.getInstance().getWindowViews().contains(window));

        // The settings rule: an app key with no settings leaves the SDK off and no block served.
        activity.sdkInit("no-such-app");
        // An app key with no settings turns isInit back to false even though an earlier sdkInit
        // succeeded.
        assertFalse(ValretixAds.isInit());
        activity.initInterstitialAd();
        // Idling lets any load posted by initInterstitialAd run, so the "false" answers reflect
        // the settled state.
        shadowOf(getMainLooper()).idle();
        for (String block : BLOCKS) {
            assertEquals(block, "false", ready(activity, block));
        }
    }

    /**
     * Runs the posted callbacks up to the close, checks the block is loading again, then waits
     * until it is ready.
     */
    private static void assertClosedThenReady(UntiyAndroidAdActivity activity, String block) throws Exception {
        // Runs at most 50 main-looper tasks, one at a time, and stops as soon as the close is
        // logged. Stopping right there lets the next check see "false" before the reload
        // completes.
        for (int i = 0; i < 50 && !logged("onAdClose: " + block); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertTrue(block + " shown", logged("onAdShow: " + block));
        assertTrue(block + " closed", logged("onAdClose: " + block));
        assertEquals(block + " reloading", "false", ready(activity, block));
        waitUntilReady(activity, block);
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty strings, so pieces minus one equals the number of
        // matches, including one at the very end. For example, "aXbX" split on "X" gives 3 pieces,
        // so the count is 2. Pattern.quote makes the dots and parentheses literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static String ready(UntiyAndroidAdActivity activity, String block) {
        // Because "Ads" and "onReady" are passed as target, every query also sends a message.
        // Outside the captured section these go to the real output.
        return activity.getInterstitialAdCacheReady("Ads", "onReady", block);
    }

    /**
     * Lets callbacks and downloads run until the block is ready.
     */
    private static void waitUntilReady(UntiyAndroidAdActivity activity, String block) throws Exception {
        // Up to 300 rounds of idle plus a 10 ms sleep, about three seconds, so work on other
        // threads, such as downloads, can post back to the main looper.
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idle();
            if ("true".equals(ready(activity, block))) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(block + " never ready");
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ValretixAds_InterstitialAd")) {
            // Prefix match on the message, within the one log tag used for interstitial events.
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    private static View adWindow(UntiyAndroidAdActivity activity) {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Identity comparison: only a view created with the activity as its context counts.
            if (view.getContext() == activity) {
                return view;
            }
        }
        return null;
    }

    /**
     * Depth-first walk in child-index order; the order of the list is the order the star check
     * relies on.
     */
    private static void collectImages(View view, List<ImageView> images) {
        if (view instanceof ImageView) {
            images.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectImages(group.getChildAt(i), images);
            }
        }
    }

    private static Bitmap bitmap(ImageView view) {
        // Drawables that are not BitmapDrawable give null, and callers skip them.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static ImageView withSize(List<ImageView> images, int width, int height) {
        for (ImageView view : images) {
            Bitmap bitmap = bitmap(view);
            if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
                return view;
            }
        }
        return null;
    }

    private static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel; a 32-wide star is sampled at x = 16.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap asset(UntiyAndroidAdActivity activity, String name) throws Exception {
        // try-with-resources closes the asset stream once the bitmap is decoded.
        try (InputStream in = activity.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean sameBytes(File dir, String suffix, String original) throws Exception {
        // The expected file is read by a path relative to the working directory of the test run.
        byte[] expected = Files.readAllBytes(new File(original).toPath());
        // listFiles gives null when the cache directory does not exist, and then the result is
        // false.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(GDTYS) && file.getName().endsWith(suffix)
                        && Arrays.equals(expected, Files.readAllBytes(file.toPath()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
