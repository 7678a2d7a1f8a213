package com.valretix.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ResourceUtil {
    private static final String TAG = "ValretixAds_ResourceUtil";

    /**
     * A Drawable of the image with this file name in the assets, or null when there is none.
     */
    public static Drawable getResource(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return Drawable.createFromStream(in, name);
        } catch (Exception e) {
            LogUtil.w(TAG, "No asset " + name + ": " + e);
            return null;
        }
    }
}
