/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

/** The zone a request was made for. */
public class AdColonyZone {

    private final String mZoneId;

    AdColonyZone(String zoneId) {
        mZoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AdColonyZone{" + mZoneId + "}";
    }
}
