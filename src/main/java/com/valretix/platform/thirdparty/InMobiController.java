package com.valretix.platform.thirdparty;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;
import com.valretix.common.utils.LogUtil;

/**
 * InMobi SDK 初始化管理类: initializes the SDK once, with the first account id.
 */
public class InMobiController {
    private boolean mInitialized = false;

    private InMobiController() {
    }

    private static final class ControllerSingleton {
        static final InMobiController singleton = new InMobiController();
    }

    public static InMobiController getInstance() {
        return ControllerSingleton.singleton;
    }

    /**
     * debug only adds the account id to the log.
     */
    public synchronized void initialize(Context context, String accountId, boolean debug) {
        if (mInitialized) {
            return;
        }
        if (debug) {
            LogUtil.d("ValretixAds", "InMobi SDK initialize: " + accountId);
        }
        InMobiSdk.init(context, accountId);
        mInitialized = true;
    }
}
