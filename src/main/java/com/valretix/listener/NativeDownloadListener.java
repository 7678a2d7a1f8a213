/*
 * Results of NativeDownloadManager.download, called on the main thread with the downloaded bean.
 */
package com.valretix.listener;

import com.valretix.adutil.parser.NativeAdBean;

public interface NativeDownloadListener {
    void onDownloadSucceeded(NativeAdBean nativeAdBean);

    void onDownloadFailed(NativeAdBean nativeAdBean);
}
