package com.valretix.adutil;

import com.valretix.adutil.parser.NativeAdBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The native ads that are ready, one per our block id; a newer one replaces the older.
 */
public class NativeCacheManager {
    private final Map<String, NativeAdBean> mCache = new ConcurrentHashMap<>();

    private static final class SingletonHolder {
        static final NativeCacheManager INSTANCE = new NativeCacheManager();
    }

    private NativeCacheManager() {
    }

    public static NativeCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void putNativeBean(String ourBlockId, NativeAdBean bean) {
        mCache.put(ourBlockId, bean);
    }

    public NativeAdBean getNativeBean(String ourBlockId) {
        return mCache.get(ourBlockId);
    }
}
