/* Stand-in for the InMobi SDK (not the real library): only the members this project calls. */
package com.inmobi.sdk;

import android.content.Context;

/**
 * SDK initialization: records the account id. Ad loads fail with "SDK not initialized" while no
 * init has been made or the last init had an empty (or null) account id.
 */
public final class InMobiSdk {

    private static volatile String sAccountId;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        sAccountId = accountId;
    }

    /** Asked by the stand-in's ad classes before each load. */
    public static boolean isSDKInitialized() {
        String id = sAccountId;
        return id != null && !id.isEmpty();
    }
}
