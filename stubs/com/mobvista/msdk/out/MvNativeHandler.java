/* Stand-in for the Mobvista SDK (not the real library): only the members this project calls. */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loads native campaigns for the unit id in its properties. */
public class MvNativeHandler {

    private static final String UNIT_ID = "unit_id";
    private static final String AD_NUM = "ad_num";

    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties == null ? new HashMap<String, Object>() : properties;
    }

    /** A mutable map holding the unit id; callers may add "ad_num". */
    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(UNIT_ID, unitId);
        return map;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Posts onAdLoaded with "ad_num" campaigns (1 when absent or not positive) for a non-empty unit
     * id, onAdLoadError otherwise.
     */
    public void load() {
        final Object unit = properties.get(UNIT_ID);
        final String unitId = unit == null ? "" : unit.toString();
        Object num = properties.get(AD_NUM);
        final int count = num instanceof Number && ((Number) num).intValue() > 0 ? ((Number) num).intValue() : 1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (unitId.isEmpty()) {
                    listener.onAdLoadError("unit id is empty");
                    return;
                }
                List<Campaign> campaigns = new ArrayList<Campaign>();
                for (int i = 1; i <= count; i++) {
                    campaigns.add(new Campaign("Mobvista app " + i, "Placeholder campaign " + i + " for unit " + unitId));
                }
                listener.onAdLoaded(campaigns, 0);
            }
        });
    }
}
