/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

/** Per-request display options; they do not change the stand-in's behaviour. */
public class AdColonyAdOptions {

    private boolean mConfirmationDialog;
    private boolean mResultsDialog;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        mConfirmationDialog = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        mResultsDialog = enable;
        return this;
    }
}
