/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

/** An error code and its message, handed to onError. */
public class AdError {

    static final int NO_FILL_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The error given to a load whose placement id is empty or null. */
    static AdError noFill() {
        return new AdError(NO_FILL_CODE, "No fill");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError(" + errorCode + ", " + errorMessage + ")";
    }
}
