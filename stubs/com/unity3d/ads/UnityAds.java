/* Stand-in for the Unity Ads SDK (not the real library): only the members this project calls. */
package com.unity3d.ads;

import android.os.Build;

public final class UnityAds {

    /** Lowest Android API level the stand-in accepts (tests may lower Build.VERSION.SDK_INT). */
    public static final int MIN_SUPPORTED_SDK_INT = 19;

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    private UnityAds() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= MIN_SUPPORTED_SDK_INT;
    }
}
