/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    private AppLovinSdkUtils() {
    }

    /** dp times the display density, rounded (50 dp at density 3.0 is 150 px). */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
