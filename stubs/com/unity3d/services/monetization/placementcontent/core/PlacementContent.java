/* Stand-in for the Unity Ads SDK (not the real library): only the members this project calls. */
package com.unity3d.services.monetization.placementcontent.core;

/** Content filled for one placement. */
public abstract class PlacementContent {

    public abstract boolean isReady();
}
