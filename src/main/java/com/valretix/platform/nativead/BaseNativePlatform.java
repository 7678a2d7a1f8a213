package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Base of the native adapters. A loaded ad is cached in NativeCacheManager under our block id.
 * Status codes: 0 new, 1 loading, 2 cached, 3 shown, 4 failed.
 */
public abstract class BaseNativePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret,
                                 String ourBlockId, InterstitialAdEventListener listener);

    public abstract void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View nativeView);

    public abstract void click(View view, NativeAdBeanPro nativeAdBeanPro);

    public abstract void unbindView(View view, NativeAdBeanPro nativeAdBeanPro);

    public abstract int getStatusCode(String ourBlockId);
}
