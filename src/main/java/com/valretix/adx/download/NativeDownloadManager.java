/*
 * Downloads the icon and image of a native ad into a folder under the app's cache dir. The work
 * runs on one background thread, and the listener is then called on the main thread through a
 * Handler. The bean's fields are replaced by local file paths only when both files are saved.
 */
package com.valretix.adx.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.NativeDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the icon and image of a native ad into the app's cache, off the main thread. On
 * success the bean's iconUrl and imageUrl hold the paths of the local files. The listener is
 * called on the main thread.
 */
public class NativeDownloadManager {
    private static final String TAG = "ValretixAds_NativeDownloadManager";
    private static final String CACHE_DIR = "valretix_native";

    /**
     * One worker thread, so downloads run one at a time in the order download was called.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread called
     * download.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static final class SingletonHolder {
        static final NativeDownloadManager INSTANCE = new NativeDownloadManager();
    }

    private NativeDownloadManager() {
    }

    public static NativeDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void download(Context context, final String ourBlockId, final NativeAdBean bean,
                         final NativeDownloadListener listener) {
        // The cache dir is read on the calling thread; only the network and file work happens on
        // the worker.
        final File dir = new File(context.getCacheDir(), CACHE_DIR);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean succeeded;
                try {
                    // File names take the form ourBlockId_<millis>_icon and
                    // ourBlockId_<millis>_image. Calls for the same block at different
                    // milliseconds therefore write different files.
                    String prefix = ourBlockId + "_" + System.currentTimeMillis();
                    String iconPath = save(bean.iconUrl, new File(dir, prefix + "_icon"));
                    String imagePath = save(bean.imageUrl, new File(dir, prefix + "_image"));
                    // The fields are assigned only after both saves returned. If the image fails
                    // after the icon was saved, the bean keeps its remote URLs and the icon file
                    // stays on disk.
                    bean.iconUrl = iconPath;
                    bean.imageUrl = imagePath;
                    succeeded = true;
                } catch (Exception e) {
                    LogUtil.w(TAG, "download failed: " + e);
                    succeeded = false;
                }
                // Copied into a final local so the main-thread Runnable can read it.
                final boolean result = succeeded;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the files are still saved and the bean updated, but
                        // nothing is notified.
                        if (listener == null) {
                            return;
                        }
                        if (result) {
                            listener.onDownloadSucceeded(bean);
                        } else {
                            listener.onDownloadFailed(bean);
                        }
                    }
                });
            }
        });
    }

    private static String save(String url, File file) throws IOException {
        File dir = file.getParentFile();
        // The folder is created only when it is missing. If it can't be created, the IOException
        // takes the download into the failure path.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // Both streams close even when reading fails. A null or malformed url throws here and
        // counts as a failed download.
        try (InputStream in = new URL(url).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // This absolute path replaces the remote URL in the bean.
        return file.getAbsolutePath();
    }
}
