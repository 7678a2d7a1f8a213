/* Stand-in for the Mobvista SDK (not the real library): only the members this project calls. */
package com.mobvista.msdk.out;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;

import java.util.HashMap;
import java.util.Map;

public final class MobVistaSDKFactory {

    private static final MobVistaSDK SDK = new StandInSDK();

    private MobVistaSDKFactory() {
    }

    public static MobVistaSDK getMobVistaSDK() {
        return SDK;
    }

    /**
     * init only keeps the configuration and preload only checks its unit id: native loads in the
     * stand-in fill by themselves (see MvNativeHandler.load) and do not depend on either.
     */
    private static final class StandInSDK implements MobVistaSDK {
        private final Map<String, String> configuration = new HashMap<String, String>();

        @Override
        public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("appId", appId);
            map.put("appKey", appKey);
            return map;
        }

        @Override
        public void init(Map<String, String> map, Context context) {
            configuration.clear();
            if (map != null) {
                configuration.putAll(map);
            }
        }

        @Override
        public void preload(Map<String, Object> preloadMap) {
        }
    }
}
