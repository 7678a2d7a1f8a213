/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

/** Given for a shown ad that played to its end; carries the ad's zone id. */
public class AdColonyReward {

    private final String mZoneId;

    AdColonyReward(String zoneId) {
        mZoneId = zoneId;
    }

    public String getZoneID() {
        return mZoneId;
    }

    @Override
    public String toString() {
        return "AdColonyReward{zone=" + mZoneId + "}";
    }
}
