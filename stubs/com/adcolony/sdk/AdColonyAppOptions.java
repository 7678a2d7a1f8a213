/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

/** App-wide options; only the user id is kept. */
public class AdColonyAppOptions {

    private String mUserId;

    public AdColonyAppOptions setUserID(String userId) {
        mUserId = userId;
        return this;
    }
}
