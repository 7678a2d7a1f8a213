/* Stand-in for the IronSource SDK (not the real library): only the members this project calls. */
package com.ironsource.mediationsdk.logger;

/** An error code with its message. */
public class IronSourceError {

    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
