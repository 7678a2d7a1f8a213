/*
 * Drives MobvistaNative through preload under Robolectric and checks the status codes, the
 * InterstitialEvents record and the NativeCacheManager entry each load leaves behind. Each test
 * clears ValretixAdsConfig.mobvistaStatus so that the SDK setup runs again. waitFor carries the
 * worker-thread asset download back to the main looper before any result is asserted. The status
 * runs 1 right after preload, then 2 on success or 4 on failure. On success the icon and image
 * must be saved in the valretix_native cache folder with the same bytes as the bundled PNGs.
 */
package com.valretix.platform.nativead;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.NativeListener;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.listener.InterstitialEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/** MobvistaNative on the Mobvista stand-in, with real local downloads. */
@RunWith(RobolectricTestRunner.class)
public class MobvistaNativeTest {

    private Activity activity;

    @Before
    public void setUp() {
        // This static flag outlives a single test; clearing it makes the first preload of each
        // test set the SDK up again, which sdkIsInitializedOnceForAllAdapters relies on.
        ValretixAdsConfig.mobvistaStatus = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void preloadDownloadsCampaignAssetsAndCachesBean() throws Exception {
        MobvistaNative ad = new MobvistaNative();
        InterstitialEvents events = new InterstitialEvents();
        ad.preload(activity, "mvKey", "mvUnit", "mvSecret", "native_ok", events);
        // Status 1 is read at once, before the download can finish, so preload must mark the unit
        // as loading before it returns.
        assertEquals(1, ad.getStatusCode("native_ok"));

        waitFor(events);
        assertEquals("[ready native_ok]", events.toString());
        // Status 2 is checked only after the ready event, because waitFor returns once the event
        // list is non-empty.
        assertEquals(2, ad.getStatusCode("native_ok"));
        NativeAdBean bean = NativeCacheManager.getInstance().getNativeBean("native_ok");
        assertEquals("Mobvista", bean.platformName);
        assertTrue(bean.title.length() > 0);
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "valretix_native");
        // Both the parent folder and the byte content are compared, so a file saved outside the
        // cache folder fails even when its bytes match.
        assertSameFile("stubs/com/mobvista/msdk/out/mv_icon.png", bean.iconUrl, cache);
        assertSameFile("stubs/com/mobvista/msdk/out/mv_image.png", bean.imageUrl, cache);
    }

    @Test
    public void sdkIsInitializedOnceForAllAdapters() throws Exception {
        InterstitialEvents first = new InterstitialEvents();
        new MobvistaNative().preload(activity, "keyA", "unitA", "secretA", "native_a", first);
        // The flag is already set when the first preload call returns, not only after the
        // asynchronous download.
        assertTrue(ValretixAdsConfig.mobvistaStatus);
        waitFor(first);
        InterstitialEvents second = new InterstitialEvents();
        new MobvistaNative().preload(activity, "keyB", "unitB", "secretB", "native_b", second);
        waitFor(second);

        // The second adapter still loads, but the SDK keeps the first adapter's configuration.
        assertEquals("[ready native_b]", second.toString());
        // Reads the SDK singleton's private configuration map by reflection; appId holds the
        // secret given to preload, so keyA and secretA here show that keyB and secretB from the
        // second preload were never applied.
        Map<String, String> config = ReflectionHelpers.getField(MobVistaSDKFactory.getMobVistaSDK(), "configuration");
        assertEquals("keyA", config.get("appKey"));
        assertEquals("secretA", config.get("appId"));
    }

    @Test
    public void failedDownloadAndEmptyCampaignListFailWithStatus4() throws Exception {
        // A plain file where the download folder should be: mkdirs fails.
        File blocker = new File(RuntimeEnvironment.getApplication().getCacheDir(), "valretix_native");
        deleteTree(blocker);
        // createNewFile returns false if anything is still at that path, so deleteTree must first
        // remove a folder left by an earlier test.
        assertTrue(blocker.createNewFile());
        try {
            MobvistaNative failing = new MobvistaNative();
            InterstitialEvents events = new InterstitialEvents();
            failing.preload(activity, "mvKey", "mvUnit", "mvSecret", "native_dl_fail", events);
            waitFor(events);
            assertEquals("[failed native_dl_fail INTERNAL_ERROR]", events.toString());
            assertEquals(4, failing.getStatusCode("native_dl_fail"));
            // A failed download must leave no bean in the shared cache under this unit's id.
            assertNull(NativeCacheManager.getInstance().getNativeBean("native_dl_fail"));
        } finally {
            // Deleting the blocking file in finally lets the second half and later tests create
            // the folder again.
            blocker.delete();
        }

        MobvistaNative empty = new MobvistaNative();
        InterstitialEvents events = new InterstitialEvents();
        empty.preload(activity, "mvKey", "mvUnit", "mvSecret", "native_empty", events);
        // Reaches the SDK handler's NativeAdListener by reflection so that a result can be fed in
        // directly, with no download.
        Object handler = ReflectionHelpers.getField(empty, "mMvNativeHandler");
        NativeListener.NativeAdListener listener = ReflectionHelpers.getField(handler, "listener");
        // An empty campaign list reported as loaded must still fail with THIRD_INFO_BEAN_ERROR,
        // and synchronously, since no waitFor follows.
        listener.onAdLoaded(new ArrayList<>(), 0);
        assertEquals("[failed native_empty THIRD_INFO_BEAN_ERROR]", events.toString());
        assertEquals(4, empty.getStatusCode("native_empty"));
    }

    /**
     * Passes only if path sits directly inside dir and its bytes equal those of the expected file,
     * which is read relative to the working directory.
     */
    private static void assertSameFile(String expected, String path, File dir) throws Exception {
        File file = new File(path);
        assertEquals(dir.getAbsolutePath(), file.getParentFile().getAbsolutePath());
        assertArrayEquals(Files.readAllBytes(new File(expected).toPath()), Files.readAllBytes(file.toPath()));
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory; listFiles returns
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Idles the main looper until an event comes (the download runs on a worker thread). */
    private static void waitFor(InterstitialEvents events) throws InterruptedException {
        // Gives up quietly after 500 rounds of 10 ms, about five seconds; the caller's next
        // assertion then reports the missing event.
        for (int i = 0; i < 500 && events.list.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
