/* Stand-in for the Unity Ads SDK (not the real library): only the members this project calls. */
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

/** Show callbacks; subclasses override the ones they need. */
public abstract class ShowAdListenerAdapter {

    public void onAdStarted(String placementId) {
    }

    public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
    }
}
