package com.valretix;

import android.content.Context;

import com.valretix.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mediation settings of the app key given to ValretixAds.init, read from the assets: for each
 * of our block ids, its adapters in the order they are tried.
 */
public class ValretixAdsConfig {
    private static final String TAG = "ValretixAds_Config";
    public static final String SETTINGS_FILE = "valretix_ads.json";

    /**
     * True once the Mobvista SDK has been initialized, for the whole process.
     */
    public static boolean mobvistaStatus = false;

    private static Map<String, List<PlatformConfig>> sBlocks = Collections.emptyMap();

    /**
     * One adapter of a block: its class and the third-party ids it is loaded with.
     */
    public static class PlatformConfig {
        public final String className;
        public final String appId;
        public final String blockId;
        public final String appKey;

        PlatformConfig(JSONObject json) {
            className = json.optString("class");
            appId = json.optString("appId");
            blockId = json.optString("blockId");
            appKey = json.optString("appKey");
        }

        /**
         * A new adapter when the class is of the given kind, else null. The constructor
         * (appId, blockId, appKey, priority) is used where the class has one.
         */
        public <T> T newPlatform(Class<T> kind, int priority) {
            try {
                Class<?> clazz = Class.forName(className);
                if (!kind.isAssignableFrom(clazz)) {
                    return null;
                }
                try {
                    return kind.cast(clazz.getConstructor(String.class, String.class, String.class, int.class)
                            .newInstance(appId, blockId, appKey, priority));
                } catch (NoSuchMethodException e) {
                    return kind.cast(clazz.getConstructor().newInstance());
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Cannot create " + className + ": " + e);
                return null;
            }
        }
    }

    /**
     * Reads the settings of appKey. Returns false, keeping no blocks, when the file can't be read
     * or doesn't hold the key.
     */
    static boolean load(Context context, String appKey) {
        sBlocks = Collections.emptyMap();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject app = new JSONObject(out.toString("UTF-8")).optJSONObject(appKey);
            if (app == null) {
                LogUtil.e(TAG, "No settings for app key " + appKey);
                return false;
            }
            Map<String, List<PlatformConfig>> blocks = new LinkedHashMap<>();
            Iterator<String> ids = app.keys();
            while (ids.hasNext()) {
                String ourBlockId = ids.next();
                JSONArray platforms = app.getJSONArray(ourBlockId);
                List<PlatformConfig> list = new ArrayList<>();
                for (int i = 0; i < platforms.length(); i++) {
                    list.add(new PlatformConfig(platforms.getJSONObject(i)));
                }
                blocks.put(ourBlockId, list);
            }
            sBlocks = blocks;
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "Cannot read " + SETTINGS_FILE + ": " + e);
            return false;
        }
    }

    /**
     * Our block ids, in the order of the settings, with their adapters.
     */
    public static Map<String, List<PlatformConfig>> getBlocks() {
        return sBlocks;
    }
}
