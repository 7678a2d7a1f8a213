/* Stand-in for the Centrixlink SDK (not the real library): only the members this project calls. */
package com.centrixlink.SDK;

import java.util.Map;

/** Events of one splash ad shown with Centrixlink.playSplashAD. */
public interface SplashADEventListener {

    void centrixlinkSplashADDidShow(Map map);

    void centrixlinkSplashADShowFail(AD_PlayError error);

    void centrixlinkSplashADClosed(Map map);

    void centrixlinkSplashADSkip(Map map);

    void centrixlinkSplashADAction(Map map);
}
