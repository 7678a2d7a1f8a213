/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

/** What every listener callback receives: the ad object that called back. */
public interface Ad {

    String getPlacementId();
}
