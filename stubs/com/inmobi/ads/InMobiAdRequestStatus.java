/* Stand-in for the InMobi SDK (not the real library): only the members this project calls. */
package com.inmobi.ads;

/** Why a load failed, handed to onAdLoadFailed. */
public final class InMobiAdRequestStatus {

    static final String NO_FILL = "Ad request successful but no ad served (no fill)";
    static final String NOT_INITIALIZED = "SDK not initialized";

    private final String message;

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
