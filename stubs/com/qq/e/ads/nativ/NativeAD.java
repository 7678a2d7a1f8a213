/* Stand-in for the GDT (Tencent) ad SDK (not the real library): only the members this project calls. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ad loader. loadAD(count) posts onADLoaded with count new ads when the app id and position
 * id are non-empty and count is at least 1; otherwise it posts onNoAD. The ads are numbered from 0
 * across all the loads of this loader, so each load serves other ads.
 */
public class NativeAD {

    /** Error code of onNoAD for an empty app id or position id. */
    static final int ERROR_EMPTY_ID = 1;
    /** Error code of onNoAD for a count below 1. */
    static final int ERROR_BAD_COUNT = 2;
    /** Error code of onADError for an exposure reported with no view. */
    static final int ERROR_NO_VIEW = 3;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADError(NativeADDataRef nativeADDataRef, AdError adError);

        void onADStatusChanged(NativeADDataRef nativeADDataRef);
    }

    private final String appId;
    private final String posId;
    private final NativeAdListener listener;
    private int served;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(ERROR_EMPTY_ID, "app id or position id is empty"));
                    return;
                }
                if (count < 1) {
                    listener.onNoAD(new AdError(ERROR_BAD_COUNT, "count must be at least 1: " + count));
                    return;
                }
                List<NativeADDataRef> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(new NativeADDataRef(NativeAD.this, appId, posId, served++));
                }
                listener.onADLoaded(list);
            }
        });
    }

    void reportError(final NativeADDataRef ref, final AdError error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADError(ref, error);
                }
            }
        });
    }

    void reportStatusChanged(final NativeADDataRef ref) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADStatusChanged(ref);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
