/* Stand-in for the Mobvista SDK (not the real library): only the members this project calls. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.Map;

/** The SDK entry point, obtained from MobVistaSDKFactory.getMobVistaSDK(). */
public interface MobVistaSDK {

    /** A configuration map holding the app id and the app key. */
    Map<String, String> getMVConfigurationMap(String appId, String appKey);

    void init(Map<String, String> configuration, Context context);

    void preload(Map<String, Object> preloadMap);
}
