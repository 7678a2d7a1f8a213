/* Stand-in for the InMobi SDK (not the real library): only the members this project calls. */
package com.inmobi.ads;

import com.inmobi.sdk.InMobiSdk;

/** Why a load failed, handed to onAdLoadFailed. */
public final class InMobiAdRequestStatus {

    static final String NO_FILL = "Ad request successful but no ad served (no fill)";
    static final String NOT_INITIALIZED = "SDK not initialized";

    private final String message;

    /** The failure of a load of this placement now, or null when it fills. */
    static String loadError(long placementId) {
        if (!InMobiSdk.isSDKInitialized()) {
            return NOT_INITIALIZED;
        }
        return placementId <= 0 ? NO_FILL : null;
    }

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
