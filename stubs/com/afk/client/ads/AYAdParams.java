/* Stand-in for the Yezi ad SDK (not the real library): only the members this project calls. */
package com.afk.client.ads;

/** Settings handed to ADSDK.init. */
public class AYAdParams {
    boolean logSwitch;
    boolean closeShow;
    String appId;
    String adSlotId;
    AdEventListener listener;

    public AYAdParams setLogSwitch(boolean logSwitch) {
        this.logSwitch = logSwitch;
        return this;
    }

    public AYAdParams setCloseShow(boolean closeShow) {
        this.closeShow = closeShow;
        return this;
    }

    public AYAdParams setmAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AYAdParams setmAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
        return this;
    }

    public AYAdParams setAdEventListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }
}
