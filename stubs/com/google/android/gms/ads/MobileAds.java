/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** SDK initialization: only records the application id. Banner loads do not depend on it. */
public final class MobileAds {

    private static volatile String sAppId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        sAppId = applicationCode;
    }
}
